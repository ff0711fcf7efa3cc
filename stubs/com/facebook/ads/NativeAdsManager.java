// Stand-in for the Facebook Audience Network SDK, which no registry serves: no network, answers no
// fill unless a test hands it ads. Test hook: setTestAds(ads) makes later loads fill with them.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAdsManager {
    private static volatile List<NativeAd> testAds = Collections.emptyList();

    private final int count;
    private Listener listener;
    private List<NativeAd> ads = Collections.emptyList();
    private int next = 0;

    /** Ads that later loadAds calls fill with (up to each manager's count); empty means no fill. */
    public static void setTestAds(List<NativeAd> ads) {
        testAds = (ads == null) ? Collections.<NativeAd>emptyList() : new ArrayList<>(ads);
    }

    public NativeAdsManager(Context context, String placementId, int count) {
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread, after this call returns, as a network load would. */
    public void loadAds() {
        List<NativeAd> given = testAds;
        final List<NativeAd> filled = new ArrayList<>(given.subList(0, Math.min(count, given.size())));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ads = filled;
                next = 0;
                if (listener == null) {
                    return;
                }
                if (ads.isEmpty()) {
                    listener.onAdError(AdError.NO_FILL);
                } else {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /** The loaded ads in turn, starting over after the last; null when none loaded. */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next);
        next = (next + 1) % ads.size();
        return ad;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
