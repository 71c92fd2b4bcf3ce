/*
 * Sets up a device for the app's tests: storage access and installed apps on the shadow package
 * manager. It opens the home screen, the file browser and the Apps screen, and drives taps, dialog
 * buttons and context menus. Background work is awaited by interleaving main-looper idles with
 * short sleeps, so tasks on other threads can post their results. What the app starts is then read
 * from an activity shadow's queue of started intents.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import my.mobi.android.apps4u.btfiletransfer.applist.AppsListActivity;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileBrowserActivity;

/** What the tests share: a device whose user granted storage access, and waiting for the app's background work. */
final class AppTestSupport {

    /**
     * The Bluetooth share activity that bluetoothApp installs; tests compare a sent intent's
     * component with it.
     */
    static final ComponentName BLUETOOTH = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");

    private AppTestSupport() {
    }

    /** Emulated shared storage, as on a phone; grants access to it as the user would and returns its root. */
    static File grantStorage() {
        // Adds an external dir and marks the external storage directory as emulated; the three
        // permissions are granted on the application's shadow.
        ShadowEnvironment.addExternalDir("emulated");
        ShadowEnvironment.setExternalStorageEmulated(Environment.getExternalStorageDirectory(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        return Environment.getExternalStorageDirectory();
    }

    /** Runs the main looper until the condition holds; the app's tasks and threads run meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of an idle plus a 10 ms sleep, about five seconds, before failing.
        // The condition is checked right after each idle, so a quick result returns without
        // sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        fail("the app did not get there in time");
    }

    /** Lets background work that is expected to change nothing run to its end. */
    static void settle() {
        // A fixed 30 rounds, about 300 ms, with no condition, so it never fails.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it; the loop goes on either way.
            Thread.currentThread().interrupt();
        }
    }

    /** The home screen, with what its start launched (storage or Bluetooth requests) taken away. */
    static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes each intent it returns, so this empty loop drains the
        // queue and later checks see only what the test itself triggers.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    /** Taps the shortcut at the position, as listed (Files, Photos, Videos, Music, Documents, Zip Files, Apps). */
    static Intent tap(MainActivity home, int position) {
        ListView shortcuts = home.findViewById(R.id.item_list).findViewById(android.R.id.list);
        // No row view is passed and the position also serves as the row id. The result is null if
        // the tap started nothing.
        shortcuts.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Presses a dialog's button; its click is handled once the main looper runs. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A context-menu item chosen on the list row at the given position. */
    static MenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The row is known only by position and id, both set to the given position; no
                // target view is given.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** The position of the row whose item's toString (a file's path) ends with the name. */
    static int row(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matching after a slash keeps a name from matching the tail of a longer one, such as
            // a.txt within ba.txt.
            if (String.valueOf(adapter.getItem(i)).endsWith("/" + name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static File file(File dir, String name) throws IOException {
        // Creates missing folders and writes the file's own name as its content, replacing any
        // earlier file. A copy can then be told by its text: base.apk reads back as base.apk.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The file browser started with the intent the home screen's Files shortcut sends, once it lists the rows. */
    static ListFragment fileBrowser(int rows) {
        Intent files = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class).putExtra("show_hidden", false);
        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class, files).setup().get();
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.files_container);
        // Waits for both an adapter and the exact row count; a different count fails only after
        // waitFor's time runs out.
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == rows);
        return list;
    }

    /** The Apps screen, opened from its home-screen shortcut, once its list is loaded. */
    static AppsListActivity apps() {
        // Position 6 is the Apps shortcut, and the intent it starts is used to build the Apps
        // screen.
        AppsListActivity apps = Robolectric.buildActivity(AppsListActivity.class, tap(home(), 6)).setup().get();
        waitFor(() -> appList(apps).getListAdapter() != null);
        return apps;
    }

    static ListFragment appList(AppsListActivity apps) {
        return (ListFragment) apps.getSupportFragmentManager().findFragmentById(R.id.apps_container);
    }

    /** Installs an app as a device has it: its APK file (named as given, in a folder of its own), a launcher activity and the permissions it asks for. */
    static File installApp(String name, String label, int flags, String apk, String... permissions) throws IOException {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        info.requestedPermissions = permissions;
        ApplicationInfo app = info.applicationInfo = new ApplicationInfo();
        app.packageName = name;
        app.nonLocalizedLabel = label;
        app.flags = flags;
        // The APK sits in a folder named after the package plus -1 inside the app's cache
        // directory, and both source paths point to it.
        File file = file(new File(RuntimeEnvironment.getApplication().getCacheDir(), name + "-1"), apk);
        app.sourceDir = app.publicSourceDir = file.getPath();
        packages.installPackage(info);
        ComponentName main = new ComponentName(name, name + ".Main");
        // A MAIN/LAUNCHER filter on the package's .Main activity makes the app show in launcher
        // queries.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        return file;
    }

    /** Installs another app's activity, as a device has it, that takes the filter's intents. */
    static void install(ComponentName component, String label, IntentFilter filter) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        // Implicit intents resolve only to activities whose filter has CATEGORY_DEFAULT, so it is
        // added to the caller's filter, which is changed in place.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** The Bluetooth share app, as a device has it: it takes one file or several. */
    static void bluetoothApp() throws Exception {
        // The constructor that takes a type can throw a malformed-type exception, hence the throws
        // clause; SEND_MULTIPLE shares the same type.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "*/*");
        send.addAction(Intent.ACTION_SEND_MULTIPLE);
        install(BLUETOOTH, "Bluetooth", send);
    }
}
