package com.pridavo.light.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridavo.light.WifiApplication;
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
     * match, and scheduleDaily always uses 100.
     */
    public static boolean isScheduled(int id) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(WifiApplication.getContext(), id,
                new Intent(WifiApplication.getContext(), StarAlarmManager.class), PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

    public static void scheduleDaily(int hour, int minute, int type) {
        Context context = WifiApplication.getContext();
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
        // The request code is always 100, so with FLAG_CANCEL_CURRENT each call replaces the
        // previous alarm, whatever the type.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, alarm_intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }


}
