/*
 * Holds the process-wide scanned network list and current network in static fields guarded by the
 * class lock. The getters replace a null with an empty list or a new Wifi, so they never return
 * null, even after a setter stored null.
 */
package com.pridavo.light.scan;

import com.pridavo.light.model.Wifi;

import java.util.ArrayList;
import java.util.List;

public class WifiStore {

    private static List<Wifi> wifiList = new ArrayList<>();
    private static Wifi currentWifi;
    public static Wifi selectedWifi = null;

    public static  List<Wifi> getWifiList() {
        synchronized (WifiStore.class) {
            if (wifiList == null)
                wifiList = new ArrayList<>();
            // Returns the stored list itself, not a copy, so callers share it and can change it
            // outside the lock.
            return wifiList;
        }
    }

    public static Wifi getCurrentWifi() {
        synchronized (WifiStore.class) {
            if (currentWifi == null)
                currentWifi = new Wifi();
            return currentWifi;
        }
    }

    public static void setWifiList(List<Wifi> wifiList) {
        synchronized (WifiStore.class) {
            WifiStore.wifiList = wifiList;
        }
    }

    public static void setCurrentWifi(Wifi currentWifi) {
        synchronized (WifiStore.class) {
            WifiStore.currentWifi = currentWifi;
        }
    }

}
