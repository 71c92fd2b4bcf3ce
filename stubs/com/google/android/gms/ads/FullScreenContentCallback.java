/*
 * Stand-in for the Google Mobile Ads SDK's full-screen ad callback (play-services-ads, not
 * served). Nothing calls it, since no ad is ever shown.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
