// Stand-in for the Facebook Audience Network SDK, which no registry serves: no network, answers no
// fill unless a test hands it ads. Test hook: the public constructor makes an ad from its texts and
// image URLs, for NativeAdsManager.setTestAds.
package com.facebook.ads;

import android.view.View;

public class NativeAd implements Ad {
    private final String title;
    private final String subtitle;
    private final String body;
    private final String callToAction;
    private final String socialContext;
    private final Image icon;
    private final Image coverImage;

    public NativeAd(String title, String subtitle, String body, String callToAction,
                    String socialContext, String iconUrl, String coverUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.body = body;
        this.callToAction = callToAction;
        this.socialContext = socialContext;
        this.icon = new Image(iconUrl);
        this.coverImage = new Image(coverUrl);
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdSubtitle() {
        return subtitle;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public Image getAdIcon() {
        return icon;
    }

    public Image getAdCoverImage() {
        return coverImage;
    }

    /** The stand-in opens no advertiser page, so a registered view gets no click handling. */
    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
