/*
 * Checks the Apps screen against a package manager shadow. setUp installs two user apps and one
 * system app. Each test then builds the screen and inspects the fragment's AppEntry items, the
 * drawn rows, the options and context menus and the intents started. Two index schemes are in
 * play: the fragment adapter holds only apps, while the ListView adapter and the context menu
 * positions count a header at 0. So notes is item 1 of listed() but row and position 2.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.appList;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.apps;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.contextItem;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.installApp;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.settle;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.ListFragment;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.filelist.AppEntry;
import my.mobi.android.apps4u.btfiletransfer.applist.AppsListActivity;
import my.mobi.android.apps4u.btfiletransfer.applist.PermissionsActivity;

/** Issue 7: the Apps screen lists the installed apps and launches, removes, shows and explains them. */
@RunWith(RobolectricTestRunner.class)
public class AppsListTest {

    /**
     * The app under test is itself installed, so it always shows up among the user apps.
     */
    private static final String SELF = "my.mobi.android.apps4u.btfiletransfer";
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.grantStorage();
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The third argument carries application flags. Camera's FLAG_SYSTEM keeps it out of the
        // default user-only list. Notes requests four permissions, which the permissions test
        // groups.
        installApp("com.example.notes", "Notes", 0, "base.apk", "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.INTERNET", "x.SYNC");
        installApp("com.example.zebra", "Zebra", 0, "base.apk");
        installApp("com.android.camera", "Camera", ApplicationInfo.FLAG_SYSTEM, "base.apk");
    }

    /**
     * The fragment adapter holds no header row, so index 0 here is the first app.
     */
    private static List<String> listed(ListFragment apps) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps.getListAdapter().getCount(); i++) {
            names.add(((AppEntry) apps.getListAdapter().getItem(i)).info.packageName);
        }
        return names;
    }

    /** The options menu as the action bar builds and prepares it. */
    private static Menu menu(AppsListActivity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static Bitmap icon(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap();
    }

    /** Row i of the list (row 0 is the header), drawn. */
    private static View row(ListFragment apps, int i) {
        // Reads the ListView's adapter rather than the fragment's, so index 0 is the header and
        // index 2 is the second app.
        return apps.getListView().getAdapter().getView(i, null, apps.getListView());
    }

    @Test
    public void listShowsTheUserAppsWithCountLabelAndIconThenSortsAndSearches() {
        AppsListActivity activity = apps();
        ListFragment apps = appList(activity);
        // Camera is missing because it is flagged as a system app; the count label counts the same
        // three apps.
        assertEquals(Arrays.asList(SELF, "com.example.notes", "com.example.zebra"), listed(apps));
        TextView count = activity.findViewById(R.id.appscount);
        assertEquals("Apps Count : 3", count.getText().toString());
        View notes = row(apps, 2);
        assertEquals("Notes", ((TextView) notes.findViewById(R.id.appname)).getText().toString());
        assertEquals("Downloaded", ((TextView) notes.findViewById(R.id.apptype)).getText().toString());
        // The placeholder is decoded anew for each row drawn; the app's icon, once loaded, is the one cached bitmap.
        waitFor(() -> icon(row(apps, 2)) == icon(row(apps, 2)));
        // The kind filter is hidden while only user apps are listed; with show_all_apps on, it
        // becomes visible.
        assertFalse(menu(activity).findItem(R.id.action_filter).isVisible());

        // The sort action reverses the order: zebra, notes, then the app itself.
        shadowOf(activity).clickMenuItem(R.id.action_sort_apps);
        assertEquals(Arrays.asList("com.example.zebra", "com.example.notes", SELF), listed(apps));

        SearchView search = activity.findViewById(R.id.search_view);
        // A query narrows the list asynchronously and hides the count label. Clearing it restores
        // all three rows and the label at once, with no waiting.
        search.setQuery("z", false);
        waitFor(() -> apps.getListAdapter().getCount() == 1);
        assertEquals("com.example.zebra", listed(apps).get(0));
        assertEquals(View.GONE, count.getVisibility());
        search.setQuery("", false);
        assertEquals(3, apps.getListAdapter().getCount());
        assertEquals(View.VISIBLE, count.getVisibility());
    }

    @Test
    public void searchStillFiltersOnceTheScreenIsRecreated() {
        // recreate() rebuilds the activity before the search is used, so this passes only if the
        // new SearchView still reaches the list fragment.
        AppsListActivity activity = Robolectric.buildActivity(AppsListActivity.class).setup().recreate().get();
        ListFragment apps = appList(activity);
        waitFor(() -> apps.getListAdapter() != null);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("z", false);
        waitFor(() -> apps.getListAdapter().getCount() == 1);
    }

    @Test
    public void aSearchedListKeepsItsRowsWhenTheListViewIsMadeAgain() {
        AppsListActivity activity = apps();
        ListFragment apps = appList(activity);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("z", false);
        waitFor(() -> apps.getListAdapter().getCount() == 1);
        // Detaching and attaching the fragment rebuilds its list view. The filtered rows and the
        // hidden count must both survive that, and settle lets pending work finish first.
        activity.getSupportFragmentManager().beginTransaction().detach(apps).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(apps).commitNow();
        settle();
        assertEquals(Arrays.asList("com.example.zebra"), listed(apps));
        assertEquals(View.GONE, activity.findViewById(R.id.appscount).getVisibility());
    }

    @Test
    public void withShowAllAppsTheLauncherAppsAreListedAndFilteredByKind() {
        // The preference must be written before the activity is built, since the list reads it
        // when it loads; four rows means the system camera is now included.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_all_apps", true).commit();
        AppsListActivity activity = apps();
        ListFragment apps = appList(activity);
        assertEquals(4, apps.getListAdapter().getCount());
        assertTrue(menu(activity).findItem(R.id.action_filter).isVisible());
        // Item 6 is offered at position 3 but not at position 2, so the context menu depends on
        // which app the row holds.
        for (int position = 2; position < 4; position++) {
            ContextMenuBuilder rowMenu = new ContextMenuBuilder(activity);
            apps.onCreateContextMenu(rowMenu, apps.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
            assertEquals(position == 3, rowMenu.findItem(6) != null);
        }

        // Row 1 is the first app after the header; under the system filter it is camera, labelled
        // System.
        shadowOf(activity).clickMenuItem(R.id.system);
        assertEquals(Arrays.asList("com.android.camera"), listed(apps));
        assertEquals("System", ((TextView) row(apps, 1).findViewById(R.id.apptype)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.downloaded);
        assertEquals(Arrays.asList(SELF, "com.example.notes", "com.example.zebra"), listed(apps));
        shadowOf(activity).clickMenuItem(R.id.all);
        assertEquals(4, apps.getListAdapter().getCount());
    }

    @Test
    public void tapAndLaunchStartTheAppsLauncherActivity() {
        AppsListActivity activity = apps();
        ListFragment apps = appList(activity);

        // A tap at position 2 starts notes' launcher activity, with NEW_TASK set because it runs
        // in another app's task.
        apps.getListView().performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Context item 5 at position 3 launches zebra, the third app in the default order.
        apps.onContextItemSelected(contextItem(5, 3));
        assertEquals("com.example.zebra", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void uninstallDetailsAndStorePageThenARemovedAppLeavesTheList() {
        AppsListActivity activity = apps();
        ListFragment apps = appList(activity);

        // Item 6 asks the system to remove the row's package through a package: Uri.
        apps.onContextItemSelected(contextItem(6, 2));
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.notes"), delete.getData());
        // Select marks all three apps, so uninstall starts one delete intent each. The order is
        // not asserted, so the packages are sorted.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_uninstall);
        List<String> deleted = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            deleted.add(shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
        }
        deleted.sort(null);
        assertEquals(Arrays.asList("com.example.notes", "com.example.zebra", SELF), deleted);

        // Item 8 opens the system details screen for the row's package.
        apps.onContextItemSelected(contextItem(8, 2));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());

        // Item 9 starts nothing while no activity handles https VIEW. After a browser is
        // registered, it opens the store's details page for the package id.
        apps.onContextItemSelected(contextItem(9, 2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Web");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        apps.onContextItemSelected(contextItem(9, 2));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The old adapter is kept so the wait can tell when the removal broadcast has caused a
        // fresh adapter.
        ListAdapter before = apps.getListAdapter();
        packages.deletePackage("com.example.notes");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        waitFor(() -> apps.getListAdapter() != before);
        // The browser registered above now counts as an installed app, so with notes gone the
        // count is still 3.
        assertEquals(Arrays.asList(SELF, "com.example.browser", "com.example.zebra"), listed(apps));
        assertEquals("Apps Count : 3", ((TextView) activity.findViewById(R.id.appscount)).getText().toString());
    }

    @Test
    public void permissionsListOneRowPerGroupOfTheRequestedPermissions() {
        // CAMERA and RECORD_AUDIO share one group, INTERNET has none, and x.SYNC has its own
        // group. So two rows are expected, and INTERNET gives no row. The
        // android.permission-group. prefix is dropped from the shown name, while other group names
        // stay whole.
        group("android.permission-group.CAMERA", "Take pictures");
        permission("android.permission.CAMERA", "android.permission-group.CAMERA");
        permission("android.permission.RECORD_AUDIO", "android.permission-group.CAMERA");
        permission("android.permission.INTERNET", null);
        group("x.group.SYNC", "Sync data");
        permission("x.SYNC", "x.group.SYNC");
        AppsListActivity activity = apps();

        // Item 7 passes the row's package in the packageName extra, and PermissionsActivity is
        // built from that same intent.
        appList(activity).onContextItemSelected(contextItem(7, 2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.notes", started.getStringExtra("packageName"));
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, started).setup().get();
        ListAdapter rows = permissions.getListView().getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, permissions.getListView());
            shown.add(((TextView) row.findViewById(R.id.permission_group)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.permission_group_desc)).getText());
        }
        shown.sort(null);
        assertEquals(Arrays.asList("CAMERA: Take pictures", "x.group.SYNC: Sync data"), shown);
    }

    /**
     * The row's description comes from the non-localized description set here.
     */
    private void group(String name, String description) {
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = name;
        group.nonLocalizedDescription = description;
        packages.addPermissionGroupInfo(group);
    }

    /**
     * A null group leaves the permission outside every group.
     */
    private void permission(String name, String group) {
        PermissionInfo permission = new PermissionInfo();
        permission.name = name;
        permission.group = group;
        packages.addPermissionInfo(permission);
    }
}
