// Stand-in for Google Mobile Ads' AdSize (the SDK is not served here): a banner's width and height in dp.
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An inline adaptive banner may be as high as maxHeight; with no ad ever served, that is its size. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    public int getHeight() {
        return height;
    }
}
