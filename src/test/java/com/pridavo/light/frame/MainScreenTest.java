/*
 * Robolectric tests of the main screen and the screens it opens: the startup GPS prompt and
 * authorization check, drawer items, the gift dialog, the order in which back undoes things, the
 * hotspot redirect, the interstitial throttle, the fragment host, the settings switches, feedback
 * sent to the backend, and the about screen. The tests go through Frame to build MainActivity, tap
 * drawer items and open the activity each intent names. The hotspot shadow applies only to the
 * test that names it in @Config. Tests that tear down a screen while off-thread work is pending
 * assert nothing afterwards; they pass as long as the work that arrives late throws nothing.
 */
package com.pridavo.light.frame;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.pridavo.light.R;
import com.pridavo.light.activities.CommonFragmentActivity;
import com.pridavo.light.activities.MainActivity;
import com.pridavo.light.activities.SettingsActivity;
import com.pridavo.light.fragment.AboutFragment;
import com.pridavo.light.fragment.AdListFragment;
import com.pridavo.light.fragment.DiscoverFragment;
import com.pridavo.light.fragment.FeedbackFragment;
import com.pridavo.light.fragment.HotspotFragment;
import com.pridavo.light.fragment.SavedWifiFragment;
import com.pridavo.light.fragment.SettingsFragment;
import com.pridavo.light.fragment.WifiListFragment;
import com.pridavo.light.model.News;
import com.pridavo.light.utils.AppAuthenticator;
import com.pridavo.light.utils.Prefs;
import com.pridavo.light.view.component.VolumeMasterDialog;
import com.pridavo.light.view.notification.HotspotNotification;
import com.pridavo.light.view.notification.NotificationHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A device whose hotspot is on (WIFI_AP_STATE_ENABLED). */
    @Implements(WifiManager.class)
    public static class HotspotOnWifiManager extends ShadowWifiManager {
        @Implementation
        protected int getWifiApState() {
            return 13;
        }
    }

    @Test
    public void startPromptsForGpsAndAsksAuthorization() throws Exception {
        // GPS is turned off so that the main screen shows its location prompt.
        shadowOf((LocationManager) Frame.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Field authorized = AppAuthenticator.class.getDeclaredField("authorized");
        authorized.setAccessible(true);
        // Clears the static authorized flag; a null value means no answer yet, which is what
        // waitFor below watches for.
        authorized.set(null, null);
        MainActivity main = Frame.main();
        // GPS off: the prompt, whose positive button opens the location settings.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button must start the system's location settings.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Frame.nextActivity().getAction());
        // The backend holds no AppAuth row for this package.
        Frame.waitFor(() -> authorized.get(null) != null);
        // The check ends with false because the backend has no AppAuth row for this package.
        assertEquals(false, authorized.get(null));
    }

    @Test
    public void drawerOpensItsScreens() throws Exception {
        MainActivity main = Frame.main();
        // Each Frame.drawer call taps one item and returns the intent it started; fragment screens
        // are then opened to check what they host.
        assertFragment(AdListFragment.class, Frame.drawer(main, R.id.more_app));
        assertFragment(SavedWifiFragment.class, Frame.drawer(main, R.id.nav_saved_wifi));
        assertEquals(SettingsActivity.class.getName(), Frame.drawer(main, R.id.nav_settings).getComponent().getClassName());
        // The rating item opens the app's market page.
        assertEquals("market://details?id=com.pridavo.light", Frame.drawer(main, R.id.nav_favorite).getDataString());
        // feedback and about: below
    }

    private static void assertFragment(Class<?> type, Intent intent) throws Exception {
        // assertSame on the class requires the exact fragment class, not a subclass.
        assertSame(type, Frame.fragment(Frame.open(intent)).getClass());
    }

    @Test
    public void giftIconOpensVolumeMasterDialog() {
        MainActivity main = Frame.main();
        // Runs posted main-thread work before menu_gift is looked up and clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.menu_gift).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VolumeMasterDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backClosesDrawerThenSecondPageThenPanel() {
        MainActivity main = Frame.main();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        ViewPager pager = main.findViewById(R.id.viewPager);
        WifiListFragment wifiPage = (WifiListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        SlidingUpPanelLayout panel = wifiPage.getView().findViewById(R.id.slidingLayout);
        // The panel is expanded and settled before the drawer opens, so the third back press has a
        // panel to collapse.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        frame(main);
        // Opens the drawer without animation.
        drawer.openDrawer(GravityCompat.START, false);
        pager.setCurrentItem(1);

        main.onBackPressed();
        // The drawer closes with an animation, so frames must be drawn before checking it.
        frame(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(1, pager.getCurrentItem());
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(wifiPage.isPanelExpanded());
        main.onBackPressed();
        frame(main);
        assertFalse(wifiPage.isPanelExpanded());
        assertFalse(main.isFinishing());
        // Only the fourth back press finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Drawn frames a second on: they move the sliding drawer and panel to rest. */
    private static void frame(Activity activity) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The bitmap has the decor view's size; the view must already be laid out, since
            // Bitmap.createBitmap rejects a width or height of 0.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainScreenLeftBeforeItsPanelOpensTouchesNoScreen() throws Exception {
        ConnectivityManager network = (ConnectivityManager) Frame.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes the main screen start its panel work.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Frame.app(), MainActivity.class)).setup();
        // Sleeps in real time so that the off-thread pass finishes and posts its result, which
        // then arrives after destroy when the looper idles.
        Thread.sleep(2000); // the panel's 1.5 s pass off the main thread
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    @Config(shadows = HotspotOnWifiManager.class)
    public void hotspotOnOpensHotspotScreen() throws Exception {
        Frame.main();
        Intent hotspot = Frame.nextActivity();
        // With the hotspot shadow reporting it on, the main screen at once starts the fragment
        // host with HotspotFragment and the hotspot title resource.
        assertEquals(HotspotFragment.class.getName(), hotspot.getStringExtra("common.fragment"));
        assertEquals(R.string.hotspot, hotspot.getIntExtra("common.title_res", 0));
    }

    @Test
    public void interstitialOnlyWhenThrottleGateAllows() throws Exception {
        // Ads load only while test fill is on; the finally block turns it off so other tests see
        // no ads.
        InterstitialAd.setTestFill(true);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Frame.app(), MainActivity.class)).setup();
            MainActivity main = controller.get();
            // interstitialAd is private, so it is read by reflection; it stays null until the ad
            // is set up.
            Field field = MainActivity.class.getDeclaredField("interstitialAd");
            field.setAccessible(true);
            // Set up 3 s after the start; the stand-in fills it.
            Frame.waitFor(() -> field.get(main) != null && ((InterstitialAd) field.get(main)).isLoaded());
            InterstitialAd ad = (InterstitialAd) field.get(main);
            ViewPager pager = main.findViewById(R.id.viewPager);
            // Moving the clock 2 minutes past the start opens the throttle gate.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
            // Turning to page 1 is a chance to show the ad; isLoaded turning false means it was
            // shown.
            pager.setCurrentItem(1);
            assertFalse(ad.isLoaded()); // shown
            ShadowLooper.idleMainLooper(); // closed and loaded again
            // Back from page 1 is another chance, but it comes within the spell after the last
            // show, so the reloaded ad stays unshown.
            main.onBackPressed();
            assertTrue(ad.isLoaded()); // not shown within the spell
            // 61 s after the last show the gate opens again, and the page change shows the ad.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
            pager.setCurrentItem(1);
            assertFalse(ad.isLoaded());
            // Coming back to the app is a chance too.
            ShadowLooper.idleMainLooper();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
            // Returning through pause, stop, restart and resume, 61 s after the last show, also
            // shows the ad.
            controller.pause().stop().restart().resume();
            assertFalse(ad.isLoaded());
        } finally {
            InterstitialAd.setTestFill(false);
        }
    }

    @Test
    public void hostShowsFragmentAndHandsItIntentsAndBack() {
        // As ActiveWifiLayout opens discover: an empty title and no toolbar.
        ActivityController<CommonFragmentActivity> controller = Robolectric.buildActivity(CommonFragmentActivity.class,
                CommonFragmentActivity.newIntent(Frame.app(), "", DiscoverFragment.class, null, true)).setup();
        CommonFragmentActivity host = controller.get();
        assertTrue(Frame.fragment(host) instanceof DiscoverFragment);
        // With the no-toolbar flag set, the content container has no top margin.
        assertEquals(0, ((FrameLayout.LayoutParams) host.findViewById(R.id.activity_base_view_container).getLayoutParams()).topMargin);
        // A new intent reaches handleIntent: the shared news opens.
        News news = new News();
        news.url = "http://localhost/news";
        // controller.newIntent delivers the intent to the running host, which must start a view of
        // the news URL.
        controller.newIntent(new Intent().putExtra("news", news));
        assertEquals(news.url, Frame.nextActivity().getDataString());
        // Back asks isBackConsumed, which opens the main screen and lets the host finish.
        host.onBackPressed();
        assertEquals(MainActivity.class.getName(), Frame.nextActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void settingsSwitchesAndAbout() throws Exception {
        SettingsActivity settings = (SettingsActivity) Frame.open(Frame.drawer(Frame.main(), R.id.nav_settings));
        NotificationManager notifications = (NotificationManager) Frame.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts the hotspot notification, which must show under id 2 before its switch is turned
        // off.
        NotificationHelper.notify(new HotspotNotification(1));
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertTrue(Prefs.isShowConnectedNotify() && Prefs.isBootStartEnabled());
        // Tap hotspot notification, connected notification, start at boot, about.
        RecyclerView list = ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.activity_setting_container)).getListView();
        // The first four rows of the settings list are tapped in turn.
        for (int row = 0; row < 4; row++) {
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        ShadowLooper.idleMainLooper();
        // After the looper idles, the hotspot notification is gone and both switches read false.
        assertNull(shadowOf(notifications).getNotification(2));
        assertFalse(Prefs.isShowConnectedNotify());
        assertFalse(Prefs.isBootStartEnabled());
        // The about row started an activity that shows AboutFragment with the about title.
        Activity about = Frame.open(Frame.nextActivity());
        assertTrue(Frame.fragment(about) instanceof AboutFragment);
        assertEquals(Frame.app().getString(R.string.menu_about), Frame.title(about));
    }

    @Test
    public void feedbackIsSavedOnTheBackend() throws Exception {
        Activity screen = Frame.open(Frame.drawer(Frame.main(), R.id.nav_feedback));
        assertTrue(Frame.fragment(screen) instanceof FeedbackFragment);
        screen.findViewById(R.id.feedback_submit).performClick();
        // Submitting with empty content only shows a toast.
        assertEquals(Frame.app().getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        // nanoTime makes the content unique, so the backend query below matches just this test's
        // row.
        String content = "frame test " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.feedback_content)).setText(content);
        ((EditText) screen.findViewById(R.id.feedback_email)).setText("tester@example.com");
        screen.findViewById(R.id.feedback_submit).performClick();
        // Sending is asynchronous; the screen finishes once the backend has taken the row.
        Frame.waitFor(screen::isFinishing);
        assertEquals(Frame.app().getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        // The backend's where parameter is a JSON object, URL-encoded into the query string.
        String where = URLEncoder.encode(new JSONObject().put("content", content).toString(), "UTF-8");
        JSONArray rows = Frame.backend("GET", "classes/Feedback?where=" + where, null).getJSONArray("results");
        assertEquals(1, rows.length());
        // The row is deleted before the email check, so a failing assertion still leaves the
        // backend clean.
        Frame.backend("DELETE", "classes/Feedback/" + rows.getJSONObject(0).getString("objectId"), null);
        assertEquals("tester@example.com", rows.getJSONObject(0).getString("email"));
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        Activity screen = Frame.open(Frame.drawer(Frame.main(), R.id.nav_about));
        assertTrue(Frame.fragment(screen) instanceof AboutFragment);
        assertEquals(Frame.app().getString(R.string.menu_about), Frame.title(screen));
        assertEquals(Frame.app().getString(R.string.app_name), ((TextView) screen.findViewById(R.id.about_name)).getText().toString());
        // The version line formats the build's version name, 1.0, into about_version.
        assertEquals(Frame.app().getString(R.string.about_version, "1.0"), ((TextView) screen.findViewById(R.id.about_version)).getText().toString());
    }
}
