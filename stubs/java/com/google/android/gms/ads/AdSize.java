// Stand-in for the Mobile Ads SDK's AdSize: a banner's width and height in dp.
package com.google.android.gms.ads;

public class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize i = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
