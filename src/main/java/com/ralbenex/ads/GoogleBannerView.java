/*
 * Wraps a NativeExpressAdView in a frame that stays GONE until an ad arrives. Callers chain
 * setAdUnitId and addTestDevice, then loadAd builds a request from the builder's accumulated
 * state. pauseAd, resumeAd and destroyAd pass lifecycle calls on to the ad view. Every successful
 * load makes the frame visible, but the fade-in runs only on the first one.
 */
package com.ralbenex.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

class GoogleBannerView extends FrameLayout {

    private NativeExpressAdView adView;
    private AdRequest.Builder requestBuilder = new AdRequest.Builder();
    private Context context;
    /**
     * Set by the first fadeIn, so later loads show without animating again.
     */
    private boolean shown = false;

    public GoogleBannerView(Context context, int gravity) {
        super(context);
        this.context = context;
        adView = new NativeExpressAdView(context);
        // Full width and 80 dp high; the configured gravity places the ad in its frame.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = gravity;
        // The top margin comes from the ad_google_native_top_margin dimension resource.
        int margin = getResources().getDimensionPixelSize(ResourceIds.Dimen.ad_google_native_top_margin);
        layoutParams.topMargin = margin;

        adView.setLayoutParams(layoutParams);
        adView.setAdListener(new GoogleAdListener());

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(adView);
        // Hidden at first so an empty frame takes no space while a load is pending or after it
        // fails.
        setVisibility(View.GONE);
    }

    public GoogleBannerView setAdUnitId(String unitId) {
        adView.setAdUnitId(unitId);
        return this;
    }

    public GoogleBannerView addTestDevice(String deviceId) {
        requestBuilder.addTestDevice(deviceId);
        return this;
    }

    public void loadAd() {
        adView.loadAd(requestBuilder.build());
    }

    public void pauseAd() {
        adView.pause();
    }

    public void resumeAd() {
        adView.resume();
    }

    public void destroyAd() {
        adView.destroy();
    }

    private class GoogleAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            Log.d("GoogleNativeAdView", "onAdLoaded");
            GoogleBannerView.this.setVisibility(View.VISIBLE);
            fadeIn();
        }
    }

    private void fadeIn() {
        if (!shown) {
            shown = true;

            // Fades from half to full opacity over 250 ms with accelerating speed.
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);
            fadeInAnimation.setDuration(250);
            fadeInAnimation.setInterpolator(new AccelerateInterpolator());
            startAnimation(fadeInAnimation);
        }
    }
}
