// Stand-in for Google Mobile Ads, which no registry serves: no network, answers no fill unless a
// test turns fill on. AdRequest is what a load asks for.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        /** Test devices only matter to the real ad server, so the stand-in keeps none. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
