/*
 * Stand-in for the Google Mobile Ads SDK's banner size (play-services-ads, not served). It only
 * holds the width asked for, in density-independent pixels.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /**
     * Ignores the context and sets no height; the SDK derives the height from the device.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
