// Stand-in for Google Mobile Ads, which no registry serves: no network, answers no fill unless a
// test turns fill on. AdSize is an ad's requested width and height.
package com.google.android.gms.ads;

public class AdSize {
    public static final int FULL_WIDTH = -1;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
