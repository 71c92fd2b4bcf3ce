/*
 * Resolves, once at construction, the activities that accept a view intent for the file's shared
 * uri and type, and lets the caller show their labels and launch the one picked. getAppLabels and
 * getItem index the same stored list, so a position taken from the labels maps straight to its
 * ResolveInfo, which handleSelection then makes the intent's explicit target.
 */
package app.filelist;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;


import app.filebrowser.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the activities that can view a file and opens the file in the one the user picks.
 */
public class ActivityChooser {

    private final Activity activity;
    private final PackageManager packageManager;
    private final Intent intent;
    private final List<ResolveInfo> activities;

    public ActivityChooser(String path, Activity activity, PackageManager pm) {
        this.activity = activity;
        this.packageManager = pm;
        // The type comes from the file extension; an unknown extension lets any viewer answer.
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUtils.getShareUri(activity, new File(path)), FileUtils.getMimeType(path));
        // Lets whichever activity is finally started read the shared uri; without the grant the
        // viewer could not open the content.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activities = pm.queryIntentActivities(intent, 0);
    }

    /**
     * One label per matching activity, in the order getItem uses.
     */
    public List<String> getAppLabels() {
        List<String> labels = new ArrayList<>();
        for (ResolveInfo info : activities) {
            labels.add(info.loadLabel(packageManager).toString());
        }
        return labels;
    }

    public ResolveInfo getItem(int position) {
        if (position < 0 || position >= activities.size()) {
            // Out-of-range positions give null instead of throwing, including every position when
            // no activity matched.
            return null;
        }
        return activities.get(position);
    }

    public void handleSelection(ResolveInfo info) {
        // The one intent is reused, so a later call just overwrites the component; a null info
        // throws NullPointerException here.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        activity.startActivity(intent);
    }
}
