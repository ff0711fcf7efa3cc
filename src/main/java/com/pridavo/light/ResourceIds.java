/*
 * Mirrors ids from the generated R.id class as plain int constants in two nested holders, ViewIds
 * and id, so a caller can name a view through ResourceIds instead of through R. Nothing here
 * computes anything: each field is assigned from the R.id field of the same name, so a lookup by
 * either name finds the same view. Each field also needs that id to exist in the resources.
 * Removing or renaming an id there means removing or renaming the matching field here, or this
 * file stops compiling.
 */
package com.pridavo.light;

/**
 * The view ids the Kotlin screens and adapters look up, each equal to its generated R.id value.
 */
public final class ResourceIds {

    /**
     * Holds most of the view ids, listed alphabetically by field name. It declares no constructor
     * and only static fields, so it serves purely as a namespace, e.g. ResourceIds.ViewIds.ssid.
     */
    public static final class ViewIds {
        public static final int activeWifiLayout = R.id.activeWifiLayout;
        public static final int border = R.id.border;
        public static final int cacheImageHolder = R.id.cacheImageHolder;
        public static final int closeBtn = R.id.closeBtn;
        public static final int closeWrapper = R.id.closeWrapper;
        public static final int cover = R.id.cover;
        public static final int currentAction = R.id.currentAction;
        public static final int deviceCount = R.id.deviceCount;
        public static final int deviceListView = R.id.deviceListView;
        public static final int dialWrapper = R.id.dialWrapper;
        public static final int download = R.id.download;
        public static final int downloadRangeWrapper = R.id.downloadRangeWrapper;
        public static final int downloadSpeed = R.id.downloadSpeed;
        public static final int drawerLayout = R.id.drawerLayout;
        public static final int hotIcon = R.id.hotIcon;
        public static final int icon = R.id.icon;
        public static final int intro = R.id.intro;
        public static final int ip = R.id.ip;
        public static final int itemEmptyTitle = R.id.itemEmptyTitle;
        public static final int levelIcon = R.id.levelIcon;
        public static final int listView = R.id.listView;
        public static final int mac = R.id.mac;
        public static final int mainToolbar = R.id.mainToolbar;
        public static final int meta = R.id.meta;
        public static final int name = R.id.name;
        public static final int nameEditText = R.id.nameEditText;
        public static final int nameTextShow = R.id.nameTextShow;
        public static final int navView = R.id.navView;
        public static final int netError = R.id.netError;
        public static final int openHotspot = R.id.openHotspot;
        public static final int openWrapper = R.id.openWrapper;
        public static final int passwordSwitch = R.id.passwordSwitch;
        public static final int passwordSwitchWrapper = R.id.passwordSwitchWrapper;
        public static final int passwordWrapper = R.id.passwordWrapper;
        public static final int pingDialView = R.id.pingDialView;
        public static final int pingSpeed = R.id.pingSpeed;
        public static final int pwdEditText = R.id.pwdEditText;
        public static final int pwdTextShow = R.id.pwdTextShow;
        public static final int showPwdCheckBox = R.id.showPwdCheckBox;
        /**
         * The site_ fields are ids of their own, separate from cover, download, icon, intro and
         * title above. Each keeps the underscore spelling because the field name matches its R.id
         * name exactly.
         */
        public static final int site_cover = R.id.site_cover;
        public static final int site_download = R.id.site_download;
        public static final int site_icon = R.id.site_icon;
        public static final int site_intro = R.id.site_intro;
        public static final int site_title = R.id.site_title;
        public static final int slidingLayout = R.id.slidingLayout;
        public static final int speedCurve = R.id.speedCurve;
        public static final int speedDialView = R.id.speedDialView;
        public static final int speedFinishView = R.id.speedFinishView;
        public static final int ssid = R.id.ssid;
        public static final int status = R.id.status;
        public static final int tabLayout = R.id.tabLayout;
        public static final int title = R.id.title;
        public static final int trendText = R.id.trendText;
        public static final int typeIcon = R.id.typeIcon;
        public static final int value = R.id.value;
        public static final int viewPager = R.id.viewPager;
        public static final int waveView = R.id.waveView;
        /**
         * waveView1 is a distinct id from waveView, so the two name different views and cannot be
         * swapped for each other.
         */
        public static final int waveView1 = R.id.waveView1;
        public static final int wifiOffView = R.id.wifiOffView;
        public static final int wifiPageToggleBtn = R.id.wifiPageToggleBtn;
    }

    /**
     * The ids DiscoverFragment reads.
     */
    public static final class id {
        /**
         * Also alphabetical, and named so that ResourceIds.id.toolbar reads like R.id.toolbar. The
         * toolbar here and mainToolbar in ViewIds are different ids.
         */
        public static final int dailyPicture = R.id.dailyPicture;
        public static final int dailyPictureTitle = R.id.dailyPictureTitle;
        public static final int dailyWrapper = R.id.dailyWrapper;
        public static final int moreApps = R.id.moreApps;
        public static final int moreNews = R.id.moreNews;
        public static final int newsListView = R.id.newsListView;
        public static final int niceAppGridView = R.id.niceAppGridView;
        public static final int refreshTrend = R.id.refreshTrend;
        public static final int scrollView = R.id.scrollView;
        public static final int settings = R.id.settings;
        public static final int toolbar = R.id.toolbar;
        public static final int toolbarShadow = R.id.toolbarShadow;
        public static final int trendRefreshIcon = R.id.trendRefreshIcon;
        public static final int trendingGridView = R.id.trendingGridView;
    }
}
