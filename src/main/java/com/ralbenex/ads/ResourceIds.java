/*
 * Integer resource ids the ad views look up. Id values feed findViewById in SSAdView.bindAdView,
 * Dimen gives the Google banner margin, Layout gives the default native layout, and Styleable
 * arrays are used to read view attributes. The values must match the resources packaged with the
 * app, because nothing here checks them.
 */
package com.ralbenex.ads;

public final class ResourceIds {
    public static final class Id {
        public static final int adjust_height = 0x7f100034;
        public static final int adjust_width = 0x7f100035;
        public static final int auto = 0x7f100046;
        public static final int dark = 0x7f100047;
        public static final int download = 0x7f100103;
        public static final int google_play_line = 0x7f100158;
        public static final int icon = 0x7f10005c;
        public static final int icon_only = 0x7f100043;
        public static final int intro = 0x7f100102;
        public static final int item_ad_list = 0x7f100156;
        public static final int light = 0x7f100048;
        public static final int name = 0x7f10009d;
        public static final int none = 0x7f100014;
        public static final int ratingBar = 0x7f1000a1;
        public static final int standard = 0x7f100044;
        public static final int text_placeholder = 0x7f100157;
        public static final int wide = 0x7f100045;
    }

    public static final class Styleable {
        /**
         * Each AdsAttrs_* index is a position in the AdsAttrs array below.
         */
        public static final int AdsAttrs_adSize = 0x00000000;
        public static final int AdsAttrs_adSizes = 0x00000001;
        public static final int AdsAttrs_adUnitId = 0x00000002;

        // <SSAdView>
        public static final int SSAdView_google_unit_id = 0;
        /**
         * Each SSAdView_* constant is a position in the SSAdView array and is passed to TypedArray
         * getters, so refresh_gap reads the attribute at array position 1. Reordering the array
         * without changing these indices would read the wrong attributes.
         */
        public static final int SSAdView_ad_index = 2;
        public static final int SSAdView_refresh_gap = 1;
        public static final int SSAdView_google_ad_enable = 3;
        public static final int[] SSAdView = {0x7f010164, 0x7f010165, 0x7f010166, 0x7f010167};
        // </SSAdView>

        public static final int LoadingImageView_circleCrop = 2;
        /**
         * LoadingImageView_* and SignInButton_* index their arrays below in the same way.
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {0x7f01003d, 0x7f01003e, 0x7f01003f};
        public static final int[] LoadingImageView = {0x7f01010f, 0x7f010110, 0x7f010111};
        public static final int[] SignInButton = {0x7f01017c, 0x7f01017d, 0x7f01017e};
    }

    public static final class Dimen {
        public static final int ad_google_native_text_top_margin = 0x7f0b0057;
        public static final int ad_google_native_top_margin = 0x7f0b0058;
        public static final int ad_icon_size = 0x7f0b0059;
    }

    public static final class Layout {
        public static final int view_facebook_banner_ad = 0x7f040083;
    }
}
