package com.pridavo.light.utils;

import android.text.TextUtils;

public class BssidUtils {

    /**
     * No BSSID, "any", or the all-zero and 02:00:00:00:00:00 placeholders the framework reports
     * when it has none.
     */
    public static boolean isInvalidBssid(String bssid) {
        return TextUtils.isEmpty(bssid)
                || "any".equalsIgnoreCase(bssid)
                || "00:00:00:00:00:00".equals(bssid)
                || "02:00:00:00:00:00".equals(bssid);
    }
}
