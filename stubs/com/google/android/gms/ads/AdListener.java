// Stand-in for Google Mobile Ads, which no registry serves: no network, answers no fill unless a
// test turns fill on. AdListener receives an ad's load and close events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
