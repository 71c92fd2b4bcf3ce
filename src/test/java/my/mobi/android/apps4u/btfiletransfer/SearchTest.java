/*
 * Drives search end to end under Robolectric: each test types a name into the home screen's search
 * dialog, checks the intent that starts SearchActivity, then builds that activity from the intent
 * and works its result list through menu items, context items and dialogs. setUp grants storage
 * and turns the shadow Bluetooth adapter on before each test, since search builds a home screen
 * every time. The helper search must run before results, which stores the built activity in the
 * shared field that later menu clicks and started-activity checks read. Assertions poll with
 * waitFor because the list fills and refreshes after the main thread returns.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.BLUETOOTH;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.bluetoothApp;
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
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.TransferEntry;
import my.mobi.android.apps4u.btfiletransfer.search.SearchActivity;

/** Search from the home screen's menu, and what the results screen does with the files it lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Storage root from grantStorage; every test creates its files beneath it so that a search
     * over that path finds them.
     */
    private File storage;
    /**
     * Set only by results, so it is null until a test calls results; menu clicks and
     * getNextStartedActivity checks all go through it.
     */
    private SearchActivity activity;

    @Before
    public void setUp() {
        storage = AppTestSupport.grantStorage();
        // Enabled so the home screen built inside search sees Bluetooth on when it starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Types the name into the home screen's search dialog and presses Search; returns the activity started. */
    private static Intent search(String name) {
        // A fresh home screen per call, so two searches in one test each get their own dialog and
        // their own queue of started activities.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        // This is the search dialog only because the menu click showed it and nothing else was
        // shown in between.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.search_query)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted, such as the toast or the activity start,
        // before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, which is how the empty-name test sees a refusal.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the results screen with the intent the home screen started and waits for the list. */
    private ListFragment results(Intent started) {
        // Passing the started intent gives SearchActivity the same queryString and STORAGE_PATHS
        // extras the home screen set.
        activity = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        ListFragment results = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_container);
        // The adapter appears only once the search finishes, so callers may rely on a non-null
        // adapter but not on any particular count.
        waitFor(() -> results.getListAdapter() != null);
        return results;
    }

    /**
     * Every item is cast to File, so this helper only works while the adapter holds File items;
     * names let tests compare results without full paths.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((File) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** Installs another app's activity that handles the filter's intents. */
    @Test
    public void searchFromTheHomeScreenListsTheMatchingFilesUnderStorage() throws Exception {
        file(new File(storage, "Music"), "song.mp3");
        file(new File(storage, "Docs/old"), "songbook.pdf");
        file(new File(storage, "songs"), "track.ogg");
        file(storage, "notes.txt");

        Intent started = search("song");
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("song", started.getStringExtra("queryString"));
        // The storage path carries a trailing slash, so the one-element list must equal
        // storage.getPath() plus "/", not the bare path.
        assertEquals(Arrays.asList(storage.getPath() + "/"), started.getStringArrayListExtra("STORAGE_PATHS"));

        ListFragment results = results(started);
        // Both files and folders at any depth are listed: song.mp3 under Music, songbook.pdf under
        // Docs/old and the folder songs itself, while track.ogg inside songs and notes.txt are
        // not. Sets are compared because order is not checked here.
        assertEquals(new TreeSet<>(Arrays.asList("song.mp3", "songbook.pdf", "songs")), new TreeSet<>(names(results.getListAdapter())));
    }

    @Test
    public void anEmptyNameIsRefusedAndANameMatchingNothingShowsTheEmptyText() throws Exception {
        file(storage, "notes.txt");

        // An empty name starts nothing, so search returns null; the dialog is still dismissed and
        // a toast asks for a search string.
        assertNull(search(""));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_search_string), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).hasBeenDismissed());

        // A second home screen and dialog are built here; "nothing" matches no name, so the
        // adapter is empty and the list's empty view is shown.
        ListFragment results = results(search("nothing"));
        assertEquals(0, results.getListAdapter().getCount());
        TextView empty = (TextView) results.getListView().getEmptyView();
        assertEquals("No Search Result", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void selectedFilesAreDeletedWithoutConfirmation() throws Exception {
        File song = file(storage, "song.mp3");
        File other = file(new File(storage, "Music"), "song.ogg");
        ListFragment results = results(search("song"));

        // Two Select presses: the first marks every result and the second clears them again, so
        // delete with nothing marked only shows a toast.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals("No File Selected", ShadowToast.getTextOfLatestToast());

        // row gives the adapter index and getChildAt uses it as a child index, which agrees only
        // while every row is laid out from the top, as with two results.
        View songRow = results.getListView().getChildAt(row(results.getListAdapter(), "song.mp3"));
        songRow.findViewById(R.id.checkbox).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The list refreshes after the deletion completes, hence the poll; the unticked song.ogg
        // under Music survives.
        waitFor(() -> results.getListAdapter().getCount() == 1);
        assertFalse(song.exists());
        assertTrue(other.exists());

        // One Select press now marks every remaining result, and without delete_confirmation the
        // delete runs at once.
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        waitFor(() -> results.getListAdapter().getCount() == 0);
        assertFalse(other.exists());
    }

    @Test
    public void deleteWithConfirmationDeletesOnlyOnConfirm() throws Exception {
        // commit writes synchronously, so the preference is in place before the results screen
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("delete_confirmation", true).commit();
        File song = file(storage, "song.mp3");
        File other = file(storage, "song.ogg");
        ListFragment results = results(search("song"));

        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The negative button cancels: no file is removed and the marks made by Select are
        // cleared, as the check on item 0 shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.settle();
        assertTrue(song.exists() && other.exists());
        // Items on this screen are TransferEntry objects, and selected is the flag the Select menu
        // sets.
        assertFalse(((TransferEntry) results.getListAdapter().getItem(0)).selected);

        // Context item 3 is delete, and it too asks for confirmation, but only for the row it was
        // opened on.
        results.onContextItemSelected(contextItem(3, row(results.getListAdapter(), "song.mp3")));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete?", shadowOf(confirm).getMessage().toString());
        assertTrue(song.exists());
        // Only the positive button deletes, and only the tapped row, so song.ogg remains.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> results.getListAdapter().getCount() == 1);
        assertFalse(song.exists());
        assertTrue(other.exists());
    }

    @Test
    public void sendViaBluetoothGoesToTheBluetoothAppAndRefusesAFolder() throws Exception {
        // Called before the results screen opens so that a send has a Bluetooth target; the send
        // intent is then addressed straight to BLUETOOTH's component.
        bluetoothApp();
        file(storage, "song.mp3");
        // An empty folder whose name matches the query, used to show that sending a folder is
        // refused.
        new File(storage, "songs").mkdirs();
        ListFragment results = results(search("song"));

        results.onContextItemSelected(contextItem(1, row(results.getListAdapter(), "song.mp3")));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(BLUETOOTH, send.getComponent());
        // The file goes out as a content URI rather than a file path, so the receiver reads it
        // through a provider.
        assertEquals("content", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getScheme());

        // Context item 1 on the folder row only shows a toast and starts nothing, so
        // getNextStartedActivity returns null.
        results.onContextItemSelected(contextItem(1, row(results.getListAdapter(), "songs")));
        assertEquals("Could not send folder. Select File to send via bluetooth", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectedFilesAreSentByBluetoothOrSharedWithOtherApps() throws Exception {
        bluetoothApp();
        file(storage, "song.mp3");
        file(storage, "song.ogg");
        results(search("song"));

        // Before Select nothing is marked, so the Bluetooth menu item only shows a toast.
        shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
        assertEquals("No File Selected", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_select);
        // Each pass opens the send dialog again: item 0 addresses the multiple-send intent to the
        // Bluetooth app and item 1 leaves the component null so the system picks the receiver.
        // Both carry the two marked files.
        for (int item = 0; item < 2; item++) {
            shadowOf(activity).clickMenuItem(R.id.action_send_bluetooth);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            Intent send = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals(item == 0 ? BLUETOOTH : null, send.getComponent());
            assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class).size());
        }
    }

    @Test
    public void sortOrdersTheResultsAndRemembersTheChoice() throws Exception {
        file(storage, "d-song.txt");
        File big = file(storage, "a-song-with-a-longer-name.txt");
        File small = file(storage, "c-song");
        // Pushes c-song's modification time far behind the two files just written, so a date order
        // puts it at one end.
        small.setLastModified(1000000000L);
        ListFragment results = results(search("song"));

        shadowOf(activity).clickMenuItem(R.id.action_sort_search_result);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Files written by file() hold their own name as content, as SlipsTest reads back, so
        // sizes follow name length: 29, 10 and 6 bytes. Choice 1 closed with the negative button
        // lists them largest first and stores mode 1 on the application.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> names(results.getListAdapter()).equals(Arrays.asList(big.getName(), "d-song.txt", small.getName()))
                && ((FileTransferApp) activity.getApplication()).getMode() == 1);

        shadowOf(activity).clickMenuItem(R.id.action_sort_search_result);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The reopened dialog checks the stored mode, which shows the choice was kept.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // c-song is both the smallest and the oldest file, so this only shows that choice 3 with
        // the positive button puts it first and stores mode 3.
        waitFor(() -> names(results.getListAdapter()).get(0).equals(small.getName()) && ((FileTransferApp) activity.getApplication()).getMode() == 3);
    }

    @Test
    public void tappingAResultOpensItInTheChosenViewer() throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        // One ACTION_VIEW handler for any type, so the chooser shown on a tap lists exactly that
        // one app by its label.
        install(viewer, "Viewer", new IntentFilter(Intent.ACTION_VIEW, "*/*"));
        file(storage, "song.mp3");
        ListFragment results = results(search("song"));

        // A click with a null view at position 0 is enough to reach the list's item-click handler.
        results.getListView().performItemClick(null, 0, 0);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, shadowOf(chooser).getItems().length);
        assertEquals("Viewer", shadowOf(chooser).getItems()[0].toString());
        shadowOf(chooser).clickOnItem(0);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(viewer, open.getComponent());
        assertEquals("content", open.getData().getScheme());
        // The read grant lets the viewer open the content URI it receives.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
