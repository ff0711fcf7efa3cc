/*
 * Robolectric tests that drive the Wi-Fi screens and the background service through the user's
 * jobs: listing the scan, connecting, forgetting, showing and sharing passwords, and notifying.
 * Each test builds its setup with helpers inherited from Device, such as configured networks,
 * stored passwords and a scan. It then launches an activity or starts the service and sends the
 * same system broadcasts Android would send. Results that follow a broadcast are awaited with
 * until rather than asserted right away. Where a test needs the connection state, it starts the
 * service before broadcasting that state.
 */
package com.pridavo.light.wifi;

import android.app.NotificationManager;
import android.content.*;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridavo.light.R;
import com.pridavo.light.scan.WifiStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static android.net.NetworkInfo.DetailedState.CONNECTED;
import static android.net.NetworkInfo.DetailedState.DISCONNECTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the Wi-Fi page and the screens and service behind it, one test each. */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest extends Device {

    /**
     * Resolves a string resource through the application context, so expected texts come from the
     * app's own resources rather than being written out.
     */
    static String s(int id) {
        return app().getString(id);
    }

    /**
     * Five scan entries give seven rows plus the empty one at position 0. The two Home access
     * points collapse into one row. Home (configured) and Guest (stored WEP password) sit under
     * the free header, and the open Cafe sits under the open header. Office, a PSK network with no
     * password, is listed under password_required. Position 2 is Home, the current network.
     */
    @Test
    public void networkListGroupsTheScanMarksTheCurrentNetworkAndFollowsWifiOff() throws Exception {
        int home = configure("Home");
        stored("Guest", "5", 4, "abcde");
        scan(ap("Office", "1", PSK, -70), ap("Home", "2", PSK, -80), ap("Cafe", "3", "[ESS]", -60),
                ap("Home", "4", PSK, -55), ap("Guest", "5", "[WEP][ESS]", -75));
        on("Home", "4", home, CONNECTED);
        FragmentActivity main = launchMain();
        ListView list = list(main, "Office");
        startService();
        broadcastState(CONNECTED);
        // The status of row 2 (Home) follows the CONNECTED broadcast, so it is awaited before it
        // is read.
        until(() -> list.getAdapter().getView(2, null, list).findViewById(R.id.status).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("", s(R.string.free_wifi), "Home", "Guest", s(R.string.open_wifi), "Cafe",
                s(R.string.password_required), "Office"), rows(list));
        assertEquals(s(R.string.wifi_state_connected), ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.status)).getText() + "");
        // The current network's row carries a background and the next row, Guest, has none, which
        // marks the current network apart from its status text.
        assertNotNull(list.getAdapter().getView(2, null, list).getBackground());
        assertNull(list.getAdapter().getView(3, null, list).getBackground());

        View off = main.findViewById(R.id.wifiOffView);
        // Turning the radio off is paired with the state broadcast the system would send, since
        // that broadcast is what the screen reacts to.
        wifi().setWifiEnabled(false);
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // With Wi-Fi off, the screen is expected to show the off view and drop the scan rows.
        // Office vanishing shows the list was cleared.
        until(() -> off.getVisibility() == View.VISIBLE && !rows(list).contains("Office"));
        // The off view's button is expected to switch Wi-Fi back on through WifiManager, which the
        // shadow's enabled flag then reflects.
        off.findViewById(R.id.open_wifi).performClick();
        assertTrue(wifi().isWifiEnabled());
    }

    /**
     * A configured network connects at once, so the tap enables its saved network id. An
     * unconfigured PSK network opens the password dialog instead. Connecting from that dialog
     * writes a new configuration and keeps the typed text as tempPassword, not yet as password.
     */
    @Test
    public void aTapConnectsAUsableNetworkAndAsksThePasswordOfAnother() throws Exception {
        int home = configure("Home");
        scan(ap("Home", "1", PSK, -50), ap("Office", "2", PSK, -70));
        ListView list = list(launchMain(), "Office");
        tap(list, "Home");
        // The shadow's last enabled network is a pair whose first is the id passed to
        // enableNetwork; it must equal the id configure gave Home.
        assertEquals(home, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
        tap(list, "Office");
        typePassword("12345678").performClick();
        // The configuration written for Office is looked up by the id that was just enabled.
        WifiConfiguration office = shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first);
        // Android expects the SSID and an ASCII pre-shared key wrapped in double quotes, hence the
        // quotes in the expected string.
        assertEquals("\"Office\" \"12345678\"", office.SSID + " " + office.preSharedKey);
        assertEquals("12345678", row("Office").tempPassword);
    }

    /** Types into the password dialog that a tap opened; its connect button, enabled. */
    static View typePassword(String password) {
        MaterialDialog dialog = dialog();
        View connect = dialog.getActionButton(DialogAction.POSITIVE);
        // The connect button stays off while the password is empty. Callers type at least eight
        // characters for PSK networks, which the rule checked in WifiRulesTest accepts, so it must
        // turn on.
        assertFalse(connect.isEnabled());
        ((EditText) dialog.findViewById(R.id.password_input)).setText(password);
        assertTrue(connect.isEnabled());
        return connect;
    }

    /**
     * A long press on a saved network opens a menu of four actions; choosing the fourth, forget,
     * removes the only configured network.
     */
    @Test
    public void longPressOffersTheMenuOfASavedNetworkAndForgets() throws Exception {
        configure("Home");
        scan(ap("Home", "1", PSK, -50));
        ListView list = list(launchMain(), "Home");
        int position = rows(list).indexOf("Home");
        // The listener is called directly with a null view and the position doubling as the id, so
        // this works only while the handler does not use the view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ListView menu = dialog().getListView();
        assertEquals(Arrays.asList(s(R.string.share), s(R.string.connect), s(R.string.modify_password),
                s(R.string.forget_network)), rows(menu));
        // Index 3 is forget_network in the order asserted just above.
        menu.performItemClick(menu.getAdapter().getView(3, null, menu), 3, 3);
        assertTrue(wifi().getConfiguredNetworks().isEmpty());
    }

    /**
     * Guest has a stored WEP password, so its type icon opens a dialog that shows it. Tapping the
     * password's row copies it to the clipboard, and the negative button shares it as text.
     */
    @Test
    public void theEyeShowsTheStoredPasswordCopiesAndSendsIt() throws Exception {
        stored("Guest", "5", 4, "abcde");
        scan(ap("Guest", "5", "[WEP][ESS]", -75));
        ListView list = list(launchMain(), "Guest");
        // Row 2 is Guest: as in the first test, position 0 is the empty row and position 1 the
        // free header.
        list.getAdapter().getView(2, null, list).findViewById(R.id.typeIcon).performClick();
        MaterialDialog dialog = dialog();
        TextView password = (TextView) dialog.findViewById(R.id.password);
        assertEquals("abcde", password.getText().toString());
        ((View) password.getParent()).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abcde", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // The started intent wraps the send intent under EXTRA_INTENT, as a chooser intent does,
        // so the text is read from the inner intent.
        Intent send = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Wi-Fi: Guest\nPassword: abcde", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The details button of the current network opens a screen listing its properties. Its forget
     * button, confirmed with the neutral action, removes the configuration and closes the screen.
     */
    @Test
    public void theDetailsButtonShowsTheCurrentNetworkAndForgetsIt() throws Exception {
        int home = configure("Home");
        scan(ap("Home", "1", PSK, -50));
        on("Home", "1", home, CONNECTED);
        shadowOf(wifi().getConnectionInfo()).setInetAddress(InetAddress.getLoopbackAddress());
        FragmentActivity main = launchMain();
        startService();
        broadcastState(CONNECTED);
        TextView active = main.findViewById(R.id.activeSsid);
        // Waiting for the active SSID ensures the connection state reached the main screen before
        // the details button is pressed.
        until(() -> "Home".equals(active.getText().toString()));
        main.findViewById(R.id.discoverBtn).performClick();
        FragmentActivity detail = next();
        assertEquals("Home", ((TextView) detail.findViewById(R.id.ssidView)).getText().toString());
        ListView list = detail.findViewById(R.id.listView);
        List<String> values = new ArrayList<>();
        // Each row's value view is read in adapter order, so the expected list also fixes the
        // order of the rows.
        for (int i = 0; i < list.getCount(); i++) {
            values.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.value)).getText() + "");
        }
        assertEquals(Arrays.asList("99%", "WPA2 PSK", "72 Mbps", "2.4 GHz", "0a:00:00:00:00:01", "127.0.0.1"), values);
        detail.findViewById(R.id.forgetBtn).performClick();
        // In this confirmation dialog the neutral button is the one that forgets.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        // The detail screen finishes itself after forgetting; the configured list is checked only
        // after that.
        until(detail::isFinishing);
        assertTrue(wifi().getConfiguredNetworks().isEmpty());
    }

    /**
     * The drawer item opens the saved-networks screen, whose rows are the configured networks in
     * order. A tap on the first row, followed by the dialog's neutral action, forgets Home and
     * leaves Work.
     */
    @Test
    public void theDrawerListsTheSavedNetworksAndATapForgetsOne() throws Exception {
        configure("Home");
        configure("Work");
        FragmentActivity main = launchMain();
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_saved_wifi, 0);
        ListView list = next().findViewById(R.id.listView);
        // The saved list fills after the screen opens, so its rows are awaited.
        until(() -> rows(list).equals(Arrays.asList("Home", "Work")));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        until(() -> rows(list).equals(Collections.singletonList("Work")));
    }

    /**
     * After a CONNECTED broadcast the service records Home as WifiStore's current network and
     * shows notification id 1. A DISCONNECTED broadcast removes that notification. A scan
     * broadcast then rebuilds the store's list from the new scan.
     */
    @Test
    public void theServiceKeepsTheCurrentNetworkNotifiesAndReprocessesScans() throws Exception {
        int home = configure("Home");
        scan(ap("Home", "1", PSK, -50));
        on("Home", "1", home, CONNECTED);
        startService();
        broadcastState(CONNECTED);
        until(() -> "Home".equals(WifiStore.getCurrentWifi().ssid));
        // Idling the main looper for two seconds runs any delayed main-thread work before the
        // notification is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // android.title is the key under which a Notification keeps its title in extras.
        assertEquals("Connected to Home", notifications.getNotification(1).extras.getString("android.title"));
        broadcastState(DISCONNECTED);
        until(() -> notifications.getNotification(1) == null);

        // The new scan holds two distinct networks, so a store list of size two shows the new
        // results were processed.
        scan(ap("Home", "1", PSK, -50), ap("Office", "2", PSK, -70));
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        until(() -> WifiStore.getWifiList().size() == 2);
    }

    /**
     * A typed password becomes the stored password once its own network reports connected. An
     * authentication error drops it and leaves no password. On the next scan Office is therefore
     * usable and Shop asks for its password again.
     */
    @Test
    public void aTypedPasswordIsKeptWhenItConnectsAndNothingOnAnAuthenticationError() throws Exception {
        scan(ap("Office", "2", PSK, -70), ap("Shop", "3", PSK, -60));
        ListView list = list(launchMain(), "Office");
        startService();
        tap(list, "Office");
        typePassword("12345678").performClick();
        // The network reported as connected is the one the dialog just enabled, so the CONNECTED
        // state belongs to Office.
        on("Office", "2", shadowOf(wifi()).getLastEnabledNetwork().first, CONNECTED);
        broadcastState(CONNECTED);
        // tempPassword turning null marks the state as handled; password then holds the typed
        // text.
        until(() -> row("Office").tempPassword == null);
        assertEquals("12345678", row("Office").password);

        tap(list, "Shop");
        typePassword("wrong-password").performClick();
        // A supplicant DISCONNECTED carrying ERROR_AUTHENTICATING is how Android reports a
        // rejected password. It is the error that makes the app drop the typed text.
        app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        until(() -> row("Shop").tempPassword == null);
        assertNull(row("Shop").password);
        // On the next scan Office is usable (free) and Shop asks for its password again.
        String required = s(R.string.password_required);
        // The scan broadcast is resent on each poll, so every retry triggers another pass over the
        // scan rather than waiting on a single one.
        until(() -> {
            app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            List<String> rows = rows(list);
            return rows.indexOf("Office") < rows.indexOf(required) && rows.indexOf("Shop") > rows.indexOf(required);
        });
    }
}
