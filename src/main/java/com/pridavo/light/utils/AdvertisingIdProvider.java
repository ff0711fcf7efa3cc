package com.pridavo.light.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The advertising id from Google Play services. Where Play services can't answer, the exception
 * goes to the caller, whose fallback id then applies.
 */
public class AdvertisingIdProvider {

    /**
     * Blocks while Play services answers, so it must not run on the main thread.
     */
    public static String getAdvertisingId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
