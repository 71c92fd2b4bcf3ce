/*
 * Stand-in for the Google Mobile Ads SDK's ad request (play-services-ads, not served). It carries
 * nothing, since no ad is ever requested.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Builds an empty request; the SDK's builder also takes keywords and a content URL.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
