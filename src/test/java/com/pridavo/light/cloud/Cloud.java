/*
 * Test helpers in three groups. The first reaches the backend's WiFi class over REST: create, rows
 * and delete all go through http. The second waits by advancing the Robolectric main looper: await
 * and settle. The third fakes the device through shadows (scan results, the joined network and its
 * broadcast) and drives the app up to MainActivity and MainService. Tests tag their rows with
 * newBssid and remove them by that bssid afterwards.
 */
package com.pridavo.light.cloud;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pridavo.light.Start;
import com.pridavo.light.scan.WifiStore;
import com.pridavo.light.services.MainService;
import com.pridavo.light.utils.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the backend's WiFi class over REST with the master key, the device, the app. */
public class Cloud {

    /**
     * The local Parse Server's REST path for the WiFi class.
     */
    static final String WIFI = "http://127.0.0.1:1337/parse/classes/WiFi";

    static String newBssid() {
        // A random UUID without dashes gives 32 hex characters; the first 10 make five octets.
        String h = UUID.randomUUID().toString().replace("-", "");
        // The leading 02 octet marks a locally administered unicast address, e.g.
        // "02:3f:a1:07:c4:9e".
        return "02:" + h.substring(0, 2) + ":" + h.substring(2, 4) + ":" + h.substring(4, 6) + ":" + h.substring(6, 8) + ":" + h.substring(8, 10);
    }

    /** A REST call to the backend (as backend/config.json sets it) with the master key. */
    public static JSONObject http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "wifi-light");
        // The master key lets these calls read and delete rows regardless of the class's
        // permissions.
        c.setRequestProperty("X-Parse-Master-Key", "wifi-light-master");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // The "\A" delimiter reads the whole body as one token, and an empty body becomes "{}". An
        // error status makes getInputStream throw, so a failed call throws here.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "{}");
        }
    }

    static void create(JSONObject row) throws Exception {
        http("POST", WIFI, row.toString());
    }

    /** The WiFi rows with this bssid. */
    static JSONArray rows(String bssid) throws Exception {
        // Parse's where parameter is a JSON constraint, here {"bssid": ...}, URL-encoded; the
        // reply lists matches under "results".
        String where = URLEncoder.encode(new JSONObject().put("bssid", bssid).toString(), "UTF-8");
        return http("GET", WIFI + "?where=" + where, null).getJSONArray("results");
    }

    /**
     * Deletes every row matching each bssid, one DELETE per objectId; a bssid with no rows costs
     * only the query.
     */
    static void delete(String... bssids) throws Exception {
        for (String bssid : bssids) {
            JSONArray rows = rows(bssid);
            for (int i = 0; i < rows.length(); i++) {
                http("DELETE", WIFI + "/" + rows.getJSONObject(i).getString("objectId"), null);
            }
        }
    }

    /** Polls (idling the main looper) until the condition holds, for at most 20 s. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before any waiting. After 20 s of wall time, assertTrue fails
        // with the description.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            // Advances simulated main-thread time by 100 ms, then sleeps 50 ms so background
            // threads can get on.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Waits for background work that must leave nothing behind. */
    static void settle() throws Exception {
        // Thirty rounds give 3 s of looper time and about 1.5 s of real time.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Application.WIFI_SERVICE);
    }

    static ScanResult scan(String ssid, String bssid, String capabilities) {
        // A strong signal of -50 dBm on 2412 MHz, channel 1 of the 2.4 GHz band.
        return ShadowScanResult.newInstance(ssid, bssid, capabilities, -50, 2412);
    }

    static void scanResults(ScanResult... results) {
        // WiFi is switched on before the results are set, so the app sees WiFi on when it reads
        // them.
        wifiManager().setWifiEnabled(true);
        shadowOf(wifiManager()).setScanResults(Arrays.asList(results));
    }

    /** The launcher, past a guide seen on an earlier run, up to MainActivity. */
    static Activity launchMain() throws Exception {
        WifiStore.setCurrentWifi(null); // as in a new process
        Prefs.putBoolean("guide_showed", true);
        return Start.launch();
    }

    /** MainService, as WifiApplication starts it (5 s after the start). */
    static void startMainService() {
        // Advancing the looper 5 s lets the delayed start run and queue the service intent, which
        // is then run as a real create and start command.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
    }

    /** The device joins this network; the system's NETWORK_STATE_CHANGED broadcast goes out. */
    static void connected(String ssid, String bssid, int networkId) {
        // Sets what getConnectionInfo returns before the broadcast, so receivers that query it see
        // this network.
        shadowOf(wifiManager()).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes())
                .setBssid(bssid).setNetworkId(networkId).setRssi(-50).build());
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Receivers registered for NETWORK_STATE_CHANGED get a connected WiFi NetworkInfo in the
        // extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }
}
