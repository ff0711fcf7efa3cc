/*
 * Holds the ad package's settings in static fields, which NativeAdCache, SSAdView and
 * GoogleBannerView read. Each builder setter writes its static field at once. build only
 * initializes MobileAds and sets googleEnabled when a Google app id was given, then makes a new
 * instance. Call start after the builder: it passes the stored Application to NativeAdCache and
 * starts the first load, which reads the placement id.
 */
package com.ralbenex.ads;

import android.app.Application;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

public final class AdManager {
    private static AdManager instance;
    private static String placementId;
    private static Application application;
    private static String googleAppId;

    /**
     * Status 0 lets start load native ads and sends SSAdView down the native path; any other value
     * makes SSAdView go straight to the Google banner.
     */
    private static int status = 0;
    private static int adStyle = 1;
    private static boolean googleEnabled = false;
    private static String adLabel = "";
    private static String testDeviceId = "";

    private static int adLayoutId = 0;
    private static BannerConfig bannerConfig = new BannerConfig();

    public static class AdManagerBuilder {

        public AdManagerBuilder(Application application) {
            AdManager.application = application;
        }

        public AdManagerBuilder setPlacementId(String id) {
            placementId = id;
            return this;
        }

        public AdManagerBuilder setAdStyle(int adStyle) {
            AdManager.adStyle = adStyle;
            return this;
        }

        public AdManagerBuilder setGoogleAppId(String appId) {
            AdManager.googleAppId = appId;
            return this;
        }

        public AdManagerBuilder setTestDeviceId(String deviceId) {
            AdManager.testDeviceId = deviceId;
            return this;
        }

        public AdManagerBuilder setAdLayout(int adLayoutId, BannerConfig config) {
            AdManager.adLayoutId = adLayoutId;
            AdManager.bannerConfig = config;
            return this;
        }

        public AdManager build() {
            // isEmpty is also true for null, so without an app id googleEnabled stays false and
            // SSAdView never builds a Google banner.
            if (!TextUtils.isEmpty(googleAppId)) {
                googleEnabled = true;
                MobileAds.initialize(application, googleAppId);
            }
            AdManager.instance = new AdManager();
            return instance;
        }
    }

    public static void start() {
        if (status == 0) {
            NativeAdCache.setApplication(application);
            NativeAdCache.loadAds();
        }
    }

    public static void refreshNativeAds() {
        NativeAdCache.getAds(); // trigger cached ads refreshing
    }

    public static List<NativeAd> getNativeAds() {
        return NativeAdCache.getAds();
    }

    public static boolean isGoogleEnabled() {
        return googleEnabled;
    }

    public static String getTestDeviceId() {
        return testDeviceId;
    }

    /**
     * A value of 0 tells SSAdView to inflate its default native layout.
     */
    public static int getAdLayoutId() {
        return adLayoutId;
    }

    public static BannerConfig getBannerConfig() {
        return bannerConfig;
    }

    public static int getStatus() {
        return status;
    }

    public static String getPlacementId() {
        return placementId;
    }
}
