package com.pridavo.light.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridavo.app.App;
import com.pridavo.light.task.NotifyTask;
import com.pridavo.util.Logger;

import java.util.Calendar;
import java.util.Locale;

/**
 * Receives the alarms set by scheduleDaily and dispatches on the "extra" type.
 */
public class StarAlarmManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("StarAlarmManager", "onReceive");
        try {
            // A missing extra reads as 0 and falls to the default case, which does nothing.
            switch (intent.getIntExtra("extra", 0)) {
                case 100:
                case 101:
                case 102:
                    NotifyTask.start();
                    break;
                case 103:
                case 104:
                    SmartWifiManager.checkSmartSleep();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * True only if a broadcast was registered with this request code. Extras are not part of the
     * match, and scheduleDaily uses the type as the request code.
     */
    public static boolean isScheduled(int id) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(App.getApplication(), id,
                new Intent(App.getApplication(), StarAlarmManager.class), PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

    public static void scheduleDaily(int hour, int minute, int type) {
        Context context = App.getApplication();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(System.currentTimeMillis());
        // If this time has already passed today, the alarm fires at once and then daily.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Intent alarm_intent = new Intent(context, StarAlarmManager.class);
        alarm_intent.putExtra("extra", type);
        // The type is the request code, so with FLAG_CANCEL_CURRENT each call replaces only the
        // previous alarm of the same type.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, alarm_intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }


}
