/*
 * Builds a bssid-keyed map of candidates on the calling thread, then one background thread sends a
 * single query for all those bssids. Each returned row is matched back through the map, and its
 * password goes into both the caller's Wifi object and the local database row. Nothing starts when
 * no candidate has a bssid, and any query or save error is only logged.
 */
package com.pridavo.light.task;

import android.content.Intent;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.parse.ParseQuery;
import com.pridavo.light.model.Wifi;
import com.pridavo.util.AppUtils;
import com.pridavo.util.Logger;
import com.ralbenex.model.parse.WifiNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the backend's WiFi class, off the main thread, for the passwords of the networks that can
 * take one (Wifi.isWnysCandidate). A password found becomes the network's wnysPassword, in the list
 * and in its Wifi row, and the list is refreshed through scan_result_update.
 */
public class QueryPasswordTask {

    public static void start(List<Wifi> wifis) {
        final Map<String, Wifi> candidates = new HashMap<>();
        for (Wifi wifi : wifis) {
            if (wifi.isWnysCandidate() && !TextUtils.isEmpty(wifi.bssid)) {
                // Keyed by bssid, so of two entries sharing one bssid only the later is kept and
                // updated.
                candidates.put(wifi.bssid, wifi);
            }
        }
        if (candidates.isEmpty()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    List<WifiNetwork> networks = ParseQuery.getQuery(WifiNetwork.class)
                            .whereContainedIn("bssid", candidates.keySet())
                            .find();
                    boolean found = false;
                    for (WifiNetwork network : networks) {
                        Wifi wifi = candidates.get(network.getString("bssid"));
                        String password = network.getString("password");
                        // Rows whose bssid matches no candidate, or whose password is empty, are
                        // skipped and do not count as found.
                        if (wifi == null || TextUtils.isEmpty(password)) {
                            continue;
                        }
                        wifi.wnysPassword = password;
                        Wifi row = new Select().from(Wifi.class).where("bssid = ?", wifi.bssid).executeSingle();
                        // With no stored row for this bssid, a new one is built from the scan
                        // entry through updateFrom before the password is set.
                        if (row == null) {
                            row = new Wifi().updateFrom(wifi);
                        }
                        row.wnysPassword = password;
                        row.save();
                        found = true;
                    }
                    if (found) {
                        AppUtils.sendLocalBroadcast(new Intent("com.pridavo.light.action.scan_result_update"));
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }.start();
    }
}
