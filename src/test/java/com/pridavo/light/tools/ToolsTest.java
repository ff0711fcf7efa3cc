/*
 * Robolectric tests of the toolbox tools and the active-network card: the hotspot screen and the
 * client watch, smart Wi-Fi alarms and radio switching, the speed test against a MockWebServer,
 * and the security check. Screens are opened as a user would open them: the launcher with the
 * guide already seen, then a toolbox grid item or a card button. next() then builds the activity
 * the app asked for and keeps its controller in opened, so tests can tear it down. Access-point
 * state is faked by swapping WifiManager's service for a proxy to ApService. tearDown turns a
 * faked access point off, waits for ApCheckTask to empty its client list, and resets static state.
 */
package com.pridavo.light.tools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.IWifiManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridavo.light.R;
import com.pridavo.light.Start;
import com.pridavo.light.fragment.SmartSleepFragment;
import com.pridavo.light.fragment.SpeedTestFragment;
import com.pridavo.light.model.ApDevice;
import com.pridavo.light.model.Wifi;
import com.pridavo.light.scan.WifiStore;
import com.pridavo.light.scan.WifiUtils;
import com.pridavo.light.services.MainService;
import com.pridavo.light.task.ApCheckTask;
import com.pridavo.light.utils.AppStorage;
import com.pridavo.light.utils.Prefs;
import com.pridavo.light.view.widget.SafeProgressView;
import com.pridavo.util.AppUtils;
import com.pridavo.util.NetworkUtils;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The toolbox (hotspot, smart Wi-Fi) and the active card's speed test and security check. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * A new server for each test instance; only the speed test starts it, and tearDown shuts it
     * down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The hour of day when the instance is built; the smart Wi-Fi tests place their sleep windows
     * relative to it.
     */
    private final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    private SharedPreferences prefs;
    /**
     * Controller of the activity that next() opened last, kept so tests can pause, stop or destroy
     * it.
     */
    private ActivityController<? extends Activity> opened;
    /**
     * Null until accessPoint is first called; tearDown turns the access point off only when it is
     * set.
     */
    private ApService ap;

    /** The system's access-point state, which WifiManager.getWifiApState reads (Robolectric leaves it at 0). */
    public static class ApService {
        /**
         * Volatile so that a state written on the test thread is seen by threads that read it
         * through the proxy.
         */
        public volatile int state;

        /**
         * Called through the IWifiManager proxy that accessPoint installs, under the name of the
         * interface method.
         */
        public int getWifiApEnabledState() {
            return state;
        }
    }

    @Before
    public void setUp() {
        // SmartWifiManager keeps the preferences of the first application that loaded it.
        prefs = Prefs.getDefaultPrefs();
        // Points SmartWifiManager's static prefs at this test's default preferences.
        ReflectionHelpers.setStaticField(SmartWifiManager.class, "prefs", prefs);
        // The tools' animations never end: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        if (ap != null) {
            // Any state other than 13 counts as off; one more check then runs until the client
            // list is empty, so the next test starts without clients.
            ap.state = 11;
            ApCheckTask.start();
            waitFor(5000, () -> ApCheckTask.getApClients().isEmpty());
        }
        // These static fields outlive the application, so they are reset by hand.
        AppStorage.hotspotScreenShown = false;
        WifiStore.setCurrentWifi(null);
        server.shutdown();
    }

    // The screens, opened the way the app opens them.

    /** The launcher, for a user who has seen the guide, ends on MainActivity. */
    private static Activity main() throws Exception {
        // With guide_showed set, the launcher skips the guide and ends on MainActivity.
        Prefs.putBoolean("guide_showed", true);
        return Start.launch();
    }

    /** Clicks the toolbox item with this title on MainActivity's second page. */
    private Activity toolbox(Activity main, int title) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Lets the second page's grid be built before its adapter is read.
        ShadowLooper.idleMainLooper();
        GridView grid = main.findViewById(R.id.topSitesGridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Grid items are title string resource ids; each item that matches is clicked, with a
            // null view.
            if ((Integer) grid.getAdapter().getItem(i) == title) {
                grid.performItemClick(null, i, i);
            }
        }
        return next();
    }

    /** Clicks a button of MainActivity's active-network card. */
    private Activity card(int button) throws Exception {
        // Builds a new main screen on every call.
        main().findViewById(button).performClick();
        return next();
    }

    /** Starts the activity the app asked for last. */
    private Activity next() throws Exception {
        // getNextStartedActivity removes the intent from the queue; if no activity was started it
        // returns null and the next line fails.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        opened = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return opened.get();
    }

    private static View fragmentView(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private View hotspotScreen(Activity main) throws Exception {
        View v = fragmentView(toolbox(main, R.string.hotspot));
        // The password is filled in asynchronously, so a non-empty password field marks the screen
        // as ready.
        waitFor(5000, () -> text(v, R.id.pwdEditText).length() > 0);
        return v;
    }

    /** WifiApplication starts MainService five seconds after it starts. */
    private static void startMainService() {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        // Delivers a start command with flags 0 and start id 1 to the service built from the app's
        // intent.
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
    }

    /** Runs the main looper, its clock keeping pace, until done holds; for at most ms of real time. */
    private static void waitFor(long ms, BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper clock by 20 ms and sleeps 20 ms of real time, so the two
        // stay roughly in step; a limit of 5000 ms allows about 125 rounds.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            // Fails with "timed out" once the real-time limit has passed and done still does not
            // hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void accessPoint(int state) {
        if (ap == null) {
            ap = new ApService();
            // The first call swaps mService for a proxy that forwards calls to ApService; later
            // calls only change the state.
            ReflectionHelpers.setField(wifi(), "mService", ReflectionHelpers.createDelegatingProxy(IWifiManager.class, ap));
        }
        ap.state = state;
    }

    // Hotspot

    @Test
    public void hotspotOpensAndClosesFromTheToolbox() throws Exception {
        WifiConfiguration system = new WifiConfiguration();
        system.SSID = "Cafe AP";
        system.preSharedKey = "espresso1";
        // The system's saved hotspot configuration should fill the name and password fields.
        wifi().setWifiApConfiguration(system);
        // Wi-Fi starts enabled so the test can see the hotspot turn it off, and closing the
        // hotspot turn it back on.
        wifi().setWifiEnabled(true);
        View v = hotspotScreen(main());
        assertEquals("Cafe AP", text(v, R.id.nameEditText));
        assertEquals("espresso1", text(v, R.id.pwdEditText));

        v.findViewById(R.id.openHotspot).performClick();
        waitFor(5000, () -> v.findViewById(R.id.closeWrapper).getVisibility() == View.VISIBLE);
        assertFalse(wifi().isWifiEnabled());
        assertEquals("Cafe AP", text(v, R.id.nameTextShow));
        assertEquals("espresso1", text(v, R.id.pwdTextShow));
        assertEquals("Connected devices: 0", text(v, R.id.deviceCount));
        assertEquals("espresso1", Prefs.getHotspotPassword());

        ArrayList<ApDevice> devices = new ArrayList<>(Arrays.asList(new ApDevice(), new ApDevice()));
        // A local broadcast carrying two devices must raise the count and fill the device list.
        AppUtils.sendLocalBroadcast(new Intent("android.net.wifi.WIFI_AP_CLIENT_CONNECT_ACTION").putExtra("device_list", devices));
        waitFor(1000, () -> text(v, R.id.deviceCount).equals("Connected devices: 2"));
        assertEquals(2, ((ListView) v.findViewById(R.id.deviceListView)).getAdapter().getCount());

        v.findViewById(R.id.closeBtn).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.openWrapper).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.closeWrapper).getVisibility());
        assertTrue(wifi().isWifiEnabled());
    }

    @Test
    public void hotspotLeftBeforeItsSecondWaveTouchesNoScreen() throws Exception {
        View v = hotspotScreen(main());
        ((TextView) v.findViewById(R.id.nameEditText)).setText("Cafe AP");
        v.findViewById(R.id.openHotspot).performClick();
        waitFor(5000, () -> v.findViewById(R.id.closeWrapper).getVisibility() == View.VISIBLE);
        // Sleeps in real time so that the second wave's off-thread second passes before the screen
        // is destroyed; the test passes if the late post throws nothing.
        Thread.sleep(1500); // the second wave's second passes off the main thread
        opened.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void hotspotNameAndPasswordRules() throws Exception {
        Activity main = main();
        View v = hotspotScreen(main);
        // Nothing from the system or saved: no name, a random eight-character password.
        assertEquals("", text(v, R.id.nameEditText));
        // The generated password is six digits followed by two lowercase letters.
        assertTrue(text(v, R.id.pwdEditText).matches("[0-9]{6}[a-z]{2}"));

        v.findViewById(R.id.openHotspot).performClick();
        assertEquals("Please enter a hotspot name", ShadowToast.getTextOfLatestToast());
        ((TextView) v.findViewById(R.id.nameEditText)).setText("Cafe");
        ((TextView) v.findViewById(R.id.pwdEditText)).setText("short");
        v.findViewById(R.id.openHotspot).performClick();
        assertEquals("The password needs at least 8 characters", ShadowToast.getTextOfLatestToast());
        // A check that fails saves nothing.
        assertNull(Prefs.getHotspotName());

        // With the password switch off a short password is no obstacle: an open hotspot.
        v.findViewById(R.id.passwordSwitchWrapper).performClick();
        v.findViewById(R.id.openHotspot).performClick();
        waitFor(5000, () -> v.findViewById(R.id.closeWrapper).getVisibility() == View.VISIBLE);
        assertEquals("", text(v, R.id.pwdTextShow));
        assertNull(Prefs.getHotspotPassword());

        // The saved ones fill the next screen.
        Prefs.setHotspotPassword("saved-pass");
        View next = hotspotScreen(main);
        assertEquals("Cafe", text(next, R.id.nameEditText));
        assertEquals("saved-pass", text(next, R.id.pwdEditText));
    }

    @Test
    public void hotspotWatchNotifiesTheClientsWhileTheAccessPointIsOn() throws Exception {
        startMainService();
        // State 13 is the enabled state; the broadcast makes the running MainService start its
        // watch.
        accessPoint(13);
        app().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        waitFor(5000, () -> notifications().getNotification(2) != null);
        // The notification text counts whatever clients ApCheckTask found, so it is compared with
        // the list size rather than a fixed number.
        assertEquals(ApCheckTask.getApClients().size() + " devices connected",
                notifications().getNotification(2).extras.getString(Notification.EXTRA_TEXT));

        // A state other than 13 stops the watch, which removes notification 2 and empties the
        // client list.
        accessPoint(11);
        app().sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        waitFor(5000, () -> notifications().getNotification(2) == null);
        assertTrue(ApCheckTask.getApClients().isEmpty());
    }

    @Test
    public void hotspotWatchListsTheClientsOnTheHotspotScreenInsteadOfNotifying() throws Exception {
        Activity main = main();
        // The access point is marked open before the screen opens, so the screen's resume shows
        // the close controls.
        accessPoint(13);
        View v = hotspotScreen(main);
        // The screen reads the open access point on resume.
        assertEquals(View.VISIBLE, v.findViewById(R.id.closeWrapper).getVisibility());
        ((TextView) v.findViewById(R.id.deviceCount)).setText("");
        ApCheckTask.start();
        waitFor(5000, () -> text(v, R.id.deviceCount).length() > 0);
        assertEquals("Connected devices: " + ApCheckTask.getApClients().size(), text(v, R.id.deviceCount));
        // While the hotspot screen is shown, clients are listed there and no notification is
        // posted.
        assertNull(notifications().getNotification(2));

        // Once the screen is left, the next check notifies.
        opened.pause().stop();
        waitFor(5000, () -> notifications().getNotification(2) != null);
    }

    // Smart Wi-Fi

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarms of this StarAlarmManager type. */
    private static List<ScheduledAlarm> alarms(int type) {
        // Keeps the alarms whose PendingIntent carries this type in its "extra" int.
        return alarms().getScheduledAlarms().stream().filter(alarm ->
                shadowOf(alarm.operation).getSavedIntent().getIntExtra("extra", 0) == type).collect(Collectors.toList());
    }

    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Drops the seconds and milliseconds: dividing by 60000 and multiplying back rounds down
        // to the whole minute, on today's date.
        return c.getTimeInMillis() / 60000 * 60000;
    }

    private static void pick(int hour, int minute) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.getCustomView().findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // The positive button takes the time picked in the dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Sleep from sleepHour at this minute, wake at wakeHour:wakeMinute. */
    private void window(int sleepHour, int wakeHour, int wakeMinute) {
        // The sleep time uses the current minute, so the window starts at sleepHour at this
        // minute.
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        prefs.edit().putInt("smart_sleep_hour", sleepHour).putInt("smart_sleep_minute", minute)
                .putInt("smart_wake_hour", wakeHour).putInt("smart_wake_minute", wakeMinute).commit();
    }

    /** Schedules the alarm of this type as SmartWifiActivity does, and lets it go off. */
    private void fire(int type) {
        // Type 103 reads the sleep time and any other type reads the wake time.
        String time = type == 103 ? "smart_sleep_" : "smart_wake_";
        StarAlarmManager.scheduleDaily(prefs.getInt(time + "hour", 0), prefs.getInt(time + "minute", 0), type);
        // Fires the first alarm of the type through the shadow, then runs what it posted.
        alarms().fireAlarm(alarms(type).get(0));
        ShadowLooper.idleMainLooper();
    }

    private static void screen(boolean on) {
        // Sets both the interactive flag and the broadcast, so code that reads either sees the
        // same screen state.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        app().sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void smartWifiSettingsAreSavedAndBothAlarmsScheduled() throws Exception {
        Activity activity = toolbox(main(), R.string.smart_wifi);
        // Opening the screen has already scheduled the two smart alarms, so this counts the
        // others; at the end the total must still be these plus 2.
        int startupAlarms = alarms().getScheduledAlarms().size() - 2;
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof SmartSleepFragment);
        activity.findViewById(R.id.standbySwitchWrapper).performClick();
        activity.findViewById(R.id.wifiSwitchWrapper).performClick();
        activity.findViewById(R.id.mobileSwitchWrapper).performClick();
        assertTrue(prefs.getBoolean("smart_standby_mode", false));
        assertTrue(prefs.getBoolean("smart_sleep_wifi", false));
        assertTrue(prefs.getBoolean("smart_sleep_mobile", false));

        activity.findViewById(R.id.timeWrapper).performClick();
        // The first pick sets the sleep time and the second sets the wake time.
        pick(22, 30);
        pick(6, 45);
        // The screen shows the times as it reads them back from the preferences.
        assertEquals("22:30 - 06:45", text(activity.getWindow().getDecorView(), R.id.time));

        // Each type keeps exactly its own daily alarm, however often it was rescheduled.
        assertEquals(1, alarms(103).size());
        assertEquals(1, alarms(104).size());
        assertEquals(startupAlarms + 2, alarms().getScheduledAlarms().size());
        // Both trigger times fall on today's date at the picked minute, even when that time has
        // passed, and the wake alarm repeats daily.
        assertEquals(today(22, 30), alarms(103).get(0).triggerAtTime);
        assertEquals(today(6, 45), alarms(104).get(0).triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms(104).get(0).interval);
        assertTrue(StarAlarmManager.isScheduled(103));
        assertTrue(StarAlarmManager.isScheduled(104));
    }

    @Test
    public void smartSleepTurnsRadiosOffInTheWindowWithTheScreenOffAndOnAtWakeTime() throws Exception {
        startMainService();
        prefs.edit().putBoolean("smart_sleep_wifi", true).putBoolean("smart_sleep_mobile", true).commit();
        // The window runs from two hours before now to two hours after, so now lies inside it; at
        // hour 10, for example, it runs from 8 at this minute to 12:00.
        window((hour + 22) % 24, (hour + 2) % 24, 0);
        wifi().setWifiEnabled(true);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);

        // Firing the sleep alarm while the screen is on leaves Wi-Fi on.
        fire(103);
        assertTrue("the screen is on", wifi().isWifiEnabled());
        // With the screen off inside the window, both Wi-Fi and mobile data go off, and turning
        // the screen on does not bring them back.
        screen(false);
        assertFalse(wifi().isWifiEnabled());
        assertFalse(NetworkUtils.isMobileDataEnabled());
        screen(true);
        assertFalse("still the sleep window", wifi().isWifiEnabled());

        Calendar now = Calendar.getInstance();
        // Setting the wake time to this minute and firing the wake alarm restores both radios.
        window((hour + 22) % 24, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        fire(104);
        assertTrue(wifi().isWifiEnabled());
        assertTrue(NetworkUtils.isMobileDataEnabled());
    }

    @Test
    public void outsideTheSleepWindowOnlyStandbyModeFollowsTheScreen() throws Exception {
        startMainService();
        prefs.edit().putBoolean("smart_sleep_wifi", true).commit();
        // From the next hour to the last one: now is awake time.
        window((hour + 1) % 24, (hour + 23) % 24, 0);
        wifi().setWifiEnabled(true);
        // Without standby mode, a screen-off outside the window leaves Wi-Fi alone.
        screen(false);
        assertTrue(wifi().isWifiEnabled());

        // With standby mode on, Wi-Fi follows the screen off and on.
        prefs.edit().putBoolean("smart_standby_mode", true).commit();
        screen(false);
        assertFalse(wifi().isWifiEnabled());
        screen(true);
        assertTrue(wifi().isWifiEnabled());
    }

    // Speed test and security check

    private static int color(int res) {
        return app().getResources().getColor(res);
    }

    private static int toolbarColor(Activity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    @Test
    public void speedTestMeasuresAndStoresTheSpeed() throws Exception {
        Wifi home = new Wifi();
        // A row marked as unsynced; once the test finishes, the stored speed must be set and
        // speedHasSync reset to 0.
        home.bssid = "02:00:00:00:00:01";
        home.speedHasSync = 1;
        home.save();
        WifiStore.setCurrentWifi(home);
        // Two downloads of 200 KiB/s each.
        for (int i = 0; i < 2; i++) {
            // Each body is 4 MiB sent at 20 KiB every 100 ms, that is 200 KiB/s, so one download
            // could last about 20 s.
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[4 << 20])).throttleBody(20 << 10, 100, TimeUnit.MILLISECONDS));
        }
        server.start();
        DownloadSpeedTester.url = server.url("/1GB.zip").toString();
        SpeedTestFragment.pingHost = "127.0.0.1";
        // Whether ping to loopback works on this machine decides whether a ping time or "Test
        // failed" is expected.
        boolean pings = NetworkUtils.getPingTime("127.0.0.1", 1) > 0;

        Activity screen = card(R.id.speedBtn);
        View v = fragmentView(screen);
        assertEquals(color(R.color.primary), toolbarColor(screen));
        waitFor(60000, () -> v.findViewById(R.id.speedFinishView).getVisibility() == View.VISIBLE);
        assertTrue(text(v, R.id.pingSpeed).matches(pings ? "[0-9]+MS" : "Test failed"));
        String shown = text(v, R.id.downloadSpeed);
        int speed = Integer.parseInt(shown.replace("KB/S", ""));
        // At most the 400 KiB/s served, with a little for the first blocks: counting bytes that
        // were not read goes past it. A busy machine may measure less, but above the error line.
        assertTrue(shown, speed > 10 && speed <= 420);
        assertEquals("Average speed " + speed + " KB/s", text(v, R.id.speedText));
        // The hint of the figure's band: 11 to 256 or 257 to 1023 KB/s.
        int hint = speed <= 256 ? R.string.speed_hint_256kb : R.string.speed_hint_512kb;
        assertEquals(app().getString(hint), text(v, R.id.speedHint));
        Select row = new Select().from(Wifi.class).where("bssid=?", home.bssid);
        // The speed is stored off the main thread, so the row is polled until its flag is cleared.
        waitFor(5000, () -> row.<Wifi>executeSingle().speedHasSync == 0);
        assertEquals(speed, row.<Wifi>executeSingle().speed);
    }

    @Test
    public void speedTestShowsTheErrorStateOnAFailedPingAndDownload() throws Exception {
        MockWebServer gone = new MockWebServer();
        gone.start();
        // Starting and then shutting down the server yields a local URL with no listener, so the
        // download fails.
        DownloadSpeedTester.url = gone.url("/1GB.zip").toString();
        gone.shutdown();
        // The .invalid domain never resolves, so the ping fails too.
        SpeedTestFragment.pingHost = "speed-test.invalid";

        Activity screen = card(R.id.speedBtn);
        View v = fragmentView(screen);
        waitFor(10000, () -> text(v, R.id.pingSpeed).equals("Test failed"));
        // A failed ping is shown in the warning colour, and the failed download turns the toolbar
        // to that colour.
        assertEquals(color(R.color.text_warn), ((TextView) v.findViewById(R.id.pingSpeed)).getCurrentTextColor());
        waitFor(10000, () -> v.findViewById(R.id.netError).getVisibility() == View.VISIBLE);
        assertEquals(color(R.color.text_warn), toolbarColor(screen));
    }

    @Test
    public void speedTestLeftDuringThePingTouchesNoScreen() throws Exception {
        SpeedTestFragment.pingHost = "127.0.0.1";
        card(R.id.speedBtn);
        // Sleeps in real time so that the ping phase posts its result after the screen is
        // destroyed; the test passes if that post throws nothing.
        Thread.sleep(3000); // the ping phase ends off the main thread and posts its result
        opened.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** Connected to the open network "Cafe", as MainService records it. */
    private static void connectedToCafe() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(info).setBSSID("02:00:00:00:00:02");
        shadowOf(wifi()).setConnectionInfo(info);
        shadowOf(wifi()).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Cafe", "02:00:00:00:00:02", "[ESS]", -50, 2412)));
        // Sets the current network as MainService does, from the active Wi-Fi.
        WifiStore.setCurrentWifi(WifiUtils.getActiveWifi());
    }

    @Test
    public void securityCheckRunsTheFiveChecksInOrder() throws Exception {
        connectedToCafe();
        View v = fragmentView(card(R.id.securityBtn));
        assertEquals("Cafe", text(v, R.id.ssidView));
        SafeProgressView bar = v.findViewById(R.id.progressView);
        List<Integer> progress = new ArrayList<>();
        // Samples the bar's private progress on every round and records only the values that
        // change, so the list shows the steps in order.
        waitFor(30000, () -> {
            int now = ReflectionHelpers.getField(bar, "progress");
            if (now > 0 && (progress.isEmpty() || progress.get(progress.size() - 1) != now)) {
                progress.add(now);
            }
            return v.findViewById(R.id.resultTextView).getVisibility() == View.VISIBLE;
        });
        assertEquals(Arrays.asList(10, 20, 40, 60, 80, 100), progress);
        assertEquals(View.GONE, v.findViewById(R.id.progressWrapper).getVisibility());
        assertEquals("This network has no password", text(v, R.id.resultTextView));
        // Encryption, internet access, password, ARP spoofing, DNS hijacking.
        ListView list = v.findViewById(R.id.listView);
        // The icons expected for the five checks, in the order of the comment above.
        int[] icons = {R.drawable.icon_check_fail, R.drawable.icon_check_ok, R.drawable.icon_check_fail,
                R.drawable.icon_check_ok, R.drawable.icon_check_ok};
        for (int i = 0; i < 5; i++) {
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void securityCheckLeftWhileItsColourChangesStops() throws Exception {
        connectedToCafe();
        SafeProgressView bar = fragmentView(card(R.id.securityBtn)).findViewById(R.id.progressView);
        // The first check fails at once: the colour starts turning orange.
        waitFor(5000, () -> (int) ReflectionHelpers.getField(bar, "progress") == 20);
        opened.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
