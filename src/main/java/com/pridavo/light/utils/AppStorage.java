package com.pridavo.light.utils;

import android.content.Context;

/**
 * Values the app keeps in memory while it runs.
 */
public class AppStorage {

    /**
     * The device id; WifiApplication's InitThread settles it once the app has started.
     */
    public static String deviceId;

    /**
     * True while the hotspot screen is in front (HotspotFragment sets it).
     */
    public static boolean hotspotScreenShown = false;

    /**
     * Takes the device id stored by an earlier run, until InitThread settles it.
     */
    public static void initialize(Context context) {
        deviceId = Prefs.getDeviceId();
    }
}
