/*
 * Stand-in for the rating listener of the rate-me library (com.androidsx rateme, not served).
 */
package com.androidsx.rateme;

import android.os.Parcelable;

public interface OnRatingListener extends Parcelable {

    enum RatingAction {
        HIGH_RATING_WENT_TO_GOOGLE_PLAY,
        LOW_RATING_GAVE_FEEDBACK,
        LOW_RATING_REFUSED_TO_GIVE_FEEDBACK,
        LOW_RATING,
        DISMISSED_WITH_CROSS,
        SHARED_APP
    }

    void onRating(RatingAction action, float rating);
}
