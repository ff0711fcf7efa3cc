package com.pridavo.light.task;

import com.activeandroid.query.Select;
import com.parse.ParseQuery;
import com.pridavo.light.model.Wifi;
import com.pridavo.util.Logger;
import com.ralbenex.model.parse.WifiNetwork;

import java.util.List;

/**
 * Run when the screen goes off: sends the measured speeds not yet synced (speed_has_sync = 0) to
 * the backend's WiFi rows of their bssid, off the main thread, and marks them synced. A speed whose
 * bssid has no WiFi row yet stays unsynced for a later run.
 */
public class ScreenOffTask {

    public static void run() {
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Wifi> wifis = new Select().from(Wifi.class)
                            .where("speed_has_sync = ?", 0).and("speed > ?", 0).execute();
                    for (Wifi wifi : wifis) {
                        List<WifiNetwork> networks = ParseQuery.getQuery(WifiNetwork.class)
                                .whereEqualTo("bssid", wifi.bssid).find();
                        if (networks.isEmpty()) {
                            continue;
                        }
                        for (WifiNetwork network : networks) {
                            network.setSpeedCount((int) wifi.speed).save();
                        }
                        wifi.speedHasSync = 1;
                        wifi.save();
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }.start();
    }
}
