/*
 * Base class for the wifi tests, which subclass it for shared helpers. The helpers drive
 * Robolectric's shadows of WifiManager and ConnectivityManager, seed and read the app's Wifi
 * table, launch the main activity and MainService, and read or tap rows in its network list.
 * Before each test, the process-wide WifiStore and BaseActivity's started count are reset, because
 * all tests share one JVM. Calls must follow the app's order: launchMain before startService,
 * which expects MainService to be the next started service. list and until poll the main looper
 * until a condition holds.
 */
package com.pridavo.light.wifi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridavo.light.R;
import com.pridavo.light.Start;
import com.pridavo.light.activities.BaseActivity;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.scan.WifiStore;
import com.pridavo.light.services.MainService;
import com.pridavo.light.utils.Prefs;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radio (Robolectric's WifiManager and ConnectivityManager) and the app's steps. */
abstract class Device {

    /**
     * Capabilities string for ap() when an access point should scan as WPA2.
     */
    static final String PSK = "[WPA2-PSK-CCMP][ESS]";

    /** The tests share one JVM: the app's process-wide state starts afresh, as in a new process. */
    @Before
    public void freshProcess() throws Exception {
        WifiStore.setCurrentWifi(null);
        WifiStore.setWifiList(new ArrayList<Wifi>());
        // The counter is private and static, so it is reached by reflection and set with a null
        // target.
        Field started = BaseActivity.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        started.setInt(null, 0);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    static ScanResult ap(String ssid, String bssid, String caps, int level) {
        // The one-character suffix completes the BSSID, for example "3" gives "0a:00:00:00:00:03";
        // frequency is fixed at 2437 MHz and level is the signal in dBm.
        return ShadowScanResult.newInstance(ssid, "0a:00:00:00:00:0" + bssid, caps, level, 2437);
    }

    static void scan(ScanResult... results) {
        // Each call replaces the shadow's scan results with a resizable copy of the arguments.
        shadowOf(wifi()).setScanResults(new ArrayList<>(Arrays.asList(results)));
    }

    /** A configured WPA network; its id. */
    static int configure(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps plain-text SSIDs wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // addNetwork returns the new network id, or -1 if it is not added.
        return wifi().addNetwork(config);
    }

    /** A row of the app's Wifi table. */
    static Wifi stored(String ssid, String bssid, int capabilities, String password) {
        Wifi wifi = new Wifi();
        wifi.ssid = ssid;
        // A null bssid stays null instead of being given the common prefix.
        wifi.bssid = bssid == null ? null : "0a:00:00:00:00:0" + bssid;
        wifi.capabilities = capabilities;
        wifi.password = password;
        wifi.save();
        return wifi;
    }

    static Wifi row(String ssid) {
        // Returns the first row with that ssid, or null when there is none.
        return new Select().from(Wifi.class).where("ssid = ?", ssid).executeSingle();
    }

    /** The radio is on this network (rssi -50, 72 Mbps, 2437 MHz) in this state. */
    static void on(String ssid, String bssid, int networkId, DetailedState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("0a:00:00:00:00:0" + bssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setFrequency(2437);
        shadowOf(wifi()).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi connectivity is reported in the same state as the connection info set above.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(state));
    }

    static NetworkInfo networkInfo(DetailedState state) {
        // Only CONNECTED maps to the coarse CONNECTED state; every other detailed state,
        // CONNECTING included, reports DISCONNECTED.
        return ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The system's broadcast of the network's state. */
    static void broadcastState(DetailedState state) {
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo(state)));
    }

    /** From the launcher past the splash (the guide was seen) to MainActivity. */
    static FragmentActivity launchMain() throws Exception {
        // Marks the guide as seen so the launch goes past it.
        Prefs.putBoolean("guide_showed", true);
        return (FragmentActivity) Start.launch();
    }

    /** MainService, as the app starts it 5 s after its start. */
    static void startService() {
        // Advances the main looper's clock by 5 s so the delayed service start runs and is
        // recorded by the shadow.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
        // Creates the service, then delivers its start command with flags 0 and start id 1.
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
    }

    /** The activity the app opened last. */
    static FragmentActivity next() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, so the returned activity is fully shown.
        return (FragmentActivity) Robolectric.buildActivity(type.asSubclass(FragmentActivity.class), intent).setup().get();
    }

    /** Polls, idling the main looper, until the condition holds (at most 10 s). */
    static void until(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline of 10,000 ms; the assertion fails the test once it passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // Sleeping between idles gives background threads time to post their results to the
            // main looper.
            Thread.sleep(20);
        }
        // One more idle runs whatever the last step posted after the condition became true.
        ShadowLooper.idleMainLooper();
    }

    /** The texts of a list's rows (ssid, title or placeholder). */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A new row is built for each position instead of reading the list's displayed
            // children, so rows past the screen are included too.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.ssid);
            if (text == null) text = row.findViewById(R.id.title);
            if (text == null) text = row.findViewById(R.id.itemEmptyTitle);
            // Rows with none of the three text views add an empty string, so list indexes match
            // adapter positions.
            rows.add(text == null ? "" : text.getText().toString());
        }
        return rows;
    }

    /** The network list of MainActivity's first page, once it shows this row. */
    static ListView list(FragmentActivity main, String row) throws Exception {
        ListView list = main.findViewById(R.id.listView);
        until(() -> rows(list).contains(row));
        return list;
    }

    /** A tap on the row that shows this text. */
    static void tap(ListView list, String row) {
        // Taps the first row whose text matches.
        int position = rows(list).indexOf(row);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static MaterialDialog dialog() {
        // Runs posted work first, so a dialog opened by the last step is the latest one returned.
        ShadowLooper.idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
