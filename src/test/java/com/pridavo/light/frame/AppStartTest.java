package com.pridavo.light.frame;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.pridavo.light.R;
import com.pridavo.light.Start;
import com.pridavo.light.activities.MainActivity;
import com.pridavo.light.activities.SplashActivity;
import com.pridavo.light.fragment.GuideFragment;
import com.pridavo.light.scan.StartupLoader;
import com.pridavo.light.services.MainService;
import com.pridavo.light.tools.StarAlarmManager;
import com.pridavo.light.utils.AppStorage;
import com.pridavo.light.utils.Prefs;
import com.pridavo.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpTheApp() throws Exception {
        // InitThread: the startup loader schedules the news alarms, then the id settles; with no
        // stored id and no Play services the fallback id is taken.
        Frame.waitFor(() -> AppUtils.getFallbackId().equals(AppStorage.hashKey));
        assertTrue(StarAlarmManager.isScheduled(100) && StarAlarmManager.isScheduled(101) && StarAlarmManager.isScheduled(102));
        try (Cursor tables = ActiveAndroid.getDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('WiFi', 'TopSites')", null)) {
            assertEquals(2, tables.getCount());
        }
        // MainService only 5 s after the start.
        assertNull(shadowOf(Frame.app()).getNextStartedService());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(MainService.class.getName(), shadowOf(Frame.app()).getNextStartedService().getComponent().getClassName());
        // The crash reporter logs an uncaught crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(ShadowLog.getLogsForTag("CrashReporter").get(0).msg.contains("boom"));
    }

    @Test
    public void launcherReachesMainScreen() throws Exception {
        Activity guide = Start.launch();
        assertTrue(Frame.fragment(guide) instanceof GuideFragment);
        ViewPager pages = guide.findViewById(R.id.guide_pager);
        pages.getChildAt(0).findViewById(R.id.startBtn).performClick();
        assertTrue(guide.isFinishing());
        MainActivity main = (MainActivity) Frame.open(Frame.nextActivity());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void splashOncePerDayGuideOnce() throws Exception {
        Activity guide = Start.launch(); // first use: the splash, then the guide
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.guide_pager)).getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.toolbar).getVisibility());
        // The same day: no splash, straight to the main screen.
        assertTrue(splash().isFinishing());
        assertEquals(MainActivity.class.getName(), Frame.nextActivity().getComponent().getClassName());
        // A new day (no dated key yet): the splash again, then the main screen, not the guide.
        SharedPreferences prefs = Prefs.getDefaultPrefs();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("SPLASH_SHOWED")) {
                prefs.edit().remove(key).commit();
            }
        }
        SplashActivity splash = splash();
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.activity_splash_container).getVisibility());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), Frame.nextActivity().getComponent().getClassName());
    }

    private static SplashActivity splash() {
        Intent launcher = Frame.app().getPackageManager().getLaunchIntentForPackage(Frame.app().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void bootStartsMainServiceOnlyWhenSettingIsOn() {
        Frame.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(MainService.class.getName(), shadowOf(Frame.app()).getNextStartedService().getComponent().getClassName());
        Prefs.getDefaultPrefs().edit().putBoolean(Frame.app().getString(R.string.key_boot_start), false).commit();
        Frame.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(Frame.app()).getNextStartedService());
    }

    @Test
    public void newerVersionOnBackendShowsUpdateNotification() throws Exception {
        Robolectric.setupService(MainService.class);
        NotificationManager notifications = (NotificationManager) Frame.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Version 1 is installed; the backend offers 2.
        JSONObject row = Frame.backend("POST", "classes/AppUpdate", new JSONObject()
                .put("package_name", Frame.app().getPackageName()).put("version_code", 2).put("intro", "Faster scans"));
        try {
            // StartupLoader.load runs off the main thread, as InitThread runs it.
            AtomicBoolean done = new AtomicBoolean();
            new Thread(() -> {
                try {
                    StartupLoader.load(Frame.app());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    done.set(true);
                }
            }).start();
            Frame.waitFor(done::get);
        } finally {
            Frame.backend("DELETE", "classes/AppUpdate/" + row.getString("objectId"), null);
        }
        assertEquals("Faster scans", shadowOf(shadowOf(notifications).getNotification(3)).getContentText());
        assertEquals("market://details?id=com.pridavo.light",
                shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntent().getDataString());
    }
}
