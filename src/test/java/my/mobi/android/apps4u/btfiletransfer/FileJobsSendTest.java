/*
 * Checks the browser's Share and Send via Bluetooth jobs, for single files, whole folders and the
 * current selection. The setup enables the Bluetooth adapter and writes notes.txt and
 * album/{a.jpg, .hidden.jpg, sub/b.txt}. Each file's contents equal its name. started() consumes
 * the next launched intent, and shared() opens every stream URI it carries through the content
 * resolver to recover the names that were sent.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.BLUETOOTH;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.bluetoothApp;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.contextItem;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.file;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.row;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5 job 8: Share and Send via Bluetooth from the file browser opened from the Files shortcut. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsSendTest {

    private File storage;
    private ListFragment files;

    @Before
    public void setUp() throws Exception {
        storage = AppTestSupport.grantStorage();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        file(storage, "notes.txt");
        file(new File(storage, "album/sub"), "b.txt");
        file(new File(storage, "album"), "a.jpg");
        // Sending a folder must skip this hidden file, so it never appears in any expected set.
        file(new File(storage, "album"), ".hidden.jpg");
    }

    private Intent started() {
        // Intents may be started from background work, so the test waits until one is queued
        // before taking it.
        waitFor(() -> shadowOf(files.getActivity()).peekNextStartedActivity() != null);
        return shadowOf(files.getActivity()).getNextStartedActivity();
    }

    /** What the receiver reads through each content URI: the files' contents, which are their names. */
    private TreeSet<String> shared(Intent send) throws Exception {
        // ACTION_SEND carries a single stream URI, and any other action is read as a list of URIs.
        List<Uri> uris = Intent.ACTION_SEND.equals(send.getAction())
                ? Arrays.asList(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class))
                : send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
        TreeSet<String> names = new TreeSet<>();
        for (Uri uri : uris) {
            try (InputStream in = files.getActivity().getContentResolver().openInputStream(uri)) {
                names.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return names;
    }

    @Test
    public void sendViaBluetoothGivesTheBluetoothAppAFileOrEveryFileOfAFolder() throws Exception {
        bluetoothApp();
        files = AppTestSupport.fileBrowser(2);

        // Item 1 sends through the Bluetooth app. A single file goes directly to the BLUETOOTH
        // component.
        files.onContextItemSelected(contextItem(1, row(files.getListAdapter(), "notes.txt")));
        Intent send = started();
        assertEquals(BLUETOOTH, send.getComponent());
        assertEquals(new TreeSet<>(Arrays.asList("notes.txt")), shared(send));

        files.onContextItemSelected(contextItem(1, row(files.getListAdapter(), "album")));
        send = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(BLUETOOTH, send.getComponent());
        // The folder is sent recursively as ACTION_SEND_MULTIPLE: a.jpg and sub/b.txt, without
        // .hidden.jpg.
        assertEquals(new TreeSet<>(Arrays.asList("a.jpg", "b.txt")), shared(send));
    }

    @Test
    public void shareOffersTheChooserForAFileAndSendsEveryFileOfAFolder() throws Exception {
        files = AppTestSupport.fileBrowser(2);
        files.onContextItemSelected(contextItem(2, row(files.getListAdapter(), "notes.txt")));
        // With no app able to receive, Share shows a toast instead of starting anything.
        assertEquals("No relevant application installed on this device!", ShadowToast.getTextOfLatestToast());

        bluetoothApp();
        files.onContextItemSelected(contextItem(2, row(files.getListAdapter(), "notes.txt")));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // For a single file, Share wraps the send intent in a chooser, so the streams are read
        // from its EXTRA_INTENT.
        assertEquals(new TreeSet<>(Arrays.asList("notes.txt")), shared(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)));

        files.onContextItemSelected(contextItem(2, row(files.getListAdapter(), "album")));
        Intent send = started();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // A folder is shared without a chooser and without a fixed component, leaving the target
        // open.
        assertNull(send.getComponent());
        assertEquals(new TreeSet<>(Arrays.asList("a.jpg", "b.txt")), shared(send));
    }

    @Test
    public void sendOnTheSelectionGoesToBluetoothOrOtherApps() throws Exception {
        bluetoothApp();
        files = AppTestSupport.fileBrowser(2);
        shadowOf(files.getActivity()).clickMenuItem(R.id.action_send_bluetooth);
        // The toast text has a leading space, and the assertion requires it exactly.
        assertEquals(" No Files Selected", ShadowToast.getTextOfLatestToast());

        shadowOf(files.getActivity()).clickMenuItem(R.id.action_select);
        for (int item = 0; item < 2; item++) {
            shadowOf(files.getActivity()).clickMenuItem(R.id.action_send_bluetooth);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // Dialog item 0 sends to the Bluetooth app and item 1 to no fixed component. Both
            // carry the three visible files of the full selection.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            Intent send = started();
            assertEquals(item == 0 ? BLUETOOTH : null, send.getComponent());
            assertEquals(new TreeSet<>(Arrays.asList("notes.txt", "a.jpg", "b.txt")), shared(send));
        }
    }

    @Test
    public void emptyFoldersAndAMissingBluetoothAppSendNothingAndManyFilesGoInBatchesOf15() throws Exception {
        new File(storage, "empty").mkdirs();
        for (int i = 0; i < 16; i++) {
            file(new File(storage, "many"), i + ".txt");
        }
        files = AppTestSupport.fileBrowser(4);
        // Without bluetoothApp(), both a file and a folder only get a toast, even though the
        // adapter is enabled.
        for (String sent : new String[] {"notes.txt", "many"}) {
            ShadowToast.reset();
            files.onContextItemSelected(contextItem(1, row(files.getListAdapter(), sent)));
            waitFor(() -> "Device does not support Bluetooth".equals(ShadowToast.getTextOfLatestToast()));
        }
        for (int id = 1; id <= 2; id++) {
            ShadowToast.reset();
            files.onContextItemSelected(contextItem(id, row(files.getListAdapter(), "empty")));
            waitFor(() -> "No file exist in this folder".equals(ShadowToast.getTextOfLatestToast()));
        }
        // No activity was started by any of the refused sends above.
        assertNull(shadowOf(files.getActivity()).getNextStartedActivity());

        bluetoothApp();
        files.onContextItemSelected(contextItem(1, row(files.getListAdapter(), "many")));
        // Sixteen files are sent as two intents, of 15 and 1 files. Their order is not asserted,
        // so the sizes are compared as a set.
        assertEquals(new TreeSet<>(Arrays.asList(1, 15)), new TreeSet<>(Arrays.asList(shared(started()).size(), shared(started()).size())));
    }
}
