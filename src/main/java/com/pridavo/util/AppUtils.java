/*
 * Static helpers that reach Android services through App.getApplication, so callers need no
 * Context argument. Broadcasts go through LocalBroadcastManager and stay inside this process. The
 * fallback id prefers ANDROID_ID and otherwise uses a UUID kept in the private app_utils
 * preferences.
 */
package com.pridavo.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pridavo.app.App;

import java.util.UUID;

/**
 * App-wide helpers over the application context.
 */
public class AppUtils {

    public static String getString(int resId) {
        return App.getApplication().getString(resId);
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(App.getApplication()).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(App.getApplication()).unregisterReceiver(receiver);
    }

    public static void sendLocalBroadcast(Intent intent) {
        // Delivered only to receivers added through registerLocalReceiver, never to other apps;
        // the tasks use it for the scan_result_update and hotspot-client intents.
        LocalBroadcastManager.getInstance(App.getApplication()).sendBroadcast(intent);
    }

    /**
     * The store page of this app.
     */
    public static Intent getRateAppIntent() {
        return getRateAppIntent(App.getApplication().getPackageName());
    }

    /**
     * The store page of the given package.
     */
    public static Intent getRateAppIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) App.getApplication().getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; older releases only have isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        }
        return pm.isScreenOn();
    }

    /**
     * A stable id for this device when no advertising id is had: ANDROID_ID, else a random UUID
     * made once and kept in preferences.
     */
    public static String getFallbackId() {
        Context context = App.getApplication();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be empty or null, in which case the stored UUID is used instead.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("app_utils", Context.MODE_PRIVATE);
        id = prefs.getString("fallback_id", null);
        // The UUID is made by the first call that needs it and saved, so later calls return the
        // same value.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("fallback_id", id).apply();
        }
        return id;
    }
}
