/*
 * Stand-in for the start counter of the rate-me library (com.androidsx rateme, not served). It
 * counts app starts and tells when the rate dialog is due.
 */
package com.androidsx.rateme;

import android.content.Context;
import android.content.SharedPreferences;

public class RateMeDialogTimer {

    /** Preferences file and key shared with RateMeDialog. */
    public static final String PREFERENCES = "rate_me";
    public static final String KEY_OPT_OUT = "opt_out";

    private static final String KEY_FIRST_START = "first_start";
    private static final String KEY_START_COUNT = "start_count";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private RateMeDialogTimer() {
    }

    /** Records the time of the first start once and counts every start. */
    public static void onStart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains(KEY_FIRST_START)) {
            editor.putLong(KEY_FIRST_START, System.currentTimeMillis());
        }
        editor.putInt(KEY_START_COUNT, preferences.getInt(KEY_START_COUNT, 0) + 1);
        editor.apply();
    }

    /**
     * True once at least installDays whole days have passed since the first start and the app was
     * started at least launchTimes times, unless the user has already answered the dialog.
     */
    public static boolean shouldShowRateDialog(Context context, int installDays, int launchTimes) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        long days = (now - preferences.getLong(KEY_FIRST_START, now)) / DAY_MILLIS;
        return days >= installDays && preferences.getInt(KEY_START_COUNT, 0) >= launchTimes;
    }
}
