/*
 * Stand-in for the Google Mobile Ads SDK's interstitial ad (play-services-ads, not served). Loading
 * fails at once, so no interstitial ad ever exists.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        // Always fails synchronously, never calling onAdLoaded, whereas the SDK loads
        // asynchronously.
        callback.onAdFailedToLoad(new LoadAdError(3, "Ads are not served in this build", "stand-in"));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
