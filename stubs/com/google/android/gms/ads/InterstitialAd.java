// Stand-in for Google Mobile Ads, which no registry serves: no network, answers no fill unless a
// test turns fill on. Test hook: setTestFill(true) makes later loads succeed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static volatile boolean testFill = false;

    private AdListener listener;
    private boolean loaded = false;

    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** As the real library, it takes these calls on the main thread only. */
    private static void onMainThread(String method) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(method + " must be called on the main UI thread.");
        }
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread, after this call returns, as a network load would. */
    public void loadAd(AdRequest request) {
        final boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        onMainThread("isLoaded");
        return loaded;
    }

    /** The stand-in has no full-screen ad to show: a shown ad is used up and closes at once. */
    public void show() {
        onMainThread("show");
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
