/*
 * Switches Wi-Fi and mobile data on and off according to user preferences, the screen state and
 * the time of day. checkSmartSleep re-runs onScreenStateChanged with the current screen state
 * whenever either sleep option is set, and StarAlarmManager calls it for alarm types 103 and 104.
 * The sleep options turn radios off while the screen is off inside the nightly sleep window, and
 * back on during the wake minute and the minute after it. Standby mode makes Wi-Fi follow the
 * screen. Every preference is read afresh on each call, so changed settings apply at once.
 */
package com.pridavo.light.tools;

import android.content.SharedPreferences;

import com.pridavo.light.R;
import com.pridavo.light.scan.WifiUtils;
import com.pridavo.light.utils.Prefs;
import com.pridavo.util.AppUtils;
import com.pridavo.util.DateUtils;
import com.pridavo.util.Logger;
import com.pridavo.util.NetworkUtils;

import java.util.Calendar;

public class SmartWifiManager {
    /**
     * Fetched once at class load; the values are read again on every call.
     */
    private static SharedPreferences prefs = Prefs.getDefaultPrefs();

    public static void checkSmartSleep() {
        boolean sleepWifi = prefs.getBoolean(AppUtils.getString(R.string.key_smart_sleep_wifi), false);
        boolean sleepMobile = prefs.getBoolean(AppUtils.getString(R.string.key_smart_sleep_mobile), false);
        // With neither sleep option set nothing runs, so standby mode alone is not applied by this
        // check.
        if (sleepWifi || sleepMobile) {
            onScreenStateChanged(AppUtils.isScreenOn());
        }

    }

    //仅在亮屏时开启WiFi，熄屏时关闭WiFi
    public static void onScreenStateChanged(boolean isScreenOn) {
        Logger.debug("SmartWifiManager", "isScreenOn:" + isScreenOn);
        boolean sleepWifi = prefs.getBoolean(AppUtils.getString(R.string.key_smart_sleep_wifi), false);
        boolean sleepMobile = prefs.getBoolean(AppUtils.getString(R.string.key_smart_sleep_mobile), false);
        boolean standbyMode = prefs.getBoolean(AppUtils.getString(R.string.key_smart_standby_mode), false);
        try {
            if (sleepWifi || sleepMobile) {
                // With the screen on inside the sleep window, control reaches the wake check,
                // which is false at night, so nothing changes.
                if (isInSleepWindow(prefs) && !isScreenOn) {
                    if (sleepWifi && WifiUtils.isWifiEnabled()) {
                        Logger.info("SmartWifiManager", "sleep close wifi");
                        WifiUtils.disableWifi();
                    }
                    if (sleepMobile && NetworkUtils.isMobileDataEnabled()) {
                        Logger.info("SmartWifiManager", "sleep close 3G");
                        NetworkUtils.setMobileDataEnabled(false);
                    }
                } else if (isInWakeWindow(prefs)) {
                    if (sleepWifi && !WifiUtils.isWifiEnabled()) {
                        Logger.info("SmartWifiManager", "wake up wifi");
                        WifiUtils.enableWifi();
                    }
                    if (sleepMobile && !NetworkUtils.isMobileDataEnabled()) {
                        Logger.info("SmartWifiManager", "wake up 3G");
                        NetworkUtils.setMobileDataEnabled(true);
                    }
                }
            }
            // Standby runs last, so its Wi-Fi decision wins: in the wake minutes with the screen
            // off, Wi-Fi is enabled above and disabled again here.
            if (standbyMode) {
                boolean iswifiEnabled = WifiUtils.isWifiEnabled();
                if (!isScreenOn && iswifiEnabled) {
                    Logger.info("SmartWifiManager", "screen close wifi");
                    WifiUtils.disableWifi();
                } else if (isScreenOn && !iswifiEnabled) {
                    Logger.info("SmartWifiManager", "screen open wifi");
                    WifiUtils.enableWifi();
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }


    /**
     * Defaults are 23:00 to 07:00. All three times share one base date, so only hour and minute
     * count. When the sleep hour exceeds the wake hour the window crosses midnight: wake moves to
     * the next day, and so does the current time if its hour is at or before the wake hour. With
     * the defaults, 02:30 becomes next-day 02:30, which lies between 23:00 and next-day 07:00, so
     * the result is true; 12:00 stays on the base day and is false. Both bounds are strict.
     */
    private static boolean isInSleepWindow(SharedPreferences prefs) {
        int sleepHour = prefs.getInt(AppUtils.getString(R.string.key_smart_sleep_hour), 23);
        int sleepMinute = prefs.getInt(AppUtils.getString(R.string.key_smart_sleep_minute), 0);
        int wakeHour = prefs.getInt(AppUtils.getString(R.string.key_smart_wake_hour), 7);
        int wakeMinute = prefs.getInt(AppUtils.getString(R.string.key_smart_wake_minute), 0);

        int currentHour = DateUtils.getCurrentHour();
        int currentMinute = DateUtils.getCurrentMinute();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);
        cal.set(Calendar.HOUR_OF_DAY, currentHour);
        cal.set(Calendar.MINUTE, currentMinute);
        Calendar sleep = Calendar.getInstance();
        sleep.setTimeInMillis(0);
        sleep.set(Calendar.HOUR_OF_DAY, sleepHour);
        sleep.set(Calendar.MINUTE, sleepMinute);
        Calendar wake = Calendar.getInstance();
        wake.setTimeInMillis(0);
        wake.set(Calendar.HOUR_OF_DAY, wakeHour);
        wake.set(Calendar.MINUTE, wakeMinute);

        if (sleepHour > wakeHour) {
            wake.add(Calendar.DATE, 1);
            if (currentHour <= wakeHour) {
                cal.add(Calendar.DATE, 1);
            }
        }

        return cal.getTimeInMillis() > sleep.getTimeInMillis() && cal.getTimeInMillis() < wake.getTimeInMillis();
    }

    /**
     * True in the wake minute and the one after it: with wake 07:00, 07:00 gives a difference of 0
     * and 07:01 gives 60000, both true, while 07:02 gives 120000 and is false.
     */
    private static boolean isInWakeWindow(SharedPreferences prefs) {
        int wakeHour = prefs.getInt(AppUtils.getString(R.string.key_smart_wake_hour), 7);
        int wakeMinute = prefs.getInt(AppUtils.getString(R.string.key_smart_wake_minute), 0);

        int currentHour = DateUtils.getCurrentHour();
        int currentMinute = DateUtils.getCurrentMinute();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);
        cal.set(Calendar.HOUR_OF_DAY, currentHour);
        cal.set(Calendar.MINUTE, currentMinute);
        Calendar wake = Calendar.getInstance();
        wake.setTimeInMillis(0);
        wake.set(Calendar.HOUR_OF_DAY, wakeHour);
        wake.set(Calendar.MINUTE, wakeMinute);

        long dif = cal.getTimeInMillis() - wake.getTimeInMillis();

        return dif <= 60000 && dif >= 0;
    }


}
