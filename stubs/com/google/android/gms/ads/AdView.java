/*
 * Stand-in for the Google Mobile Ads SDK's banner (play-services-ads, not served): an empty view.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
