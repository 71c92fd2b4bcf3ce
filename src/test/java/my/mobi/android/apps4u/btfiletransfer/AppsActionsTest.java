/*
 * Drives the Apps screen with two installed apps, Notes and Zebra, whose APK files hold their own
 * names as text. Each test starts from the list loaded in setUp and fires context-menu items on
 * row 2 or options-menu items. It waits for the background copy before checking the toast, the
 * backup folder or the started intent. read opens the sent URIs through the content resolver, so
 * the text shows which APK was copied.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.BLUETOOTH;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.appList;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.apps;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.bluetoothApp;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.contextItem;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.installApp;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManagerGlobal;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import my.mobi.android.apps4u.btfiletransfer.applist.AppsListActivity;

/** Issue 7: backing up, sending and sharing installed apps from the Apps screen. */
@RunWith(RobolectricTestRunner.class)
public class AppsActionsTest {

    /**
     * apps_backup under the emulated storage root, where the backups are expected.
     */
    private File backup;
    private AppsListActivity activity;
    private ListFragment apps;

    @Before
    public void setUp() throws Exception {
        backup = new File(AppTestSupport.grantStorage(), "apps_backup");
        installApp("com.example.notes", "Notes", 0, "base.apk");
        installApp("com.example.zebra", "Zebra", 0, "pkg.apk");
        activity = apps();
        apps = appList(activity);
    }

    /** The next activity the app starts, once its background copy is done. */
    private Intent started() {
        // Peeks first so that waiting doesn't take the intent off the queue, then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private String read(Uri uri) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void backUpCopiesEachApkIntoAppsBackupNamedByItsPackage() throws Exception {
        // Item 4 on row 2, which the expected file name shows is Notes, backs up that single app.
        apps.onContextItemSelected(contextItem(4, 2));
        waitFor(() -> "Applications Backed Up in apps_backup floder".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("com.example.notes.apk"), Arrays.asList(backup.list()));
        // The progress dialog is gone once the backup ends.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_backup);
        // With nothing selected, the backup reports at once, with no background work to wait for.
        assertEquals("No Apps Selected", ShadowToast.getTextOfLatestToast());
        // After action_select the backup also copies Zebra, so the selection takes in both apps.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        waitFor(() -> new File(backup, "com.example.zebra.apk").isFile());
        // The copy holds the source APK's text, so its content is that of base.apk.
        assertEquals("base.apk", new String(Files.readAllBytes(new File(backup, "com.example.notes.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aFailedCopyIsReportedThoughTheNextAppIsBackedUp() {
        // A folder in place of the Notes copy makes that copy fail.
        new File(backup, "com.example.notes.apk").mkdirs();
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_backup);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to Copy Applications to apps_backup folder", ShadowToast.getTextOfLatestToast());
        // Zebra is still copied, so one failure doesn't stop the rest, and the failure toast is
        // the last one shown.
        assertTrue(new File(backup, "com.example.zebra.apk").isFile());
    }

    @Test
    public void aRotationWhileTheBackupRunsLeavesTheGoneDialogAlone() {
        // Holds the AsyncTask work until runAll, so the activity is recreated and its windows are
        // closed before the backup finishes.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        apps.onContextItemSelected(contextItem(4, 2));
        activity.recreate();
        // As on a device, the destroyed activity's windows, the progress dialog's among them, are closed.
        WindowManagerGlobal.getInstance().closeAll(activity.getWindow().getAttributes().token, null, null);
        background.runAll();
        // The finished task still reports success, though the dialog it started with is gone.
        waitFor(() -> "Applications Backed Up in apps_backup floder".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendAndShareHandTheApkCopiesOnAndThePlayLinkCarriesTheStoreAddress() throws Exception {
        bluetoothApp();

        // Item 1 on Notes sends the APK copy straight to the Bluetooth app.
        apps.onContextItemSelected(contextItem(1, 2));
        Intent send = started();
        assertEquals(BLUETOOTH, send.getComponent());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("base.apk", read(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));

        apps.onContextItemSelected(contextItem(3, 2));
        Intent share = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("application/*", share.getType());
        Uri shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).get(0);
        assertEquals("base.apk in com.example.notes.apk", read(shared) + " in " + shared.getLastPathSegment());

        // Item 2 shares a text link and starts at once, with no copy to wait for; the subject is
        // the label after a fixed prefix.
        apps.onContextItemSelected(contextItem(2, 2));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("Android Application:Notes", link.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.example.notes"));
    }

    @Test
    public void selectedAppsGoToTheBluetoothAppOrToOtherApps() throws Exception {
        bluetoothApp();
        shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
        assertEquals("No Apps Selected", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_select);
        // Chooser item 0 targets the Bluetooth app; item 1 leaves the component unset, so the
        // intent stays implicit.
        for (int item = 0; item < 2; item++) {
            shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Bluetooth", shadowOf(chooser).getItems()[0].toString());
            shadowOf(chooser).clickOnItem(item);
            Intent send = started();
            assertEquals(item == 0 ? BLUETOOTH : null, send.getComponent());
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            List<String> sent = new ArrayList<>();
            for (Uri uri : send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class)) {
                sent.add(read(uri) + " in " + uri.getLastPathSegment());
            }
            // Sorted so that the order of the sent URIs doesn't affect the check.
            sent.sort(null);
            assertEquals(Arrays.asList("base.apk in com.example.notes.apk", "pkg.apk in com.example.zebra.apk"), sent);
        }
        // Each send started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
