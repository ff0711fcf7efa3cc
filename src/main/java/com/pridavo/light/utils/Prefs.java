/*
 * Wraps the default SharedPreferences of the application context in typed getters and setters. The
 * device id and hotspot settings use fixed string keys, while the settings switches use keys read
 * from string resources, so both sides read the same entry.
 */
package com.pridavo.light.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pridavo.app.App;
import com.pridavo.light.R;
import com.pridavo.util.AppUtils;

/**
 * The app's values in the default shared preferences, which the settings screen also writes.
 */
public class Prefs {

    public static SharedPreferences getDefaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getApplication());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getDefaultPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        getDefaultPrefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        // Gives null for a key that was never written.
        return getDefaultPrefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        getDefaultPrefs().edit().putString(key, value).apply();
    }

    public static String getDeviceId() {
        // Null until setDeviceId has run once; AppStorage.initialize copies this value at start.
        return getString("device_id");
    }

    public static void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    public static String getHotspotName() {
        return getString("hotspot_name");
    }

    public static void setHotspotName(String name) {
        putString("hotspot_name", name);
    }

    public static String getHotspotPassword() {
        return getString("hotspot_password");
    }

    public static void setHotspotPassword(String password) {
        putString("hotspot_password", password);
    }

    /**
     * The settings screen's connected-notification switch; on until switched off.
     */
    public static boolean isShowConnectedNotify() {
        // The key is read from a string resource at each call, so it must match the key the
        // settings screen uses.
        return getDefaultPrefs().getBoolean(AppUtils.getString(R.string.key_notify_connected), true);
    }

    /**
     * The settings screen's start-at-boot switch; on until switched off.
     */
    public static boolean isBootStartEnabled() {
        return getDefaultPrefs().getBoolean(AppUtils.getString(R.string.key_boot_start), true);
    }
}
