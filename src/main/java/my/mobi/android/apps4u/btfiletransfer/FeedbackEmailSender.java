/*
 * Builds an email for user feedback and opens it through the system chooser. sendFeedback uses a
 * default subject and a default body when the caller passes null for either. The default body is a
 * separator and header followed by lines for device name, Android release and app version, which
 * the private helpers gather. The address is placed in a mailto URI sent with ACTION_SENDTO. A
 * null activity, or no app able to handle the intent, ends the call without an error.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

class FeedbackEmailSender {

    private final Activity activity;

    public FeedbackEmailSender(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Upper-cases only the first character. Null or empty input gives "", and a string that
     * already starts upper-case is returned unchanged, so "samsung" becomes "Samsung".
     */
    private String capitalize(final String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        final char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reads versionName for this app's own package. The result is "" when the context is null, the
     * package manager is missing, or the lookup throws NameNotFoundException.
     */
    private static String getAppVersion(final Context context)
    {
        String appVersion = "";
        if (context != null) {
            try {
                final PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    final PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
                    if (info != null) {
                        appVersion = info.versionName;
                    }
                }
            }
            catch (final PackageManager.NameNotFoundException ex) {
                // Ignore, not a big problem.
            }
        }
        return appVersion;
    }

    private String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // The check is case-sensitive and avoids repeating the maker's name. Manufacturer "Google"
        // with model "Pixel 4" gives "Google Pixel 4", while a model that already begins with
        // "Google" is used alone.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public void sendFeedback(final String deviceEmailAddress, String subLine, String body) {
        if (this.activity == null) {
            return;
        }
        final StringBuilder nl = new StringBuilder();
        nl.append("\n\n\n\n")
          .append("------------------------------------\n\n")
                .append(this.activity.getString(R.string.feedback_email_header))
                .append("\n\n");

        nl.append("\n"+activity.getString(R.string.email_heading_android_device, getDeviceName()));
        nl.append("\n"+activity.getString(R.string.email_heading_android_version, Build.VERSION.RELEASE));
        nl.append("\n"+activity.getString(R.string.email_heading_app_version, getAppVersion(activity)));

        // The fixed app name is passed as the format argument of the subject string resource.
        String subjectLine = this.activity.getString(R.string.feedback_email_subject_line, "Bluetooth File Share");

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                deviceEmailAddress, null));


        // Null arguments fall back to the defaults built above. Those defaults are computed even
        // when the caller supplies both values.
        if(subLine==null)
            subLine = subjectLine;

        if(body==null)
            body = nl.toString();

        intent.putExtra(Intent.EXTRA_SUBJECT, subLine);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // If startActivity throws ActivityNotFoundException, the exception is discarded and the
        // method returns with nothing shown.
        try
        {
            this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.send_email)));
        } catch (final ActivityNotFoundException e)
        {
            // cannot send email for some reason
        }

    }

}
