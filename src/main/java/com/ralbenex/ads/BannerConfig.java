/*
 * Holds the layout gravity SSAdView uses when it builds a Google banner.
 */
package com.ralbenex.ads;

import android.view.Gravity;

public class BannerConfig {
    // 调整Google native banner样式的配置，可以BannerConfig的实例设置到AdManager，用其默认配置如下：
    public int gravity = Gravity.BOTTOM;
}
