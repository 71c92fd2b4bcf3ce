/*
 * Stand-in for the rate dialog of the rate-me library (com.androidsx rateme, not served). It asks
 * for a star rating: a high rating opens the app's store page, a low one offers a feedback mail.
 * Every answer but the close cross stops RateMeDialogTimer from offering the dialog again.
 */
package com.androidsx.rateme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;


public class RateMeDialog extends DialogFragment {

    private static final String PACKAGE_NAME = "packageName";
    private static final String APP_NAME = "appName";
    private static final String HEADER_COLOR = "headerColor";
    private static final String BODY_COLOR = "bodyColor";
    private static final String BODY_TEXT_COLOR = "bodyTextColor";
    private static final String EMAIL = "email";
    private static final String ICON = "icon";
    private static final String SHOW_SHARE = "showShare";
    private static final String RATE_COLOR = "rateColor";
    private static final String RATE_PRESSED_COLOR = "ratePressedColor";

    private OnRatingListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final Bundle args = getArguments();
        final String appName = args.getString(APP_NAME);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        header.setBackgroundColor(args.getInt(HEADER_COLOR, Color.DKGRAY));
        if (args.getInt(ICON) != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(args.getInt(ICON));
            header.addView(icon, new LinearLayout.LayoutParams(4 * padding, 4 * padding));
        }
        TextView title = new TextView(activity);
        title.setText(appName);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(padding, 0, padding, 0);
        header.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setTextSize(18);
        header.addView(close);

        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        body.setPadding(padding, padding, padding, padding);
        body.setBackgroundColor(args.getInt(BODY_COLOR, Color.WHITE));
        int textColor = args.getInt(BODY_TEXT_COLOR, Color.BLACK);
        TextView message = new TextView(activity);
        message.setText("How would you rate " + appName + "?");
        message.setTextColor(textColor);
        body.addView(message);
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(textColor));
        body.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        if (args.getBoolean(SHOW_SHARE)) {
            Button share = new Button(activity);
            share.setText("Share");
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, webPage(args.getString(PACKAGE_NAME)));
                    startActivity(Intent.createChooser(send, null));
                    answer(activity, OnRatingListener.RatingAction.SHARED_APP, ratingBar.getRating());
                    dismiss();
                }
            });
            buttons.addView(share);
        }
        final Button rate = new Button(activity);
        rate.setText("Rate");
        rate.setTextColor(Color.WHITE);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(args.getInt(RATE_PRESSED_COLOR, Color.GRAY)));
        background.addState(new int[0], new ColorDrawable(args.getInt(RATE_COLOR, Color.DKGRAY)));
        rate.setBackground(background);
        rate.setEnabled(false);
        buttons.addView(rate);
        body.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                rate.setEnabled(rating > 0);
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rating = ratingBar.getRating();
                String email = args.getString(EMAIL);
                if (rating >= 4) {
                    openStorePage(activity, args.getString(PACKAGE_NAME));
                    answer(activity, OnRatingListener.RatingAction.HIGH_RATING_WENT_TO_GOOGLE_PLAY, rating);
                } else if (email != null) {
                    askForFeedback(activity, email, appName, rating);
                } else {
                    answer(activity, OnRatingListener.RatingAction.LOW_RATING, rating);
                }
                dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(activity, OnRatingListener.RatingAction.DISMISSED_WITH_CROSS, ratingBar.getRating());
                dismiss();
            }
        });

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header);
        root.addView(body);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    private void askForFeedback(final Context context, final String email, final String appName,
                                final float rating) {
        new AlertDialog.Builder(context)
                .setMessage("Would you tell us what to improve in " + appName + "?")
                .setPositiveButton("Send feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                        mail.putExtra(Intent.EXTRA_SUBJECT, appName + " feedback");
                        try {
                            context.startActivity(mail);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        answer(context, OnRatingListener.RatingAction.LOW_RATING_GAVE_FEEDBACK, rating);
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(context, OnRatingListener.RatingAction.LOW_RATING_REFUSED_TO_GIVE_FEEDBACK, rating);
                    }
                })
                .show();
    }

    private static String webPage(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    private static void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage(packageName))));
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }

    private void answer(Context context, OnRatingListener.RatingAction action, float rating) {
        if (action != OnRatingListener.RatingAction.DISMISSED_WITH_CROSS) {
            context.getSharedPreferences(RateMeDialogTimer.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putBoolean(RateMeDialogTimer.KEY_OPT_OUT, true).apply();
        }
        if (listener != null) {
            listener.onRating(action, rating);
        }
    }

    public static class Builder {

        private final Bundle args = new Bundle();
        private OnRatingListener listener;

        public Builder(String appPackageName, String appName) {
            args.putString(PACKAGE_NAME, appPackageName);
            args.putString(APP_NAME, appName);
        }

        public Builder setHeaderBackgroundColor(int color) {
            args.putInt(HEADER_COLOR, color);
            return this;
        }

        public Builder setBodyBackgroundColor(int color) {
            args.putInt(BODY_COLOR, color);
            return this;
        }

        public Builder setBodyTextColor(int color) {
            args.putInt(BODY_TEXT_COLOR, color);
            return this;
        }

        public Builder enableFeedbackByEmail(String email) {
            args.putString(EMAIL, email);
            return this;
        }

        public Builder showAppIcon(int resId) {
            args.putInt(ICON, resId);
            return this;
        }

        public Builder setShowShareButton(boolean show) {
            args.putBoolean(SHOW_SHARE, show);
            return this;
        }

        public Builder setOnRatingListener(OnRatingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setRateButtonBackgroundColor(int color) {
            args.putInt(RATE_COLOR, color);
            return this;
        }

        public Builder setRateButtonPressedBackgroundColor(int color) {
            args.putInt(RATE_PRESSED_COLOR, color);
            return this;
        }

        public RateMeDialog build() {
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }
}
