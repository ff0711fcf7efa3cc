/*
 * Hands one cached Facebook native ad to an AdLoadListener. If NativeAdCache is loading, loadAd
 * registers for onAdsReady and delivers the ad then; otherwise it delivers at once. release drops
 * a pending registration. setListener must be called before loadAd, because both paths call the
 * listener.
 */
package com.ralbenex.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;

import java.util.List;

class AdLoader implements NativeAdCache.AdLoadCallback {
    public static boolean debugEnabled = false;

    private Context context;
    private boolean randomPick = false;

    private AdLoadListener listener;

    public AdLoader(Context context) {
        this.context = context;
    }

    public void loadAd() {
        loadAd(false);
    }

    public void loadAd(boolean randomPick) {
        this.randomPick = randomPick;
        if (NativeAdCache.isLoading()) {
            NativeAdCache.registerCallback(this);
        } else {
            listener.onNativeAdLoaded(pickAd(randomPick));
        }
    }

    public void release() {
        NativeAdCache.unregisterCallback(this);
    }

    @Override
    public void onAdsReady() {
        listener.onNativeAdLoaded(pickAd(randomPick));
    }

    /**
     * Returns null when the cache is empty. A random pick uses floor(Math.random() * size), so 3
     * ads and 0.9 give index 2. Otherwise it uses the listener's index when it is in range and the
     * first ad when it is not, so index 5 with 4 ads gives ad 0.
     */
    private NativeAd pickAd(boolean randomPick) {
        NativeAd result = null;

        List<NativeAd> ads = NativeAdCache.getAds();

        if (ads.size() > 0) {
            if (randomPick) {
                result = ads.get((int)(Math.random() * ads.size()));
            } else {
                if (ads.size() > listener.getAdIndex()) {
                    result = ads.get(listener.getAdIndex());
                } else {
                    result = ads.get(0);
                }
            }
        }

        return result;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public interface AdLoadListener {
        void onNativeAdLoaded(NativeAd ad);
        int getAdIndex();
    }
}
