/*
 * Checks the browser's Compress and Extract jobs. Compressing the selection or a single row's item
 * must write an archive of the chosen type holding every file and folder recursively, and
 * extracting unpacks into the folder shown. The setup makes notes.txt and album/{a.jpg,
 * sub/b.txt}. open() builds the browser through AppTestSupport.fileBrowser with the expected row
 * count, and entries() reads an archive back through commons-compress as a sorted set of entry
 * names, directories ending in "/".
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.click;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.contextItem;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.file;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.row;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.ListFragment;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileBrowserActivity;

/** Issue 5 job 7: Compress and Extract in the file browser opened from the Files shortcut. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsArchiveTest {

    private File storage;
    private FileBrowserActivity activity;
    private ListFragment files;

    @Before
    public void setUp() throws Exception {
        storage = AppTestSupport.grantStorage();
        file(storage, "notes.txt");
        file(new File(storage, "album/sub"), "b.txt");
        file(new File(storage, "album"), "a.jpg");
    }

    private void open(int rows) {
        // The row count passed here is how many rows the root listing is expected to show.
        files = AppTestSupport.fileBrowser(rows);
        activity = (FileBrowserActivity) files.getActivity();
    }

    /** Fills in the archive dialog and presses OK. */
    private static void archive(String name, int type) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.InputEditText)).setText(name);
        ((Spinner) dialog.findViewById(R.id.archiveTypesSpinner)).setSelection(type);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static TreeSet<String> entries(File archive) throws Exception {
        TreeSet<String> names = new TreeSet<>();
        // ArchiveStreamFactory detects the format from the stream's leading bytes, and buffering
        // provides the mark/reset that detection needs.
        try (ArchiveInputStream<?> in = new ArchiveStreamFactory().createArchiveInputStream(new BufferedInputStream(new FileInputStream(archive)))) {
            for (ArchiveEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }

    @Test
    public void compressPutsEverySelectedFileAndFolderIntoTheChosenArchive() throws Exception {
        open(2);
        shadowOf(activity).clickMenuItem(R.id.action_select);
        shadowOf(activity).clickMenuItem(R.id.action_compress);
        // Compressing a selection offers an empty name, whereas a single row's item prefills the
        // row's name, as shown below.
        assertEquals("", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.InputEditText)).getText().toString());
        archive("pack", 1);
        // The row count rises from 2 to 3 once pack.tar appears. row() then fails the test if the
        // name is missing.
        waitFor(() -> files.getListAdapter().getCount() == 3);
        row(files.getListAdapter(), "pack.tar");
        assertEquals(new TreeSet<>(Arrays.asList("notes.txt", "album/", "album/a.jpg", "album/sub/", "album/sub/b.txt")),
                entries(new File(storage, "pack.tar")));

        // Item 9 compresses just this folder, so the zip holds album and its subtree without
        // notes.txt or pack.tar.
        files.onContextItemSelected(contextItem(9, row(files.getListAdapter(), "album")));
        assertEquals("album", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.InputEditText)).getText().toString());
        archive("album", 0);
        waitFor(() -> files.getListAdapter().getCount() == 4);
        assertEquals(new TreeSet<>(Arrays.asList("album/", "album/a.jpg", "album/sub/", "album/sub/b.txt")), entries(new File(storage, "album.zip")));
    }

    @Test
    public void anEmptyNameOrNoSelectionMakesNoArchiveAndAnExistingArchiveIsReplaced() throws Exception {
        file(storage, "pack.jar");
        open(3);
        shadowOf(activity).clickMenuItem(R.id.action_compress);
        // With nothing selected, no dialog opens and a toast explains why.
        assertEquals("No Files Selected", ShadowToast.getTextOfLatestToast());
        files.onContextItemSelected(contextItem(9, row(files.getListAdapter(), "notes.txt")));
        archive("", 2);
        assertEquals(activity.getString(R.string.empty_file_Name), ShadowToast.getTextOfLatestToast());

        files.onContextItemSelected(contextItem(9, row(files.getListAdapter(), "notes.txt")));
        archive("pack", 2);
        // pack.jar already exists. Compressing notes.txt under that name replaces it, so
        // afterwards it holds only notes.txt and no second pack archive is made beside it.
        waitFor(() -> "Archive File Created:pack.jar".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new TreeSet<>(Arrays.asList("notes.txt")), entries(new File(storage, "pack.jar")));
        assertEquals(1, new File(storage, "").list((dir, name) -> name.startsWith("pack")).length);
    }

    @Test
    public void extractIsOfferedForArchivesAndUnpacksIntoTheFolderShownSkippingEntriesOutsideIt() throws Exception {
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(new File(storage, "in.zip"))) {
            // Every entry's content is "new " plus its name. The last two entries point above the
            // target folder.
            for (String name : new String[] {"docs/", "docs/x.txt", "deep/y.txt", "notes.txt", "../evil.txt", "../outside/"}) {
                out.putArchiveEntry(new ZipArchiveEntry(name));
                out.write(("new " + name).getBytes(StandardCharsets.UTF_8));
                out.closeArchiveEntry();
            }
        }
        open(3);
        for (String name : new String[] {"in.zip", "notes.txt"}) {
            ContextMenuBuilder menu = new ContextMenuBuilder(activity);
            int row = row(files.getListAdapter(), name);
            files.onCreateContextMenu(menu, files.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
            // Archives offer item 10 and lack item 9, while ordinary files have item 9 and lack
            // item 10.
            assertEquals(name.endsWith(".zip"), menu.findItem(10) != null);
            assertEquals(name.endsWith(".zip"), menu.findItem(9) == null);
        }
        files.onContextItemSelected(contextItem(10, row(files.getListAdapter(), "in.zip")));
        // Five rows: in.zip, notes.txt and album, plus the new docs and deep folders. notes.txt is
        // overwritten rather than duplicated.
        waitFor(() -> files.getListAdapter().getCount() == 5);
        row(files.getListAdapter(), "docs");
        assertEquals("new docs/x.txt", new String(Files.readAllBytes(new File(storage, "docs/x.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("new deep/y.txt", new String(Files.readAllBytes(new File(storage, "deep/y.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("new notes.txt", new String(Files.readAllBytes(new File(storage, "notes.txt").toPath()), StandardCharsets.UTF_8));
        // Entries whose path leaves the target folder are skipped, so nothing is written beside
        // the storage directory.
        assertFalse(new File(storage.getParentFile(), "evil.txt").exists());
        assertFalse(new File(storage.getParentFile(), "outside").exists());
    }
}
