/*
 * Drives the APK files screen under Robolectric. Before each test, setUp writes two .apk files and
 * one .txt file under a freshly granted storage root, opens the screen from the Apps menu, and
 * waits for the list fragment's adapter. The tests share that root, the activity and the fragment.
 * They act on rows through item clicks, context items and options menu items, then check the
 * started intents, toasts, dialogs and the files left on disk.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.BLUETOOTH;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.apps;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.bluetoothApp;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.click;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.contextItem;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.file;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.install;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.row;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import my.mobi.android.apps4u.btfiletransfer.applist.ApkFilesActivity;
import my.mobi.android.apps4u.btfiletransfer.applist.AppsListActivity;

/** Issue 7: the APK files screen, opened from the Apps screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class AppsApkFilesTest {

    /**
     * The MIME type the installer intent must carry; the fake installer registered in the first
     * test filters on it.
     */
    private static final String APK = "application/vnd.android.package-archive";

    private File storage;
    private ApkFilesActivity activity;
    private ListFragment files;

    @Before
    public void setUp() throws Exception {
        // One APK sits in the Download subfolder and one at the root, so the listing must descend
        // into folders; readme.txt must never appear, because only .apk files are listed.
        storage = AppTestSupport.grantStorage();
        file(new File(storage, "Download"), "notes.apk");
        file(storage, "game.apk");
        file(storage, "readme.txt");
        AppsListActivity apps = apps();
        shadowOf(apps).clickMenuItem(R.id.action_apk_files);
        Intent started = shadowOf(apps).getNextStartedActivity();
        // The Apps screen hands over its storage roots as a string list extra, each ending in '/';
        // here it must be exactly the one granted root.
        assertEquals(Arrays.asList(storage.getPath() + "/"), started.getStringArrayListExtra("STORAGE_PATHS"));
        // Building from the captured intent gives ApkFilesActivity the same extras it would get in
        // the app.
        activity = Robolectric.buildActivity(ApkFilesActivity.class, started).setup().get();
        files = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.files_container);
        // The adapter is set some time after setup, so polling is needed; reading it any earlier
        // returns null.
        waitFor(() -> files.getListAdapter() != null);
    }

    /**
     * Items are File objects; the names come back in adapter order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.getListAdapter().getCount(); i++) {
            names.add(((File) files.getListAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void theApksUnderStorageAreListedAndATapOrInstallStartsTheInstaller() throws Exception {
        List<String> listed = names();
        // The relative order of the two folders' files is not asserted here, so the names are
        // sorted first.
        listed.sort(null);
        assertEquals(Arrays.asList("game.apk", "notes.apk"), listed);
        // Before unknown-source installs are allowed, a tap only shows a dialog; its positive
        // button opens the application settings list.
        files.getListView().performItemClick(null, row(files.getListAdapter(), "game.apk"), 0);
        AlertDialog notAllowed = ShadowAlertDialog.getLatestAlertDialog();
        click(notAllowed, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Once the setting is on and an activity handles VIEW for the APK type, the same tap
        // starts the installer directly, with a content Uri rather than a file path.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        install(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.Main"), "Installer", new IntentFilter(Intent.ACTION_VIEW, APK));
        files.getListView().performItemClick(null, row(files.getListAdapter(), "game.apk"), 0);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(APK, install.getType());
        assertEquals("content", install.getData().getScheme());

        // With nothing selected, install only toasts. After select marks every row, install starts
        // one VIEW intent per APK: two here, and then no more.
        shadowOf(activity).clickMenuItem(R.id.action_install_apkfiles);
        assertEquals("No Apk Files Selected", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_install_apkfiles);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deleteRenamePropertiesAndDeleteSelectedWorkOnTheApkRows() {
        // Item 3 on the game.apk row removes that file from disk and, after a refresh, from the
        // list.
        files.onContextItemSelected(contextItem(3, row(files.getListAdapter(), "game.apk")));
        waitFor(() -> names().equals(Arrays.asList("notes.apk")));
        assertFalse(new File(storage, "game.apk").exists());

        // After the delete, notes.apk is row 0. Item 4 opens a rename dialog whose text field
        // gives the new name, and the file is renamed inside its own Download folder.
        files.onContextItemSelected(contextItem(4, 0));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.InputEditText)).setText("notes2.apk");
        click(rename, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> names().equals(Arrays.asList("notes2.apk")));
        assertTrue(new File(storage, "Download/notes2.apk").isFile());

        // Item 6 opens a dialog whose path text holds the file's full path.
        files.onContextItemSelected(contextItem(6, 0));
        TextView path = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.PathTextView);
        assertTrue(path.getText().toString().endsWith("Download/notes2.apk"));

        // Select marks every row, so delete removes the last row along with its file.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        waitFor(() -> names().isEmpty());
        assertFalse(new File(storage, "Download/notes2.apk").exists());
    }

    @Test
    public void sendShareSelectAndSortWorkOnTheApkRows() throws Exception {
        // Item 1 sends row 0 straight to the BLUETOOTH component, with a content Uri as the stream
        // rather than a file path.
        bluetoothApp();
        files.onContextItemSelected(contextItem(1, 0));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(BLUETOOTH, send.getComponent());
        assertEquals("content", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getScheme());

        // With another ACTION_SEND handler installed, item 2 goes through a chooser instead of a
        // fixed component.
        install(new ComponentName("com.example.mail", "com.example.mail.Main"), "Mail", new IntentFilter(Intent.ACTION_SEND, "*/*"));
        files.onContextItemSelected(contextItem(2, 0));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
        // Picking the first entry of the dialog that send-to-Bluetooth shows leads to one
        // SEND_MULTIPLE intent carrying both selected APKs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).size());

        // Confirming the sort dialog's default leaves the rows in ascending name order; waitFor
        // covers the asynchronous reload.
        shadowOf(activity).clickMenuItem(R.id.action_sort_apkfiles);
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> names().equals(Arrays.asList("game.apk", "notes.apk")));
    }
}
