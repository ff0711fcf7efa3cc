/*
 * Keeps one process-wide list of Facebook native ads and refreshes it through NativeAdsManager,
 * asking for 10 ads per load. loadAds sets loading. The listener then fills the list, or clears it
 * on error, clears loading, and calls each registered AdLoadCallback once before dropping them
 * all. getAds may start a reload but returns the current list object at once, so callers that need
 * fresh ads register a callback while isLoading is true.
 */
package com.ralbenex.ads;

import android.app.Application;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.ralbenex.ads.util.AdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class NativeAdCache {
    private static Application application;
    private static List<NativeAd> cachedAds = new ArrayList<>();
    private static long lastLoadTime = 0l;
    private static long cacheDurationMs = 1000 * 60 * 30;
    private static List<AdLoadCallback> callbacks = new ArrayList<>();
    private static boolean loading = false;

    /**
     * Puts ads without social context before ads with it. Collections.sort is stable, so ads of
     * the same kind keep their load order: [social A, plain B, social C] becomes [B, A, C].
     */
    private static Comparator<NativeAd> socialComparator = new Comparator<NativeAd>() {
        @Override
        public int compare(NativeAd o1, NativeAd o2) {
            return compareSocialContext(o1, o2);
        }

        public int compareSocialContext(NativeAd ad0, NativeAd ad1) {
            String socialContext0 = ad0.getAdSocialContext();
            String socialContext1 = ad1.getAdSocialContext();

            boolean isSocial0 = AdUtils.isSocialContext(socialContext0);
            boolean isSocial1 = AdUtils.isSocialContext(socialContext1);

            return isSocial0 && !isSocial1 ? 1 : !isSocial0 && isSocial1 ? -1 : 0;
        }
    };

    public static void setApplication(Application app) {
        application = app;
    }

    public static void loadAds() {
        loading = true;
        NativeAdsManager manager = new NativeAdsManager(application, AdManager.getPlacementId(), 10);
        NativeAdsListener listener = new NativeAdsListener();
        manager.setListener(listener);
        listener.setManager(manager);
        manager.loadAds();
    }

    static List<NativeAd> getAds() {
        // Reloads when no load is running and the cache is empty, or the last good load is at
        // least 30 minutes old. Since lastLoadTime starts at 0, the first idle call reloads.
        if (!loading && (cachedAds.size() == 0 || (System.currentTimeMillis() - lastLoadTime) >= cacheDurationMs)) {
            loadAds();
        }
        return cachedAds;
    }

    static void registerCallback(AdLoadCallback callback) {
        callbacks.add(callback);
    }

    static void unregisterCallback(AdLoadCallback callback) {
        callbacks.remove(callback);
    }

    static boolean isLoading() {
        return loading;
    }

    private static class NativeAdsListener implements NativeAdsManager.Listener {
        private NativeAdsManager manager;

        @Override
        public void onAdError(AdError adError) {
            // On error the cache is emptied, so pickers get null, and registered callbacks are
            // still answered.
            cachedAds.clear();
            notifyCallbacks();
        }

        public void setManager(NativeAdsManager manager) {
            this.manager = manager;
        }

        @Override
        public void onAdsLoaded() {
            List<NativeAd> ads = collectAds(manager);
            Collections.sort(ads, socialComparator);

            // lastLoadTime changes only on success, so after an error the empty list makes the
            // next idle getAds reload.
            lastLoadTime = System.currentTimeMillis();
            cachedAds.clear();
            cachedAds.addAll(ads);

            notifyCallbacks();
        }

        /**
         * loading is cleared before the callbacks run, so a getAds call from a callback sees the
         * finished state. The list is cleared afterwards, so each registration covers one load.
         */
        private void notifyCallbacks() {
            loading = false;
            for (AdLoadCallback callback : callbacks) {
                callback.onAdsReady();
            }
            callbacks.clear();
        }
    }

    private static List<NativeAd> collectAds(NativeAdsManager manager) {
        List<NativeAd> ads = new ArrayList<>();

        // Asks once per unique ad and skips null results, so the list can end up shorter than that
        // count.
        for (int i = 0; i < manager.getUniqueNativeAdCount(); i++) {
            NativeAd ad = manager.nextNativeAd();
            if (ad != null) {
                ads.add(ad);
            }
        }
        return ads;
    }

    interface AdLoadCallback {
        void onAdsReady();
    }
}
