package com.pridavo.light.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.NativeExpressAdView;
import com.pridavo.light.R;
import com.pridavo.light.ResourceIds.ViewIds;
import com.pridavo.light.activities.CommonFragmentActivity;
import com.pridavo.light.activities.MainActivity;
import com.pridavo.light.fragment.AdListFragment;
import com.pridavo.light.view.component.VolumeMasterDialog;
import com.pridavo.light.view.widget.ActiveWifiLayout;
import com.ralbenex.ads.AdManager;
import com.ralbenex.ads.SSAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final NativeAd site = new NativeAd("Site", "s", "", "Open", "http://site.test", "http://img.test/i", "http://img.test/c");
    private final NativeAd app = new NativeAd("App", "s", "Body", "Install", null, "http://img.test/i", "http://img.test/c");

    @After
    public void tearDown() {
        NativeAdsManager.setTestAds(null);
        NativeExpressAdView.setTestFill(false);
    }

    /** The ad cache fills with the given ads, as it has in a running app before its screens open. */
    private static void cacheAds(NativeAd... ads) {
        NativeAdsManager.setTestAds(Arrays.asList(ads));
        ShadowLooper.idleMainLooper();
        AdManager.refreshNativeAds();
        ShadowLooper.idleMainLooper();
    }

    private static Activity main() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(ViewIds.listView);
        // the list and, half a second later, its header ad are set up off the main thread
        Web.await(() -> list.getHeaderViewsCount() > 0 && headerAd(main).getChildCount() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    private static ViewGroup headerAd(Activity main) {
        ListView list = main.findViewById(ViewIds.listView);
        return (ViewGroup) list.getAdapter().getView(0, null, list);
    }

    private static String adTitle(View view) {
        TextView name = view.findViewById(R.id.name);
        return name == null ? null : name.getText().toString();
    }

    /** The drawer's nice apps lists the cached ads under the ad header, plain apps before social ones. */
    @Test
    public void niceAppsListsCachedAds() throws Exception {
        cacheAds(site, app);
        Activity main = main();
        ((NavigationView) main.findViewById(ViewIds.navView)).getMenu().performIdentifierAction(R.id.more_app, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdListFragment.class.getName(), intent.getStringExtra("common.fragment"));
        Activity list = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, list.findViewById(R.id.adLoadingView).getVisibility());
        ListView listView = list.findViewById(R.id.adListView);
        assertEquals(View.VISIBLE, listView.getAdapter().getView(0, null, listView).findViewById(R.id.adWifiDisconnected).getVisibility());
        assertEquals(app, listView.getItemAtPosition(1));
        View siteRow = listView.getAdapter().getView(2, null, listView);
        assertEquals("Site", ((TextView) siteRow.findViewById(ViewIds.site_title)).getText().toString());
    }

    /** With no ads, the loading view gives way to its error panel after ten checks. */
    @Test
    public void niceAppsWithoutAdsShowsError() {
        ShadowLooper.idleMainLooper(); // the start's load answers, dropping ads an earlier test cached
        Intent intent = CommonFragmentActivity.newIntent(RuntimeEnvironment.getApplication(), R.string.nice_apps, AdListFragment.class, null);
        Activity list = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, list.findViewById(R.id.view_net_error_wrapper).getVisibility());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, list.findViewById(R.id.view_net_error_wrapper).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.view_loading_wrapper).getVisibility());
    }

    /** The list header and the active card show a cached ad, and so does the gift dialog. */
    @Test
    public void adViewsShowCachedAd() throws Exception {
        cacheAds(app);
        Activity main = main();
        assertEquals("App", adTitle(headerAd(main)));
        assertEquals("App", adTitle(((ActiveWifiLayout) main.findViewById(ViewIds.activeWifiLayout)).getAdView()));
        shadowOf(main).clickMenuItem(R.id.menu_gift);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(VolumeMasterDialog.class, dialog.getClass());
        assertEquals("App", adTitle(dialog.getWindow().getDecorView()));
    }

    /** Without native ads the ad views fall back to the Google banner until a refresh finds one; the gift dialog shows its own card. */
    @Test
    public void adViewsWithoutFill() throws Exception {
        NativeExpressAdView.setTestFill(true);
        Activity main = main();
        ViewGroup header = headerAd(main);
        assertEquals(1, header.getChildCount());
        assertEquals(View.VISIBLE, header.getChildAt(0).getVisibility());
        assertNull(adTitle(header));

        shadowOf(main).clickMenuItem(R.id.menu_gift);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.toGooglePlay).performClick();
        assertEquals("market://details?id=com.ralbenex.volume.free", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        NativeAdsManager.setTestAds(Arrays.asList(app));
        ShadowLooper.idleMainLooper(241, TimeUnit.SECONDS);
        assertEquals("App", adTitle(header));
        assertEquals(1, header.getChildCount());
    }

    /** Asking again while a load runs starts no second batch, whose answer would replace the first. */
    @Test
    public void adsAskedDuringALoadStartNoSecondBatch() {
        cacheAds();
        NativeAdsManager.setTestAds(Arrays.asList(app));
        AdManager.refreshNativeAds();
        NativeAdsManager.setTestAds(null);
        AdManager.refreshNativeAds();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(app), AdManager.getNativeAds());
    }

    /** An ad index past the cache shows the first ad; with refresh off, resume reloads at the index. */
    @Test
    public void adIndexFallsBackToFirstAd() {
        cacheAds(site, app);
        SSAdView view = new SSAdView(Robolectric.setupActivity(Activity.class));
        view.setAdIndex(5);
        view.setRefreshGap(-5);
        view.loadAd();
        assertEquals("App", adTitle(view));
        view.setAdIndex(1);
        view.resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Site", adTitle(view));
    }
}
