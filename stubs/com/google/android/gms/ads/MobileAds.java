// Stand-in for Google Mobile Ads, which no registry serves: no network, answers no fill unless a
// test turns fill on.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    /** The stand-in contacts no ad server, so there is nothing to set up. */
    public static void initialize(Context context, String applicationId) {
    }
}
