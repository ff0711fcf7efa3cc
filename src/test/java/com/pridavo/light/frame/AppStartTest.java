/*
 * Robolectric tests of the app's start path: the startup loader, the delayed MainService start,
 * the crash handler, the launcher flow through splash, guide and main screen, the boot receiver,
 * and the update notice that MainService posts. Each test uses Frame for the application, the next
 * started activity and the REST backend, and idles the main looper so that delayed posts run. The
 * update tests first write AppUpdate rows to the backend while the application is still uncreated.
 * They then create it, join InitThread, pass the 5 s service delay and build MainService from the
 * intent the app sent. Static state that outlives the application is reset by hand.
 */
package com.pridavo.light.frame;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.activeandroid.ActiveAndroid;
import com.pridavo.light.R;
import com.pridavo.light.Start;
import com.pridavo.light.activities.BaseActivity;
import com.pridavo.light.activities.MainActivity;
import com.pridavo.light.activities.SplashActivity;
import com.pridavo.light.fragment.GuideFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a new application, but static fields such as the LocalBroadcastManager singleton
 * and BaseActivity.startedCount stay in place, which is why some tests reset them before they
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startSetsUpTheApp() throws Exception {
        // InitThread: the startup loader schedules the news alarms, then the id settles; with no
        // stored id and no Play services the fallback id is taken.
        Frame.waitFor(() -> AppUtils.getFallbackId().equals(AppStorage.deviceId));
        // The loader schedules the alarms before the id settles, so once waitFor has returned,
        // alarm types 100, 101 and 102 must all be scheduled.
        assertTrue(StarAlarmManager.isScheduled(100) && StarAlarmManager.isScheduled(101) && StarAlarmManager.isScheduled(102));
        // Counts the ActiveAndroid tables named WiFi and TopSites in sqlite_master; a count of 2
        // means the database was created with both. The try block closes the cursor.
        try (Cursor tables = ActiveAndroid.getDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('WiFi', 'TopSites')", null)) {
            assertEquals(2, tables.getCount());
        }
        // MainService only 5 s after the start.
        assertNull(shadowOf(Frame.app()).getNextStartedService());
        // getNextStartedService removes the intent it returns, so the null check above and this
        // check each see the queue as it stands; idling 5 s of looper time runs the app's delayed
        // start.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(MainService.class.getName(), shadowOf(Frame.app()).getNextStartedService().getComponent().getClassName());
        // The crash reporter logs an uncaught crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The handler is called directly rather than by throwing, so the test thread survives; the
        // first CrashReporter log entry must carry the exception message.
        assertTrue(ShadowLog.getLogsForTag("CrashReporter").get(0).msg.contains("boom"));
    }

    @Test
    public void launcherReachesMainScreen() throws Exception {
        // On a fresh install the launcher ends on the guide, held in the fragment container.
        Activity guide = Start.launch();
        assertTrue(Frame.fragment(guide) instanceof GuideFragment);
        ViewPager pages = guide.findViewById(R.id.guide_pager);
        // startBtn sits on the guide pager's first page; clicking it finishes the guide and starts
        // MainActivity.
        pages.getChildAt(0).findViewById(R.id.startBtn).performClick();
        assertTrue(guide.isFinishing());
        // The main screen's pager must hold two pages.
        MainActivity main = (MainActivity) Frame.open(Frame.nextActivity());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void splashOncePerDayGuideOnce() throws Exception {
        // On first use the guide has four pages and no toolbar.
        Activity guide = Start.launch(); // first use: the splash, then the guide
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.guide_pager)).getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.toolbar).getVisibility());
        // The same day: no splash, straight to the main screen.
        assertTrue(splash().isFinishing());
        // The guide has been seen and today's splash key exists, so the splash finishes at once
        // and starts MainActivity.
        assertEquals(MainActivity.class.getName(), Frame.nextActivity().getComponent().getClassName());
        // A new day (no dated key yet): the splash again, then the main screen, not the guide.
        SharedPreferences prefs = Prefs.getDefaultPrefs();
        // Removing every key that starts with SPLASH_SHOWED stands for a new day; commit writes
        // synchronously, so the next splash reads the cleared state.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("SPLASH_SHOWED")) {
                prefs.edit().remove(key).commit();
            }
        }
        SplashActivity splash = splash();
        // This time the splash stays and shows its container, and 1.5 s of looper time later it
        // starts MainActivity instead of the guide.
        assertFalse(splash.isFinishing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.activity_splash_container).getVisibility());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), Frame.nextActivity().getComponent().getClassName());
    }

    @Test
    public void splashSentToTheBackgroundMovesOnWhenBack() throws Exception {
        // A count of 0 tells the splash that no other screen is started, so it counts as in the
        // background once stopped.
        ReflectionHelpers.setStaticField(BaseActivity.class, "startedCount", 0); // no other screen started
        Intent launcher = Frame.app().getPackageManager().getLaunchIntentForPackage(Frame.app().getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().pause().stop();
        // 3 s pass while the splash is stopped, and it must not start anything.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(Frame.nextActivity());
        splash.restart().resume();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // After restart and resume, 1.5 s is enough for the splash to start the guide, named by
        // the common.fragment extra.
        assertEquals(GuideFragment.class.getName(), Frame.nextActivity().getStringExtra("common.fragment"));
    }

    /**
     * Builds a new SplashActivity from the launcher intent on each call and runs it through
     * create, start and resume.
     */
    private static SplashActivity splash() {
        Intent launcher = Frame.app().getPackageManager().getLaunchIntentForPackage(Frame.app().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void bootStartsMainServiceOnlyWhenSettingIsOn() {
        // The boot start setting is on by default, so a boot broadcast starts MainService.
        Frame.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(MainService.class.getName(), shadowOf(Frame.app()).getNextStartedService().getComponent().getClassName());
        Prefs.getDefaultPrefs().edit().putBoolean(Frame.app().getString(R.string.key_boot_start), false).commit();
        Frame.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The intent from the first broadcast was taken at the earlier check, so null here means
        // the second boot started no service.
        assertNull(shadowOf(Frame.app()).getNextStartedService());
    }

    @Test
    public void destroyedMainServiceTakesNoMoreBroadcasts() throws Exception {
        // Only this test's service may hold local receivers.
        freshLocalBroadcasts();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Robolectric.buildService(MainService.class, shadowOf(Frame.app()).getNextStartedService()).create().destroy();
        // Matching by name prefix also covers inner and anonymous receiver classes of MainService;
        // none may stay registered after destroy.
        assertTrue(shadowOf(Frame.app()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver.getClass().getName().startsWith(MainService.class.getName())));
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches the action.
        assertFalse(LocalBroadcastManager.getInstance(Frame.app()).sendBroadcast(new Intent("com.pridavo.light.action.app_update_exist")));
    }

    /**
     * With a lazy application, WifiApplication.onCreate runs only at the first Frame.app() call,
     * after the backend rows exist.
     */
    @Test
    @LazyApplication(LazyLoad.ON)
    public void newerVersionOnBackendShowsUpdateNotification() throws Exception {
        // Version 1 is installed; the backend offers 2.
        Notification update = shadowOf(startWithAppUpdates(2)).getNotification(3);
        // The update notice is posted under notification id 3.
        assertNotNull("no update notice", update);
        assertEquals("Faster scans", shadowOf(update).getContentText());
        assertEquals("market://details?id=com.pridavo.light", shadowOf(update.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void noNewerVersionOnBackendShowsNoUpdateNotification() throws Exception {
        // Rows at version codes 0 and 1, neither above the installed 1, must leave id 3 empty.
        assertNull(shadowOf(startWithAppUpdates(0, 1)).getNotification(3));
    }

    /** As in a new process: no local receiver is left from an earlier test's service. */
    private static void freshLocalBroadcasts() throws Exception {
        // Clearing the static mInstance makes the next getInstance build a manager with no
        // receivers, as a new process would.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
    }

    /**
     * Starts the app with these AppUpdate rows on the backend, lets its update check finish, then
     * runs the main looper past the 5 s after which the app starts MainService, and creates the
     * service from the intent the app sent.
     */
    private static NotificationManager startWithAppUpdates(int... versionCodes) throws Exception {
        freshLocalBroadcasts();
        List<String> rows = new ArrayList<>();
        try {
            for (int versionCode : versionCodes) {
                // Each row's objectId is kept so the finally block can delete it.
                rows.add(Frame.backend("POST", "classes/AppUpdate", new JSONObject().put("package_name", "com.pridavo.light")
                        .put("version_code", versionCode).put("intro", "Faster scans")).getString("objectId"));
            }
            Application app = Frame.app(); // WifiApplication.onCreate starts InitThread
            // Waits for every thread whose class is named InitThread, so the update check has
            // finished before the looper runs.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getSimpleName().equals("InitThread")) {
                    thread.join();
                }
            }
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            // Delivers a start command with flags 0 and start id 1, then runs 1 s of looper time
            // so posted notification work runs.
            Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        } finally {
            // Deletes the rows even when a step fails, so later tests find the backend as it was.
            for (String row : rows) {
                Frame.backend("DELETE", "classes/AppUpdate/" + row, null);
            }
        }
    }
}
