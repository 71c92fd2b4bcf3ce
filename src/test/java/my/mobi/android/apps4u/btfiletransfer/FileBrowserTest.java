/*
 * Drives the file browser end to end in Robolectric, always entering through the intent the home
 * screen's Files shortcut sends. The setup writes a small tree under the granted storage
 * (Docs/Sub/c.txt, Docs/a.txt, .hidden, b.txt), and each test starts the activity with open() and
 * then works through the fragment's list adapter, menus and dialogs. Helpers either wait for the
 * listing to settle (shows, waitFor) or read it at once (names), because loading and file jobs
 * finish asynchronously. Assertions check both the rows shown and the files on disk.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.click;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.contextItem;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.file;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.grantStorage;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.home;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.row;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.settle;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.filetransfer.FileBrowserFragment;
import app.model.TransferEntry;
import app.search.FileSelection;
import my.mobi.android.apps4u.btfiletransfer.breadcrumb.PathBar;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileBrowserActivity;
import my.mobi.android.apps4u.btfiletransfer.filepicker.FilePickerActivity;

/** Issue 5, jobs 1-6, 10 and 11, each started from the home screen's Files shortcut. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    private File storage;
    private FileBrowserActivity browser;
    private FileBrowserFragment files;

    @Before
    public void storage() throws Exception {
        // Every path in the tests is relative to this directory, so the tree is rebuilt here for
        // each test. With the send test's note that file contents are their names, b.txt holds 5
        // bytes and Docs holds 5 + 5 = 10.
        storage = grantStorage();
        file(new File(storage, "Docs/Sub"), "c.txt");
        file(new File(storage, "Docs"), "a.txt");
        file(storage, ".hidden");
        file(storage, "b.txt");
    }

    /** Taps the home screen's Files shortcut and starts the screen it sends, once it lists the storage. */
    private void open(boolean showHidden) {
        // commit() writes the preference synchronously, so the activity built on the next line
        // already reads the chosen show_hidden value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_hidden", showHidden).commit();
        // AppTestSupport.tap(home(), 0) supplies the intent the shortcut sends. setup() then runs
        // the activity through create, start and resume.
        browser = Robolectric.buildActivity(FileBrowserActivity.class, AppTestSupport.tap(home(), 0)).setup().get();
        files = (FileBrowserFragment) browser.getSupportFragmentManager().findFragmentById(R.id.files_container);
        // The adapter is null until the first listing is delivered, so this blocks until the
        // fragment has something to show.
        waitFor(() -> list() != null);
    }

    private FileSelection list() {
        return files.getAdapter();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // list() is checked on every pass so that a null adapter yields an empty list instead of
        // throwing.
        for (int i = 0; list() != null && i < list().getCount(); i++) {
            names.add(list().getItem(i).getName());
        }
        return names;
    }

    private void shows(String... names) {
        List<String> expected = Arrays.asList(names);
        // Order is ignored here: the listing only needs the same size and every expected name.
        // Tests that care about order compare names() directly.
        waitFor(() -> names().size() == expected.size() && names().containsAll(expected));
    }

    private View rowView(String name) {
        // Builds a fresh row through the adapter with no view to recycle, so it reflects the
        // adapter's current state for that entry.
        return list().getView(row(list(), name), null, files.getListView());
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first view in the tree that passes the test. */
    private static View find(View view, Predicate<View> test) {
        // Depth-first and pre-order: the node itself is tested before its children, and the first
        // match wins.
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks a storage in the action bar's spinner. */
    private void pick(Spinner storages, int position) {
        storages.setSelection(position);
        // Draining the main looper lets the spinner's selection callback run. The fragment is
        // fetched again afterwards so later calls use whatever the container holds once that
        // selection has been handled.
        shadowOf(Looper.getMainLooper()).idle();
        files = (FileBrowserFragment) browser.getSupportFragmentManager().findFragmentById(R.id.files_container);
    }

    @Test
    public void browseListsStorageOpensFoldersByTapAndCrumbAndGoesBackUp() {
        open(false);
        Spinner storages = (Spinner) find(browser.getWindow().getDecorView(), v -> v instanceof Spinner);
        assertEquals("Internal Memory", storages.getAdapter().getItem(0).toString());
        // The spinner's first entry is the internal storage and its last is Root. Picking Root
        // must give an empty list here, and picking entry 0 must bring the storage rows back.
        assertEquals("Root", storages.getAdapter().getItem(storages.getCount() - 1).toString());
        pick(storages, storages.getCount() - 1);
        waitFor(() -> list() != null && names().isEmpty());
        pick(storages, 0);
        shows("Docs", "b.txt");
        View b = rowView("b.txt");
        assertEquals("b.txt", text(b, R.id.file_name));
        // Five bytes, the length of the name written into b.txt. Folder rows hide their size view
        // entirely, as the next assertions check.
        assertEquals("5 B", text(b, R.id.file_size));
        assertFalse(text(b, R.id.file_lastmodified).isEmpty());
        assertEquals(View.GONE, rowView("Docs").findViewById(R.id.file_size).getVisibility());

        tap("Docs");
        shows("Sub", "a.txt");
        tap("Sub");
        shows("c.txt");
        PathBar bar = browser.findViewById(R.id.backTextView);
        assertEquals(new File(storage, "Docs/Sub"), bar.getCurrentDirectory());
        // Clicking the breadcrumb button labelled Docs jumps up one level, from Docs/Sub to Docs.
        find(bar, v -> v instanceof Button && ((Button) v).getText().toString().equals("Docs")).performClick();
        shows("Sub", "a.txt");
        // Back moves up one directory while above the storage root and leaves the activity
        // running. Only a back press at the root finishes the activity.
        browser.onBackPressed();
        shows("Docs", "b.txt");
        assertEquals(storage, bar.getCurrentDirectory());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void hiddenFilesAreListedOnlyWithShowHidden() {
        open(true);
        // .hidden appears only because open(true) stored show_hidden as true. With false it stays
        // out, as every other test's listing shows.
        shows("Docs", "b.txt", ".hidden");
    }

    @Test
    public void rowCheckboxesSelectAllOrNoneAndTheFilterShowsFilesOrFolders() {
        open(false);
        shows("Docs", "b.txt");
        ((CheckBox) rowView("b.txt").findViewById(R.id.checkbox)).performClick();
        assertEquals(Arrays.asList(new File(storage, "b.txt")), new ArrayList<File>(list().getSelectedItems()));
        // action_select toggles. With one of two rows selected, the first click selects both, and
        // the second click clears everything and unchecks the boxes.
        shadowOf(browser).clickMenuItem(R.id.action_select);
        assertEquals(2, list().getSelectedItems().size());
        assertTrue(((CheckBox) rowView("Docs").findViewById(R.id.checkbox)).isChecked());
        shadowOf(browser).clickMenuItem(R.id.action_select);
        assertEquals(0, list().getSelectedItems().size());
        assertFalse(((CheckBox) rowView("b.txt").findViewById(R.id.checkbox)).isChecked());

        // The filter items narrow the listing to files only, then folders only, and "all" restores
        // both.
        shadowOf(browser).clickMenuItem(R.id.files);
        assertEquals(Arrays.asList("b.txt"), names());
        shadowOf(browser).clickMenuItem(R.id.folders);
        assertEquals(Arrays.asList("Docs"), names());
        shadowOf(browser).clickMenuItem(R.id.all);
        shows("Docs", "b.txt");
    }

    @Test
    public void propertiesShowTheFolderSizeAsTheSumOfItsFilesAndCopyThePath() {
        open(false);
        shows("Docs", "b.txt");
        menu(11, "Docs");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String path = new File(storage, "Docs").getPath();
        View shown = dialog.getWindow().getDecorView();
        assertEquals("Docs", text(shown, R.id.NameTextView));
        assertEquals(path, text(shown, R.id.PathTextView));
        assertEquals("Folder", text(shown, R.id.TypeTextView));
        assertEquals("10 B", text(shown, R.id.SizeTextView));
        assertEquals("Read,Write", text(shown, R.id.PermissionsTextView));
        assertFalse(text(shown, R.id.LastmodifiedTextView).isEmpty());
        assertEquals("false", text(shown, R.id.HiddenTextView));
        // The copy button must place the absolute folder path on the clipboard as the primary
        // clip's first item.
        dialog.findViewById(R.id.copyPathButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(path, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sortOrdersByNameSizeTypeAndDateBothWays() throws Exception {
        String[] names = {"a.zip", "b.doc", "c.txt", "d.mp3"};
        int[] sizes = {300, 400, 100, 200};
        int[] ages = {2, 1, 4, 3};
        for (int i = 0; i < 4; i++) {
            File f = new File(storage, "Docs/Sub/" + names[i]);
            // Each file gets a distinct size, type and modification time, so every sort key gives
            // a different order.
            Files.write(f.toPath(), new byte[sizes[i]]);
            f.setLastModified(ages[i] * 100000000L);
        }
        open(false);
        tap("Docs");
        shows("Sub", "a.txt");
        tap("Sub");
        shows(names);
        // Ascending orders by first letter, one row per dialog option. Name gives a b c d. Size
        // gives c(100) d(200) a(300) b(400). Type, by extension, gives b.doc d.mp3 c.txt a.zip.
        // Date gives b(1) a(2) d(3) c(4).
        String[][] ascending = {{"a", "b", "c", "d"}, {"c", "d", "a", "b"}, {"b", "d", "c", "a"}, {"b", "a", "d", "c"}};
        for (int option = 0; option < 4; option++) {
            for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                shadowOf(browser).clickMenuItem(R.id.action_sort_files);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                dialog.getListView().setItemChecked(option, true);
                // The positive button sorts ascending, and the negative button gives the same key
                // reversed.
                click(dialog, button);
                List<String> order = new ArrayList<>(Arrays.asList(ascending[option]));
                if (button == AlertDialog.BUTTON_NEGATIVE) {
                    Collections.reverse(order);
                }
                waitFor(() -> firstLetters().equals(order));
            }
        }
    }

    @Test
    public void theNextFolderOpensInTheOrderLastChosen() throws Exception {
        String[] names = {"a.zip", "b.doc"};
        int[] sizes = {300, 100};
        for (int i = 0; i < 2; i++) {
            File f = new File(storage, "Docs/Sub/" + names[i]);
            Files.write(f.toPath(), new byte[sizes[i]]);
            // Sizes are a.zip 300 and b.doc 100, and the existing c.txt is 5 bytes, so a size sort
            // gives c.txt, b.doc, a.zip.
            f.setLastModified((i + 1) * 100000000L);
        }
        open(false);
        tap("Docs");
        shows("Sub", "a.txt");
        shadowOf(browser).clickMenuItem(R.id.action_sort_files);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Option 1, the size sort, is chosen while Docs is shown.
        dialog.getListView().setItemChecked(1, true);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The choice is kept on the application object as mode 1. The test waits for it because
        // the Sub listing opened next must already use it.
        waitFor(() -> ((FileTransferApp) browser.getApplication()).getMode() == 1);
        tap("Sub");
        waitFor(() -> names().equals(Arrays.asList("c.txt", "b.doc", "a.zip")));
    }

    private List<String> firstLetters() {
        List<String> letters = new ArrayList<>();
        for (String name : names()) {
            letters.add(name.substring(0, 1));
        }
        return letters;
    }

    private void tap(String name) {
        // A null view with the row position is enough to fire the list's item click as a tap.
        files.getListView().performItemClick(null, row(list(), name), 0);
    }

    /** Picks the item with the id in the row's context menu. */
    private void menu(int id, String name) {
        // AppTestSupport.contextItem pairs the id with that row's position, and the fragment
        // handles it as if picked from the long-press menu.
        files.onContextItemSelected(contextItem(id, row(list(), name)));
    }

    private void check(String name) {
        ((CheckBox) rowView(name).findViewById(R.id.checkbox)).performClick();
    }

    private AlertDialog dialog(String input) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.InputEditText)).setText(input);
        return dialog;
    }

    private void create(String name, int type) {
        shadowOf(browser).clickMenuItem(R.id.action_new_folder);
        AlertDialog dialog = dialog(name);
        ((Spinner) dialog.findViewById(R.id.fileTypesSpinner)).setSelection(type);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private void toasted(String text) {
        // The wait compares against the newest toast, so a later toast with other text would keep
        // it waiting.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newFileOrFolderIsCreatedHereAndListedButAnEmptyExistingOrUnmadeNameIsRefused() {
        open(false);
        tap("Docs");
        shows("Sub", "a.txt");
        // New items appear in the folder currently shown (Docs), not at the storage root.
        create("New", 1);
        shows("Sub", "a.txt", "New");
        create("n.txt", 0);
        shows("Sub", "a.txt", "New", "n.txt");
        assertTrue(new File(storage, "Docs/New").isDirectory());
        assertTrue(new File(storage, "Docs/n.txt").isFile());

        create("", 1);
        toasted(browser.getString(R.string.empty_file_Name_folder));
        create("a.txt", 1);
        toasted(browser.getString(R.string.file_already_exist));
        // The parent Missing does not exist, so creation fails with a "Permission Denied" toast
        // instead of making the folders.
        create("Missing/New", 1);
        toasted("Permission Denied");
        settle();
        // Still four rows (Sub, a.txt, New, n.txt). None of the three refused names added a row,
        // and the existing a.txt is untouched.
        assertEquals(4, names().size());
        assertTrue(new File(storage, "Docs/a.txt").isFile());
    }

    @Test
    public void renameRenamesOnDiskAndInTheListButNotToAnEmptyOrRefusedName() throws Exception {
        open(false);
        shows("Docs", "b.txt");
        // Picking item 4 on a row opens an input dialog, and the name typed there is what the file
        // is renamed to on disk.
        menu(4, "b.txt");
        click(dialog("r.txt"), AlertDialog.BUTTON_POSITIVE);
        shows("Docs", "r.txt");
        assertTrue(new File(storage, "r.txt").isFile());
        assertFalse(new File(storage, "b.txt").exists());

        menu(4, "r.txt");
        click(dialog(""), AlertDialog.BUTTON_POSITIVE);
        toasted("Empty File name");
        settle();
        shows("Docs", "r.txt");
        assertTrue(new File(storage, "r.txt").isFile());

        // Dest is made on disk after the listing loaded, so it is not a row. Renaming Docs to Dest
        // must then leave Docs and its contents where they were.
        file(new File(storage, "Dest"), "d.txt");
        menu(4, "Docs");
        click(dialog("Dest"), AlertDialog.BUTTON_POSITIVE);
        settle();
        shows("Docs", "r.txt");
        assertTrue(new File(storage, "Docs/a.txt").isFile());
    }

    @Test
    public void deleteByContextMenuOrOnTheSelectionRemovesFilesAndFolders() {
        open(false);
        shows("Docs", "b.txt");
        // Item 3 deletes from the row without confirmation, because delete_confirmation is not set
        // in this test.
        menu(3, "b.txt");
        shows("Docs");
        assertFalse(new File(storage, "b.txt").exists());
        check("Docs");
        shadowOf(browser).clickMenuItem(R.id.action_delete);
        // Deleting a checked folder removes it with its contents, leaving the root listing empty.
        shows();
        assertFalse(new File(storage, "Docs").exists());
    }

    @Test
    public void aFileTheStorageWontDeleteStaysListedThoughALaterOneIsDeleted() throws Exception {
        open(false);
        shows("Docs", "b.txt");
        File kept = file(storage, "kept.txt");
        // kept.txt is created after the listing loaded, so it is added to the adapter by hand. It
        // is wrapped in a File whose delete() always reports failure.
        list().add(new TransferEntry(new File(kept.getPath()) {
            @Override
            public boolean delete() {
                return false;
            }
        }, false));
        check("kept.txt");
        check("b.txt");
        shadowOf(browser).clickMenuItem(R.id.action_delete);
        // b.txt is selected after kept.txt, but its deletion still goes through. The refused entry
        // must stay listed afterwards.
        waitFor(() -> !new File(storage, "b.txt").exists());
        settle();
        assertTrue(names().contains("kept.txt"));
    }

    @Test
    public void withConfirmationOnlyConfirmDeletesAndCancelClearsTheSelection() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("delete_confirmation", true).commit();
        open(false);
        shows("Docs", "b.txt");
        check("b.txt");
        shadowOf(browser).clickMenuItem(R.id.action_delete);
        // Cancelling the confirmation clears the selection at once and deletes nothing.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, list().getSelectedItems().size());
        settle();
        assertTrue(new File(storage, "b.txt").exists());
        // The row menu's delete also waits for confirmation. The file survives until the positive
        // button is pressed.
        menu(3, "b.txt");
        settle();
        assertTrue(new File(storage, "b.txt").exists());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        shows("Docs");
        assertFalse(new File(storage, "b.txt").exists());
    }

    /** Lists the storage with a folder Dest beside Docs and b.txt, selects those two and copies them. */
    private void copyDocsAndB() {
        new File(storage, "Dest").mkdir();
        open(false);
        // Dest is created before open(), so it is listed alongside the other rows.
        shows("Docs", "b.txt", "Dest");
        check("Docs");
        check("b.txt");
        shadowOf(browser).clickMenuItem(R.id.action_copy);
    }

    @Test
    public void copyAndPastePutsTheSelectionIntoTheFolderShownAndListsIt() {
        copyDocsAndB();
        tap("Dest");
        shows();
        shadowOf(browser).clickMenuItem(R.id.action_paste);
        // Paste copies into the folder shown (Dest) and lists the new rows. Docs is copied
        // recursively and the originals stay in place.
        shows("Docs", "b.txt");
        assertTrue(new File(storage, "Dest/Docs/Sub/c.txt").isFile());
        assertTrue(new File(storage, "Dest/b.txt").isFile());
        assertTrue(new File(storage, "Docs/Sub/c.txt").isFile());

        // Copying b.txt from its row and then picking item 7 on the Docs row inside Dest pastes
        // b.txt into Dest/Docs.
        menu(5, "b.txt");
        menu(7, "Docs");
        waitFor(() -> new File(storage, "Dest/Docs/b.txt").isFile());
    }

    @Test
    public void aPasteWhoseFirstEntryIsGoneSaysSoThoughTheNextIsCopied() throws Exception {
        copyDocsAndB();
        // The copied Docs is removed before pasting, so the first entry of the selection no longer
        // exists.
        org.apache.commons.io.FileUtils.deleteDirectory(new File(storage, "Docs"));
        tap("Dest");
        shows();
        shadowOf(browser).clickMenuItem(R.id.action_paste);
        // The missing Docs gives a "Permission Denied" toast, but the paste carries on with b.txt.
        toasted("Permission Denied");
        assertTrue(new File(storage, "Dest/b.txt").isFile());
    }

    @Test
    public void moveSendsTheEntryToTheFolderPickedInTheFolderPicker() {
        new File(storage, "Dest").mkdir();
        open(false);
        shows("Docs", "b.txt", "Dest");
        move("Docs", "Dest");
        shows("b.txt", "Dest");
        assertTrue(new File(storage, "Dest/Docs/Sub/c.txt").isFile());
        assertFalse(new File(storage, "Docs").exists());
    }

    /** Move from the context menu, with the folder picked in FilePickerActivity. */
    private void move(String name, String folder) {
        menu(6, name);
        // Item 6 starts the picker. Its intent is replayed into a real FilePickerActivity, and the
        // picker's result is fed back to the browser as if returned.
        Intent pick = shadowOf(browser).getNextStartedActivity();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        picker.onFilePicked(Uri.fromFile(new File(storage, folder)));
        shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void aMoveOntoAnExistingTargetOrIntoItselfKeepsTheRowAndACopyIntoItselfGoesOneLevelDown() throws Exception {
        file(new File(storage, "Dest"), "b.txt");
        open(false);
        shows("Docs", "b.txt", "Dest");
        // Dest already has a b.txt, so the move is refused with a toast and both copies remain.
        move("b.txt", "Dest");
        toasted("Permission Denied");
        // The toast is cleared so the next wait sees only the toast from moving Docs into its own
        // subfolder.
        ShadowToast.reset();
        move("Docs", "Docs/Sub");
        toasted("Permission Denied");
        settle();
        // Still three rows (Docs, b.txt, Dest), and both refused sources remain in place.
        assertEquals(3, names().size());
        assertTrue(new File(storage, "b.txt").isFile());
        assertTrue(new File(storage, "Docs/a.txt").isFile());

        check("Dest");
        shadowOf(browser).clickMenuItem(R.id.action_copy);
        tap("Dest");
        shows("b.txt");
        // Pasting Dest into itself does not recurse: it yields a single nested copy at
        // Dest/Dest/b.txt.
        shadowOf(browser).clickMenuItem(R.id.action_paste);
        shows("b.txt", "Dest");
        assertTrue(new File(storage, "Dest/Dest/b.txt").isFile());
    }
}
