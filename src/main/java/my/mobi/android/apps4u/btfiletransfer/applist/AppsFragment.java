/*
 * Shows installed apps in a list and lets the user launch, share, back up, uninstall or inspect
 * them. onCreate gets the PackageManager, inflates the header that holds the app count and
 * registers a PackageChangeReceiver for package removals. onViewCreated then adds that header and
 * starts the first AppLoadTask, which installs an AppListAdapter when done. Because the header
 * sits at list position 0, every click and context-menu position is shifted down by one before it
 * reaches the adapter. Long-press items 1 to 9 are built in onCreateContextMenu and handled by id
 * in onContextItemSelected, while the options menu works on the adapter's selection and filters.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import app.filelist.AppEntry;
import app.filelist.AppStateStore;
import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.StorageLocator;

public class AppsFragment extends ListFragment implements AdapterFragment {


    /**
     * Set only by the first onViewCreated, so a recreated view reuses the adapter instead of
     * loading again; onDestroy cancels it if it is still running. Reloads started by the receiver
     * are separate tasks that are not tracked here.
     */
    private AppLoadTask loadTask;
    /**
     * Taken from the activity in onCreate, before any load or menu callback uses it.
     */
    private PackageManager packageManager;
    /**
     * Registered on the activity in onCreate and unregistered in onDestroy if the activity is
     * still attached.
     */
    private PackageChangeReceiver receiver;
    /**
     * Inflated in onCreate rather than onViewCreated, so the same count TextView can go to both
     * the receiver and the first load task. It joins the list only in onViewCreated, and
     * onQueryChanged and onQueryCleared hide and show it.
     */
    private View headerView;
    /**
     * True until onPrepareOptionsMenu first finds the All filter item. That item is then checked
     * once, so later menu preparations keep whichever filter the user picked.
     */
    private boolean allFilterPending;

    /**
     * Does nothing when the package has no launch intent, such as an app without a launcher
     * activity. NEW_TASK starts it outside this app's task, and any exception from starting it is
     * only logged.
     */
    private void launchApp(ApplicationInfo info) {
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(info.packageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the system's uninstall prompt through ACTION_DELETE with a package URI, for example
     * package:com.example.notes. If the user confirms, the removal arrives as
     * ACTION_PACKAGE_REMOVED, which the receiver registered in onCreate turns into a reload.
     */
    private void uninstallApp(ApplicationInfo info) {

        try {
            Uri packageUri = Uri.parse("package:" + info.packageName);
            Intent uninstallIntent =
                    new Intent(Intent.ACTION_DELETE, packageUri);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(uninstallIntent);


        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    @Override
    public void onListItemClick(@NonNull ListView l, View v, int position, long id) {
        // Null until the first AppLoadTask finishes, so clicks before then are ignored.
        AppListAdapter adapter = (AppListAdapter) getListAdapter();
        if (adapter != null) {
            // position 0 is the header view
            AppEntry entry = adapter.getItem(position - 1);
            if (entry != null) {
                launchApp(entry.info);
            }
        }
    }

    /**
     * Hides and disables the count header; onQueryCleared restores both, so calls to the two must
     * be paired or the header stays hidden.
     */
    public void onQueryChanged() {
        headerView.setVisibility(View.GONE);
        headerView.setEnabled(false);
    }

    /**
     * Handles the long-press menu built in onCreateContextMenu, matching on the numeric ids given
     * there. Every known id returns true even when the entry is missing, so the event is consumed;
     * unknown ids return false and are left to other handlers.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                item.getMenuInfo();


        AppListAdapter adapter = (AppListAdapter) getListAdapter();

        // The menu position counts the header, so position 1 is adapter item 0.
        final AppEntry appEntry = adapter.getItem(info.position - 1);
        // Every action that writes files uses the same folder: the external storage root with
        // apps_backup/ appended. For example, /storage/emulated/0 becomes
        // /storage/emulated/0/apps_backup/. The slash check keeps a root that already ends in /
        // from getting a doubled separator.
        String destDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!destDir.endsWith("/")) {
            destDir = destDir.concat("/");
        }
        destDir = destDir.concat("apps_backup/");
        switch (item.getItemId()) {

            // Id 1, Send Via Bluetooth, hands a one-entry list and the backup folder to
            // BluetoothSendTask.
            case 1:
                if (appEntry != null) {
                    ArrayList<AppEntry> appEntryList = new ArrayList<AppEntry>();
                    appEntryList.add(appEntry);
                    new BluetoothSendTask(getActivity(), appEntryList, destDir).execute();
                }
                return (true);

            // Id 3, Share APK, works like id 1 but goes through ShareIntentTask with a generic
            // application MIME type.
            case 3:
                if (appEntry != null) {
                    ArrayList<AppEntry> appEntryList = new ArrayList<AppEntry>();
                    appEntryList.add(appEntry);
                    new ShareIntentTask(getActivity(), appEntryList, destDir, "application/*").execute();
                }
                return (true);

            // Id 2 shares plain text, not a file. For an app labelled Notes with package
            // com.example.notes, the subject is "Android Application:Notes". The text is "Android
            // Application: ", a newline, "App Name:Notes ", a newline, then "Download Link:" with
            // the store URL ending in id=com.example.notes, and a final newline.
            case 2: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");
                StringBuilder builder = new StringBuilder("\n");
                if (appEntry != null) {
                    PackageItemInfo packageItemInfo = appEntry.info;
                    if (packageItemInfo != null) {
                        // loadLabel resolves the user-visible name through the PackageManager.
                        String appName = appEntry.info.loadLabel(packageManager).toString();
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Android Application:" + appName);
                        intent.putExtra(Intent.EXTRA_TEXT, "Android Application: " + builder.append("App Name:").append(appName).append(" ").append("\n")
                                .append("Download Link:")
                                .append("https://play.google.com/store/apps/details?id=")
                                .append(appEntry.info.packageName)
                                .append("\n").toString());
                        startActivity(intent);
                    }
                }
                return (true);
            }

            // Id 4, Back Up, copies just this APK into the backup folder through BackupTask, which
            // reports the outcome in a toast.
            case 4:
                if (appEntry != null) {

                    ArrayList<AppEntry> appEntryList = new ArrayList<AppEntry>();
                    appEntryList.add(appEntry);
                    new BackupTask(getActivity(), appEntryList, destDir).execute();
                }
                return (true);

            // Id 5 reuses the click path, so an app without a launch intent does nothing.
            case 5:
                if (appEntry != null) {
                    ApplicationInfo applicationInfo = appEntry.info;
                    if (applicationInfo != null) {
                        launchApp(applicationInfo);
                    }
                }
                return (true);

            // Id 6 can only arrive for non-system apps, because onCreateContextMenu adds it only
            // for them.
            case 6:
                if (appEntry != null) {
                    ApplicationInfo applicationInfo = appEntry.info;
                    if (applicationInfo != null) {
                        uninstallApp(applicationInfo);
                    }
                }
                return (true);

            // Id 7 passes the package name to PermissionsActivity in the "packageName" extra;
            // without an entry, a toast is shown instead.
            case 7: {
                if (appEntry != null && appEntry.info.packageName != null) {
                    Intent intent = new Intent(getActivity(), PermissionsActivity.class);
                    intent.putExtra("packageName", appEntry.info.packageName);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Unable To Fetch Application Settings", Toast.LENGTH_SHORT).show();
                }

            }
            return (true);

            // Id 8, labelled Move to SDcard, opens the system app-details screen for the package;
            // a failure to start it is logged, not shown to the user.
            case 8: {

                if (appEntry != null && appEntry.info.packageName != null) {
                    Intent intent = new Intent();
                    try {
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", appEntry.info.packageName, null));
                        startActivity(intent);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Unable To Fetch Application Settings", Toast.LENGTH_SHORT).show();
                }

            }
            return (true);
            // Id 9 opens the store page as a web URL. It does so only when queryIntentActivities
            // finds at least one activity to handle it, so a device with nothing able to open the
            // link gets no exception, just no action.
            case 9: {
                if (appEntry != null && appEntry.info != null) {
                    String playStoreUrl = "https://play.google.com/store/apps/details?id=" + appEntry.info.packageName;
                    Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(playStoreUrl, appEntry.info.packageName)));
                    if (packageManager.queryIntentActivities(httpIntent, 0).size() > 0) {
                        startActivity(httpIntent);
                    }
                }
            }
            return (true);
            default:
                return (false);
        }
    }


    /**
     * setHasOptionsMenu is needed for onPrepareOptionsMenu and onOptionsItemSelected to be called
     * for this fragment. The cast below requires the application class to be BtFileTransferApp.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        packageManager = getActivity().getPackageManager();

        // Inflated with no parent, so it stays detached until onViewCreated adds it as the list
        // header.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.apps_list_header, null, false);
        TextView appscount = (TextView) headerView.findViewById(R.id.appscount);


        FileTransferApp fileTransferApplication = (BtFileTransferApp) getActivity().getApplication();
        receiver = new PackageChangeReceiver(this, fileTransferApplication.getAppIconLoader(), appscount);
        //Register receiver for uninstallation
        IntentFilter filter = new IntentFilter();
        // ACTION_PACKAGE_REMOVED carries a package data URI, so the filter must declare that
        // scheme or no broadcast will match.
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_DELETE);
        filter.addDataScheme("package");

        getActivity().registerReceiver(receiver, filter);
        allFilterPending = true;
    }

    /**
     * Builds the long-press menu. The second number of each add is the id that
     * onContextItemSelected switches on, and the third sets display order.
     */
    @SuppressWarnings("RestrictedApi")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, 1, Menu.NONE, "Send Via Bluetooth");
        menu.add(Menu.NONE, 2, 1, "Share Play Store Link");
        menu.add(Menu.NONE, 3, 2, "Share APK");
        menu.add(Menu.NONE, 4, 3, "Back Up");
        menu.add(Menu.NONE, 5, 4, "Launch");

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)
                menuInfo;

        AppListAdapter adapter = (AppListAdapter) getListAdapter();
        // Shifted by one for the header, as in onContextItemSelected.
        final AppEntry appEntry = adapter.getItem(info.position - 1);
        if (appEntry != null) {
            ApplicationInfo applicationInfo = appEntry.info;
            if (applicationInfo != null) {
                // Uninstall is offered only for an app that AppEntry does not report as a system
                // app; every other item is always added.
                boolean isSystemApp = appEntry.isSystemApp(applicationInfo);
                if (!isSystemApp) {
                    menu.add(Menu.NONE, 6, 5, "Uninstall");
                }
            }
        }

        menu.add(Menu.NONE, 7, 6, "Permissions");
        menu.add(Menu.NONE, 8, 7, "Move to SDcard");

        menu.add(Menu.NONE, 9, 8, "Search In Google Play");
    }

    /**
     * Cancels the first load if it is still running, so its result never reaches a dead fragment.
     * It then unregisters the receiver, skipping that step when the fragment is already detached
     * and getActivity() returns null.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        super.onDestroy();
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Each action here works on the current AppListAdapter and does nothing before the first load
     * has set one. Ids not handled here fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_backup: {
                AppListAdapter appListAdapter = (AppListAdapter) getListAdapter();
                if (appListAdapter != null) {
                    // The cast holds only if getSelectedItems returns an ArrayList, the list type
                    // BackupTask's constructor takes.
                    ArrayList<AppEntry> selectedItems = (ArrayList<AppEntry>) appListAdapter.getSelectedItems();
                    if (selectedItems != null && selectedItems.size() > 0) {
                        // The same apps_backup folder as the context-menu backup.
                        String destDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                        if (!destDir.endsWith("/")) {
                            destDir = destDir.concat("/");
                        }
                        destDir = destDir.concat("apps_backup/");
                        new BackupTask(getActivity(), selectedItems, destDir).execute();
                    } else {
                        Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();
                    }
                }
            }
            return true;
            case R.id.action_sort_apps: {
                AppListAdapter appListAdapter = (AppListAdapter) getListAdapter();
                if (appListAdapter != null) {
                    appListAdapter.reverseOrder();
                }
            }
            return true;
            // Opens the APK browser on the external storage path only, with hidden files shown.
            case R.id.action_apk_files: {
                Intent intent = new Intent(getActivity(), ApkFilesActivity.class);
                List<String> storagePaths = new ArrayList<String>();
                FileTransferApp fileTransferApp = (BtFileTransferApp) getActivity().getApplication();
                StorageLocator storageLocator = fileTransferApp.getStorage();
                storagePaths.add(storageLocator.getExternalStoragePath());
                intent.putStringArrayListExtra("STORAGE_PATHS", (ArrayList<String>) storagePaths);
                intent.putExtra("show_hidden", true);
                startActivity(intent);
            }
            return true;
            case R.id.action_send_bluetooth: {
                AppListAdapter appListAdapter = (AppListAdapter) getListAdapter();
                if (appListAdapter != null) {
                    ArrayList<AppEntry> selectedItems = (ArrayList<AppEntry>) appListAdapter.getSelectedItems();
                    if (selectedItems != null && selectedItems.size() > 0) {
                        ShareChooserDialog shareChooserDialog = new ShareChooserDialog(getActivity(), selectedItems);
                        shareChooserDialog.buildDialog().show();
                    } else {
                        Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();
                    }
                }
            }
            return true;
            case R.id.action_select: {
                AppListAdapter appListAdapter = (AppListAdapter) getListAdapter();
                if (appListAdapter != null) {
                    // Toggles on the adapter's allSelected flag. When every app is selected it
                    // clears them and shows an empty checkbox; otherwise it selects them all.
                    // notifyDataSetChanged then redraws the rows so their check marks match.
                    if (appListAdapter.allSelected) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        appListAdapter.deselectAll();
                    } else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        appListAdapter.selectAll();
                    }
                    appListAdapter.notifyDataSetChanged();
                }
            }
            return true;
            case R.id.action_uninstall: {
                AppListAdapter appListAdapter = (AppListAdapter) getListAdapter();
                if (appListAdapter != null) {
                    List<AppEntry> selectedItems = appListAdapter.getSelectedItems();
                    if (selectedItems != null && selectedItems.size() > 0) {
                        for (AppEntry selectedEntry : selectedItems) {
                            // Starts one uninstall prompt per selected app, one after another.
                            uninstallApp(selectedEntry.info);
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Apps Selected", Toast.LENGTH_LONG).show();
                    }
                }
            }
            return true;
            // Each of the three filter items checks itself and reapplies its filter to the current
            // adapter. Clearing the other items' check marks relies on the group set checkable in
            // onPrepareOptionsMenu.
            case R.id.all: {
                item.setChecked(true);
                AppListAdapter adapter = (AppListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.restoreAll();
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
            case R.id.downloaded: {
                item.setChecked(true);
                AppListAdapter adapter = (AppListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.showUserApps();
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
            case R.id.system: {
                item.setChecked(true);
                AppListAdapter adapter = (AppListAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.showSystemApps();
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs before the menu is shown and re-reads show_all_apps each time. The filter submenu
     * appears only when that preference is on, because otherwise AppLoadTask has already left out
     * system apps.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean showAllApps = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext()).getBoolean("show_all_apps", false);
        MenuItem filter=menu.findItem(R.id.action_filter);
        if (showAllApps) {
            if (filter != null) {
                filter.setEnabled(true);
                filter.setVisible(true);
                Menu filterSubMenu = filter.getSubMenu();
                if (filterSubMenu != null) {
                    // Items in the submenu with group id Menu.NONE become exclusively checkable,
                    // so checking one clears the others.
                    filterSubMenu.setGroupCheckable(Menu.NONE, true, true);
                    MenuItem all = filterSubMenu.findItem(R.id.all);
                    if (all != null && allFilterPending) {
                        allFilterPending = false;
                        all.setChecked(true);
                    }
                }
            }
        } else {
            if (filter != null) {
                filter.setEnabled(false);
                filter.setVisible(false);
            }
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The divider height is in pixels.
        getListView().setDividerHeight(2);
        setEmptyText("No Apps Found");
        // Long presses on rows now reach onCreateContextMenu.
        registerForContextMenu(getListView());
        TextView appscount = (TextView) headerView.findViewById(R.id.appscount);
        // From here on, list positions are one higher than adapter indexes.
        getListView().addHeaderView(headerView);

        Activity activity = getActivity();
        boolean showAllApps = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).getBoolean("show_all_apps", false);
        FileTransferApp fileTransferApplication = (BtFileTransferApp) activity.getApplication();
        // Which apps load is decided by showAllApps. The AppStateStore argument is not read by
        // doInBackground. Only the first view loads: a view made again (back stack or pager) gets
        // the adapter the fragment kept, so no second load, left uncancelled, replaces it.
        if (loadTask == null) {
            loadTask = new AppLoadTask(this, showAllApps, packageManager, false, appscount, fileTransferApplication.getAppIconLoader());
            loadTask.execute(AppStateStore.ALL);
        }
    }

    /**
     * Visibility and enabled state are toggled together, mirroring onQueryChanged.
     */
    public void onQueryCleared() {
        headerView.setEnabled(true);
        headerView.setVisibility(View.VISIBLE);
    }


    /**
     * Returns null until the first load has set an adapter.
     */
    @Override
    public BaseAdapter getAdapter() {
        return (AppListAdapter) getListAdapter();
    }
}
