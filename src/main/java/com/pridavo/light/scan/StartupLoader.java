package com.pridavo.light.scan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.pridavo.light.tools.StarAlarmManager;
import com.pridavo.util.Logger;
import com.ralbenex.model.parse.AppUpdate;

/**
 * Startup work off the main thread: the update check and the daily news alarms.
 */
public class StartupLoader {

    /**
     * Blocks on the backend, so it must not run on the main thread.
     */
    public static void load(Context context) throws PackageManager.NameNotFoundException {
        checkUpdate(context);
        scheduleNewsAlarms();
    }

    /**
     * Sends app_update_exist with the newest row's "intro" when the backend's AppUpdate class holds
     * a version of this package newer than the installed one.
     */
    private static void checkUpdate(final Context context) throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        ParseQuery<AppUpdate> query = ParseQuery.getQuery(AppUpdate.class);
        query.whereEqualTo("package_name", context.getPackageName());
        query.whereGreaterThan("version_code", versionCode);
        query.orderByDescending("version_code");
        AppUpdate update;
        try {
            update = query.getFirst();
        } catch (ParseException e) {
            // OBJECT_NOT_FOUND means no newer version; anything else leaves the check for the next
            // start.
            if (e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                Logger.printStackTrace(e);
            }
            return;
        }
        final Intent intent = new Intent("com.pridavo.light.action.app_update_exist");
        intent.putExtra("intro", update.getString("intro"));
        // Its only receiver is MainService's, registered when the app starts the service (5 s after
        // its start), and a local broadcast with no receiver is dropped: the main thread sends it
        // again each second until a receiver takes it.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!LocalBroadcastManager.getInstance(context).sendBroadcast(intent)) {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * The breaking-news alarms 100, 101 and 102 run NotifyTask every day at 8:00, 12:00 and 18:00.
     */
    private static void scheduleNewsAlarms() {
        if (!StarAlarmManager.isScheduled(100)) {
            StarAlarmManager.scheduleDaily(8, 0, 100);
        }
        if (!StarAlarmManager.isScheduled(101)) {
            StarAlarmManager.scheduleDaily(12, 0, 101);
        }
        if (!StarAlarmManager.isScheduled(102)) {
            StarAlarmManager.scheduleDaily(18, 0, 102);
        }
    }
}
