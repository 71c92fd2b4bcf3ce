/*
 * Rebuilds the app list whenever a registered package broadcast arrives. Each broadcast re-reads
 * the show_all_apps preference and starts a new AppLoadTask, whose result replaces the host's
 * adapter and updates the count view. The host must still have an activity when the broadcast
 * fires, since its PackageManager comes from there.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.filelist.AppStateStore;
import app.filelist.ImageLoader;

public class PackageChangeReceiver extends BroadcastReceiver {
    private final AdapterFragment host;
    private final ImageLoader iconLoader;
    private final TextView countView;
    public PackageChangeReceiver(AdapterFragment host,ImageLoader iconLoader, TextView countView) {
        this.host = host;
        this.countView = countView;
        this.iconLoader=iconLoader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean showAllApps = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_all_apps", false);
        AppLoadTask loadTask = new AppLoadTask(host, showAllApps, host.getActivity().getPackageManager(), false, countView,iconLoader);
        loadTask.execute(AppStateStore.ALL);
    }
}
