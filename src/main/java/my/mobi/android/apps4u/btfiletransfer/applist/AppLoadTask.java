/*
 * Loads a list of apps on a background thread. Back on the main thread, it puts the list into a
 * fresh AppListAdapter on the host fragment and shows its size in the count view. The showAllApps
 * flag picks the query: apps with a launcher activity, system ones included, or every installed
 * app without the system flag. A failure in either query gives an empty list rather than an error.
 * AppsFragment starts it for the first view, and PackageChangeReceiver starts a new one on each
 * package broadcast.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.filelist.AppEntry;
import app.filelist.AppStateStore;
import app.filelist.ImageLoader;

@SuppressLint("StaticFieldLeak")
class AppLoadTask extends AsyncTask<AppStateStore, Void, List<ApplicationInfo>> {

    /**
     * Passed on to the AppListAdapter as its initial order; both callers in this package pass
     * false.
     */
    private final boolean descending;
    private final PackageManager packageManager;
    private final AdapterFragment host;
    /**
     * Held weakly so a task that finishes late does not keep the header view alive; it may already
     * be cleared when onPostExecute runs.
     */
    private final WeakReference<TextView> viewRef;

    private final boolean showAllApps;
    private final ImageLoader iconLoader;

    AppLoadTask(AdapterFragment host,
                boolean showAllApps, PackageManager packageManager, boolean descending,
                TextView countView, ImageLoader iconLoader) {
        this.host = host;
        this.packageManager = packageManager;
        this.descending = descending;
        this.showAllApps = showAllApps;
        viewRef = new WeakReference<TextView>(countView);
        this.iconLoader = iconLoader;
    }


    /**
     * An app with several launcher activities comes back once per activity. The set keeps an
     * ApplicationInfo only when its AppEntry is not already present, as judged by AppEntry's
     * equals and hashCode. System apps that have a launcher icon are included.
     */
    private List<ApplicationInfo> queryLauncherApps() {
        List<ApplicationInfo> packages = new ArrayList<>();
        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);

        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launcherApps = packageManager.queryIntentActivities(mainIntent, 0);
        HashSet<AppEntry> seenApps = new HashSet<AppEntry>();

        for (ResolveInfo resolveInfo : launcherApps) {
            if (seenApps.add(new AppEntry(resolveInfo.activityInfo.applicationInfo, AppStateStore.ALL))) {
                ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
                if (applicationInfo.packageName != null) {
                    packages.add(applicationInfo);
                }
            }
        }
        return packages;
    }


    /**
     * Drops every app with the FLAG_SYSTEM bit set, so system apps never appear here, even those
     * with a launcher icon.
     */
    private List<ApplicationInfo> queryInstalledApps() {
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        List<ApplicationInfo> modifiablePackages = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo applicationInfo : packages) {
            if (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) && applicationInfo.packageName != null) {
                modifiablePackages.add(applicationInfo);
            }
        }
        return modifiablePackages;
    }

    @Override
    protected List<ApplicationInfo> doInBackground(AppStateStore... params) {
        List<ApplicationInfo> packages;
        if (showAllApps) {
            try {
                packages = queryLauncherApps();
            } catch (Exception ex) {
                packages = new ArrayList<ApplicationInfo>();
            }
        } else {
            try {
                packages = queryInstalledApps();
            } catch (Exception ex) {
                packages = new ArrayList<ApplicationInfo>();

            }
        }
        return packages;
    }

    @Override
    protected void onPostExecute(List<ApplicationInfo> applicationInfoList) {
        Activity activity = host.getActivity();
        // Skips the update once the fragment has lost its activity, since the new adapter needs a
        // live context.
        if (isCancelled() || activity == null) {
            return;
        }
        TextView appCount = viewRef.get();
        if (appCount != null) {
            appCount.setText("Apps Count : " + applicationInfoList.size());
        }
        // Each run replaces the host's current adapter with a new one, so selection and order held
        // by the old adapter are lost. The cast means the host must be an AppsFragment.
        AppListAdapter adapter = new AppListAdapter(host.getActivity(), packageManager, applicationInfoList, AppStateStore.ALL, descending, iconLoader);
        ((AppsFragment) host).setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
