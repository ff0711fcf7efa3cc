/*
 * Shows one Facebook native ad from the shared cache, or a Google express banner when no native ad
 * is delivered or AdManager's status is not 0. The constructor reads XML attributes. loadAd then
 * creates an AdLoader with this view as listener, and onNativeAdLoaded inflates the layout once
 * and binds each new ad into it. The host must pass on pause, resume and destroy: resume starts
 * the repeating RefreshTask and pause stops it.
 */
package com.ralbenex.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAd;
import com.ralbenex.ads.util.AdUtils;
import com.ralbenex.ads.util.RoundedCornerTransform;

public class SSAdView extends FrameLayout implements AdLoader.AdLoadListener {

    private final String TAG = "SSAdView";

    private Context context;
    private View adView;
    private RefreshTask refreshTask;
    private GoogleBannerView googleAdView;

    private int adIndex = 0;
    private int refreshGap = 120; // 广告刷新间隔，单位秒
    private boolean googleAdEnabled = true;
    private String googleAdUnitId;

    private AdLoader facebookAdLoader;
    private boolean resumed = false;
    private NativeAd nativeAd;

    /**
     * Loads a random cached ad, then reposts itself after refreshGap seconds (120 s gives 120000
     * ms), so it repeats until pause removes it. It does nothing until loadAd has created the
     * loader.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            if (facebookAdLoader != null) {
                facebookAdLoader.loadAd(true);
                postDelayed(refreshTask, refreshGap * 1000);
            }
        }
    }

    public SSAdView(Context context) {
        this(context, null);
    }

    public SSAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.Styleable.SSAdView, 0, 0);

        googleAdUnitId = a.getString(ResourceIds.Styleable.SSAdView_google_unit_id);
        adIndex = a.getInt(ResourceIds.Styleable.SSAdView_ad_index, adIndex);
        refreshGap = a.getInt(ResourceIds.Styleable.SSAdView_refresh_gap, refreshGap);
        googleAdEnabled = a.getBoolean(ResourceIds.Styleable.SSAdView_google_ad_enable, googleAdEnabled);

        a.recycle();

        setRefreshGap(refreshGap);

        googleAdUnitId = (googleAdUnitId == null) ? "" : googleAdUnitId;
    }

    /**
     * Only non-random picks use this index; an index at or past the cached ad count falls back to
     * the first ad.
     */
    public void setAdIndex(int index) {
        adIndex = index;
    }

    public void setGoogleAdUnitId(String unitId) {
        googleAdUnitId = unitId;
    }

    /**
     * Keeps the gap between 0 and 120 seconds, so 300 becomes 120 and -5 becomes 0. A gap of 0
     * turns periodic refresh off.
     */
    public void setRefreshGap(int seconds) {
        refreshGap = seconds < 0 ? 0 : seconds;
        refreshGap = (refreshGap > 120) ? 120 : refreshGap;
    }

    /**
     * If the view is already resumed, the first refresh waits a full gap, because this call has
     * just loaded an ad. Otherwise the next resume posts the task with no delay.
     */
    public void loadAd() {
        if (AdManager.getStatus() == 0) {
            facebookAdLoader = new AdLoader(context);
            facebookAdLoader.setListener(this);
            facebookAdLoader.loadAd();
            if (isRefreshEnabled()) {
                refreshTask = new RefreshTask();
                if (resumed) {
                    scheduleRefresh(false);
                }
            }
        } else if (googleAdEnabled) {
            loadGoogleAd();
        }
    }

    public void pause() {
        resumed = false;
        if (googleAdView != null) {
            googleAdView.pauseAd();
        }
        removeCallbacks(refreshTask);
    }

    private boolean isRefreshEnabled() {
        return refreshGap != 0;
    }

    public void resume() {
        resumed = true;
        if (googleAdView != null) {
            googleAdView.resumeAd();
        }
        scheduleRefresh(true);
    }

    /**
     * With refresh on, any pending run is removed before posting, so only one copy of the task is
     * queued. With refresh off, a single non-random load is done instead.
     */
    private void scheduleRefresh(boolean immediately) {
        if (isRefreshEnabled()) {
            if (refreshTask != null) {
                removeCallbacks(refreshTask);
                postDelayed(refreshTask, immediately ? 0 : (refreshGap * 1000));
            }
        } else {
            if (facebookAdLoader != null) {
                facebookAdLoader.loadAd();
            }
        }
    }

    /**
     * Unregisters the loader so that a cache load finishing later does not call back into this
     * view.
     */
    public void destroy() {
        if (googleAdView != null) {
            googleAdView.destroyAd();
        }
        if (facebookAdLoader != null) {
            facebookAdLoader.release();
        }
    }

    /**
     * Runs only when both this view's attribute and AdManager allow Google ads. The banner is
     * built once; later calls while it exists change nothing.
     */
    private void loadGoogleAd() {
        if (googleAdEnabled && AdManager.isGoogleEnabled()) {
            if (googleAdView == null) {
                BannerConfig config = AdManager.getBannerConfig();
                googleAdView = new GoogleBannerView(context, config.gravity);
                googleAdView.setAdUnitId(googleAdUnitId)
                        .addTestDevice(AdManager.getTestDeviceId())
                        .loadAd();
                addView(googleAdView);
            }
        }
    }


    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        if (ad == null) {
            loadGoogleAd();
        } else {
            // The view is freed from the ad it showed before.
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }
            nativeAd = ad;
            // A native ad replaces the Google banner, so only one kind of ad is shown.
            if (googleAdView != null) {
                googleAdView.destroyAd();
                removeView(googleAdView);
                googleAdView = null;
            }

            // The layout is inflated only into an empty view, and later ads reuse it. Inflating
            // with attachToRoot true returns this view itself, so adView is the whole SSAdView and
            // is what gets registered for clicks.
            if (getChildCount() == 0) {
                int layout = (AdManager.getAdLayoutId() == 0) ?
                        ResourceIds.Layout.view_facebook_banner_ad :
                        AdManager.getAdLayoutId();
                adView = LayoutInflater.from(context).inflate(layout, this, true);
            }
            bindAdView(nativeAd);
        }
    }

    @Override
    public int getAdIndex() {
        return adIndex;
    }

    /**
     * The layout must contain every id looked up here. Any exception, such as one from a missing
     * view, is caught and ignored, which leaves the binding partly done.
     */
    public void bindAdView(Ad ad) {
        try {
            if (ad != null) {
                if (ad instanceof NativeAd) {
                    NativeAd nativeAd = (NativeAd) ad;

                    ImageView icon = (ImageView) findViewById(ResourceIds.Id.icon);
                    TextView name = (TextView) findViewById(ResourceIds.Id.name);
                    TextView intro = (TextView) findViewById(ResourceIds.Id.intro);
                    TextView download = (TextView) findViewById(ResourceIds.Id.download);
                    View googlePlayLine = findViewById(ResourceIds.Id.google_play_line);
                    View textPlaceholder = findViewById(ResourceIds.Id.text_placeholder);

                    String titleText = nativeAd.getAdTitle();
                    String subText = nativeAd.getAdSubtitle();
                    String bodyText = nativeAd.getAdBody();
                    NativeAd.Image iconImg = nativeAd.getAdIcon();
                    String downloadText = nativeAd.getAdCallToAction();
                    String socialContext = nativeAd.getAdSocialContext();

                    download.setText(downloadText);

                    // Ads with social context get a single-line intro and show the placeholder
                    // instead of the Google Play line.
                    if (AdUtils.isSocialContext(socialContext)) {
                        intro.setSingleLine(true);
                        googlePlayLine.setVisibility(View.GONE);
                        textPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        intro.setSingleLine(false);
                        googlePlayLine.setVisibility(View.VISIBLE);
                        textPlaceholder.setVisibility(View.GONE);
                    }

                    Glide.with(getContext())
                            .load(iconImg.getUrl())
                            .bitmapTransform(new Transformation[]{new RoundedCornerTransform(getContext(), 10, 0)})
                            .placeholder(android.R.color.white)
                            .into(icon);

                    name.setText(titleText);

                    // The body text is preferred; the subtitle is shown only when the body is null
                    // or empty.
                    if (TextUtils.isEmpty(bodyText)) {
                        intro.setText(subText);
                    } else {
                        intro.setText(bodyText);
                    }

                    // Unregister first so the ad is not still bound to a view it showed in before.
                    nativeAd.unregisterView();
                    nativeAd.registerViewForInteraction(adView);
                }
            }
        } catch(Exception e) {
        }
    }
}
