/*
 * Opens the Photos, Videos, Music, Documents and Zip Files list screens with the extras the home
 * screen sends and checks what each lists and what its menus and row actions do. The listed files
 * are fixtures written under the granted storage root. open() builds the activity, keeps it in the
 * screen field that menu() and started() act on, and polls until the list fragment has an adapter.
 * Tests then act through menu items, context items, search queries or row clicks and use waitFor
 * to poll for the list or the files to change. files() has to run before open() for a screen to
 * find anything.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.filebrowser.FileUtils;
import my.mobi.android.apps4u.btfiletransfer.documents.DocumentsActivity;
import my.mobi.android.apps4u.btfiletransfer.gallery.GalleryActivity;
import my.mobi.android.apps4u.btfiletransfer.music.MusicActivity;
import my.mobi.android.apps4u.btfiletransfer.photo.PhotosActivity;
import my.mobi.android.apps4u.btfiletransfer.videos.VideosActivity;
import my.mobi.android.apps4u.btfiletransfer.zipfiles.ZipFilesActivity;

/** Issue 6: the Photos, Videos, Music, Documents and Zip Files screens, opened as the home screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * Component that install() registers as a viewer; the documents and zip screens offer it by
     * its label in their own app list.
     */
    private static final ComponentName VIEWER = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");

    /**
     * Storage root returned by grantStorage; fixture paths and the rename and delete checks are
     * relative to it.
     */
    private File storage;
    /**
     * The screen opened last; menu() and started() act on it, so opening another screen moves them
     * to that screen.
     */
    private FileTransferActivity screen;

    @Before
    public void setUp() {
        storage = AppTestSupport.grantStorage();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Photos, videos, music, documents and archives in several folders, a nested one and hidden ones. */
    private void files() throws Exception {
        File camera = new File(storage, "DCIM/Camera");
        camera.mkdirs();
        // cam.jpg is a real 50 by 20 image, PNG-encoded despite its name, so the thumbnail check
        // can wait for a decoded width of 50.
        try (FileOutputStream out = new FileOutputStream(new File(camera, "cam.jpg"))) {
            Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file(camera, "clip.mp4");
        // A file under a .thumbnails folder, which the photos screen does not list even with
        // show_hidden.
        file(new File(storage, "DCIM/.thumbnails"), "thumb.jpg");
        // Inside a hidden folder, so it is listed only when show_hidden is true.
        file(new File(storage, ".hidden"), "secret.jpg");
        // Two folders deep, so a screen lists it only if the scan recurses.
        file(new File(storage, "Pictures/nested/deep"), "pic.gif");
        // Download holds one file for each screen, so each screen's downloaded filter leaves
        // exactly one row; sheet.xlsx is the spreadsheet for Documents.
        for (String name : new String[] {"dl.png", "film.mov", "tune.ogg", "big-archive.zip", "sheet.xlsx"}) {
            file(new File(storage, "Download"), name);
        }
        file(new File(storage, "Music"), "song.mp3");
        // notes.txt is absent from every expected list, so the Documents screen does not take
        // .txt.
        for (String name : new String[] {"report.docx", "memo.doc", "slides.pptx", "notes.txt"}) {
            file(new File(storage, "Documents"), name);
        }
        file(new File(storage, "Documents/old/deep"), "paper.pdf");
        // tar and jar files count as archives on the Zip Files screen.
        file(new File(storage, "backup"), "c.tar");
        file(new File(storage, "backup"), "lib.jar");
    }

    /** Starts the screen with the intent the home screen sends and waits for its list. */
    private ListFragment open(Class<? extends FileTransferActivity> type, int container, boolean showHidden) {
        // show_hidden and STORAGE_PATHS are the extras the screen reads; the single storage path
        // is sent with a trailing slash.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("show_hidden", showHidden)
                .putStringArrayListExtra("STORAGE_PATHS", new ArrayList<>(Collections.singletonList(storage.getPath() + "/")));
        screen = Robolectric.buildActivity(type, intent).setup().get();
        // Each screen hosts its list in its own container id, which the caller passes in.
        ListFragment list = (ListFragment) screen.getSupportFragmentManager().findFragmentById(container);
        // Polls until the list fragment has an adapter.
        waitFor(() -> list.getListAdapter() != null);
        return list;
    }

    private static List<String> names(ListFragment list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((File) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static Set<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    /** Opens the screen, checks it lists exactly these files and that a row shows name, size and date. */
    private ListFragment listed(Class<? extends FileTransferActivity> type, int container, String... names) {
        ListFragment list = open(type, container, false);
        // Compared as sorted sets, so the order of the list does not matter here.
        assertEquals(set(names), new TreeSet<>(names(list)));
        // Row 0 is checked against its adapter item. Its TextViews, skipping the CheckBox (itself
        // a TextView), must read name, formatted size and modification date in that order.
        File shown = (File) list.getListAdapter().getItem(0);
        List<String> texts = new ArrayList<>();
        ViewGroup row = (ViewGroup) list.getListView().getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView && !(row.getChildAt(i) instanceof CheckBox)) {
                texts.add(((TextView) row.getChildAt(i)).getText().toString());
            }
        }
        String date = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(new Date(shown.lastModified()));
        assertEquals(Arrays.asList(shown.getName(), FileUtils.formatSize(shown.length()), date), texts);
        return list;
    }

    private void menu(int id) {
        shadowOf(screen).clickMenuItem(id);
    }

    private void filter(ListFragment list, int id, String... names) {
        // Chooses the filter from the screen's menu and checks the list at once, with no waiting.
        menu(id);
        assertEquals(set(names), new TreeSet<>(names(list)));
    }

    /** Installs another app's activity that handles the action on any type, as a device's apps declare it. */
    private Intent started() {
        // Removes and returns the next intent started by the current screen, or null when nothing
        // has been started since the last call.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertView(Intent open, String type) {
        // A view intent must carry the screen's wildcard type, a content URI rather than a file
        // path, and the read grant flag so the receiving app can open the URI.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(type, open.getType());
        assertEquals("content", open.getData().getScheme());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void eachScreenListsExactlyItsTypesUnderStorageWithNameSizeDateAndPhotoThumbnails() throws Exception {
        files();
        ListFragment photos = listed(PhotosActivity.class, R.id.photos_container, "cam.jpg", "dl.png", "pic.gif");
        // The icon is the row's first child; the thumbnail arrives later, so the test polls until
        // the bitmap decoded from cam.jpg is 50 wide.
        ImageView icon = (ImageView) ((ViewGroup) photos.getListView().getChildAt(row(photos.getListAdapter(), "cam.jpg"))).getChildAt(0);
        waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 50);
        listed(VideosActivity.class, R.id.videos_container, "clip.mp4", "film.mov");
        listed(MusicActivity.class, R.id.music_container, "song.mp3", "tune.ogg");
        // Documents takes doc, docx, pptx, xlsx and pdf, including the pdf two folders deep.
        listed(DocumentsActivity.class, R.id.docs_container, "report.docx", "memo.doc", "slides.pptx", "sheet.xlsx", "paper.pdf");
        listed(ZipFilesActivity.class, R.id.zip_container, "big-archive.zip", "c.tar", "lib.jar");
    }

    @Test
    public void hiddenFilesOnlyWithShowHiddenThumbnailFoldersNeverAndNoFileShowsTheEmptyText() throws Exception {
        // Opened before files(), so the storage holds nothing for the screen; the empty view shows
        // text specific to the screen.
        ListFragment none = open(MusicActivity.class, R.id.music_container, true);
        assertEquals(0, none.getListAdapter().getCount());
        assertEquals("No Music Found", ((TextView) none.getListView().getEmptyView()).getText().toString());

        files();
        // With show_hidden, secret.jpg under .hidden appears, while thumb.jpg under .thumbnails
        // still does not.
        assertEquals(set("cam.jpg", "dl.png", "pic.gif", "secret.jpg"), new TreeSet<>(names(open(PhotosActivity.class, R.id.photos_container, true))));
    }

    @Test
    public void typingInTheSearchBoxNarrowsTheListByNameAndClearingItBringsEveryRowBack() throws Exception {
        files();
        // Each row gives the screen, its container, a query and the single match expected. CAM
        // finding cam.jpg shows the match ignores case; .pdf finding paper.pdf shows it matches
        // anywhere in the name.
        Object[][] screens = {{PhotosActivity.class, R.id.photos_container, "CAM", "cam.jpg"},
                {VideosActivity.class, R.id.videos_container, "fil", "film.mov"}, {MusicActivity.class, R.id.music_container, "son", "song.mp3"},
                {DocumentsActivity.class, R.id.docs_container, ".pdf", "paper.pdf"}, {ZipFilesActivity.class, R.id.zip_container, "lib", "lib.jar"}};
        for (Object[] each : screens) {
            ListFragment list = open((Class<? extends FileTransferActivity>) each[0], (Integer) each[1], false);
            int all = list.getListAdapter().getCount();
            SearchView box = screen.findViewById(R.id.search_view);
            // setQuery without submit still triggers the text-change filtering, and the test polls
            // until only the match remains.
            box.setQuery((String) each[2], false);
            waitFor(() -> names(list).equals(Collections.singletonList(each[3])));
            // Clearing the query brings back the full count with no waiting.
            box.setQuery("", false);
            assertEquals(all, list.getListAdapter().getCount());
        }
    }

    @Test
    public void folderAndTypeFiltersNarrowTheListAndAllRestoresIt() throws Exception {
        files();
        ListFragment photos = open(PhotosActivity.class, R.id.photos_container, false);
        // camera keeps only files under DCIM/Camera and downloaded only those under Download; all
        // restores the full list.
        filter(photos, R.id.camera, "cam.jpg");
        filter(photos, R.id.downloaded, "dl.png");
        filter(photos, R.id.all, "cam.jpg", "dl.png", "pic.gif");
        ListFragment videos = open(VideosActivity.class, R.id.videos_container, false);
        filter(videos, R.id.camera, "clip.mp4");
        filter(videos, R.id.downloaded, "film.mov");
        filter(videos, R.id.all, "clip.mp4", "film.mov");
        ListFragment music = open(MusicActivity.class, R.id.music_container, false);
        filter(music, R.id.downloaded, "tune.ogg");
        filter(music, R.id.all, "song.mp3", "tune.ogg");
        ListFragment zips = open(ZipFilesActivity.class, R.id.zip_container, false);
        filter(zips, R.id.downloaded, "big-archive.zip");
        filter(zips, R.id.all, "big-archive.zip", "c.tar", "lib.jar");
        ListFragment docs = open(DocumentsActivity.class, R.id.docs_container, false);
        // The doc filter takes both doc and docx.
        filter(docs, R.id.doc, "report.docx", "memo.doc");
        filter(docs, R.id.pdf, "paper.pdf");
        filter(docs, R.id.presentation, "slides.pptx");
        filter(docs, R.id.spreadsheet, "sheet.xlsx");
        filter(docs, R.id.all, "report.docx", "memo.doc", "slides.pptx", "sheet.xlsx", "paper.pdf");
    }

    @Test
    public void selectedFilesGoToTheBluetoothAppOrOtherAppsAndAreDeletedAfterConfirm() throws Exception {
        // Installs the Bluetooth app the send action targets; delete_confirmation true makes a
        // delete ask first.
        bluetoothApp();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("delete_confirmation", true).commit();
        files();
        ListFragment photos = open(PhotosActivity.class, R.id.photos_container, false);

        // The first action_select marks all three rows, so both sends carry three URIs; the second
        // one, before the delete, clears the marks.
        menu(R.id.action_select);
        for (int item = 0; item < 2; item++) {
            menu(R.id.action_send_bluetooth);
            // The send list has two items: item 0 aims the intent at the Bluetooth app's
            // component, and item 1 leaves the component null; both use ACTION_SEND_MULTIPLE with
            // content URIs.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            Intent send = started();
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            assertEquals(item == 0 ? BLUETOOTH : null, send.getComponent());
            List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
            assertEquals(3, uris.size());
            assertEquals("content", uris.get(0).getScheme());
        }

        menu(R.id.action_select);
        menu(R.id.action_delete);
        assertEquals("No Photos Selected", ShadowToast.getTextOfLatestToast());

        // Ticks one row's checkbox; delete then asks first, and the file stays on disk until Yes
        // is pressed.
        photos.getListView().getChildAt(row(photos.getListAdapter(), "dl.png")).findViewById(R.id.checkbox).performClick();
        menu(R.id.action_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(new File(storage, "Download/dl.png").exists());
        AppTestSupport.click(confirm, AlertDialog.BUTTON_POSITIVE);
        // Polls until the list drops to two rows, and only then checks the file.
        waitFor(() -> photos.getListAdapter().getCount() == 2);
        assertFalse(new File(storage, "Download/dl.png").exists());
        assertEquals(set("cam.jpg", "pic.gif"), new TreeSet<>(names(photos)));
    }

    @Test
    public void longPressSendsSharesShowsPropertiesRenamesAndDeletesTheRow() throws Exception {
        bluetoothApp();
        files();
        ListFragment photos = open(PhotosActivity.class, R.id.photos_container, false);
        int cam = row(photos.getListAdapter(), "cam.jpg");

        // The id passed to contextItem selects the long-press action: 1 sends to the Bluetooth
        // app, 2 shares through a chooser, 6 shows properties, 4 renames, 3 deletes and 5 opens.
        photos.onContextItemSelected(contextItem(1, cam));
        Intent send = started();
        assertEquals(BLUETOOTH, send.getComponent());
        // A single send carries one EXTRA_STREAM URI, not a list.
        assertEquals("content", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getScheme());

        photos.onContextItemSelected(contextItem(2, cam));
        Intent share = started();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("image/*", share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getType());

        photos.onContextItemSelected(contextItem(6, cam));
        AlertDialog properties = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(new File(storage, "DCIM/Camera/cam.jpg").getPath(), ((TextView) properties.findViewById(R.id.PathTextView)).getText().toString());

        photos.onContextItemSelected(contextItem(4, cam));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.InputEditText)).setText("beach.jpg");
        AppTestSupport.click(rename, AlertDialog.BUTTON_POSITIVE);
        // The rename is done on disk under the same folder, and the list then shows the new name.
        waitFor(() -> names(photos).contains("beach.jpg"));
        assertTrue(new File(storage, "DCIM/Camera/beach.jpg").exists());
        assertFalse(new File(storage, "DCIM/Camera/cam.jpg").exists());
        // Creates a folder named old next to the photo, so renaming beach.jpg to old collides;
        // after settling, beach.jpg is still listed.
        file(new File(storage, "DCIM/Camera/old"), "x.txt");
        photos.onContextItemSelected(contextItem(4, row(photos.getListAdapter(), "beach.jpg")));
        rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.InputEditText)).setText("old");
        AppTestSupport.click(rename, AlertDialog.BUTTON_POSITIVE);
        AppTestSupport.settle();
        assertTrue(names(photos).contains("beach.jpg"));

        // No delete_confirmation is stored in this test, and the context delete removes the file
        // without a dialog.
        photos.onContextItemSelected(contextItem(3, row(photos.getListAdapter(), "dl.png")));
        waitFor(() -> !names(photos).contains("dl.png"));
        assertFalse(new File(storage, "Download/dl.png").exists());
    }

    @Test
    public void openingARowUsesTheScreensViewerOrSaysThereIsNone() throws Exception {
        files();
        // checkActivities(true) makes a start fail when nothing resolves the intent, so the video
        // and music screens fall back to their no-player toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ListFragment videos = open(VideosActivity.class, R.id.videos_container, false);
        videos.getListView().performItemClick(null, 0, 0);
        assertEquals("No Video player installed on this device!", ShadowToast.getTextOfLatestToast());
        ListFragment music = open(MusicActivity.class, R.id.music_container, false);
        music.getListView().performItemClick(null, 0, 0);
        assertEquals("No Music player installed on this device!", ShadowToast.getTextOfLatestToast());
        // The context open item on the music screen finds no player either: three toasts in all
        // and nothing started.
        music.onContextItemSelected(contextItem(5, 0));
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(started());

        // A catch-all VIEW handler lets the music, video and photo screens start view intents with
        // their own wildcard types.
        install(VIEWER, "Viewer", new IntentFilter(Intent.ACTION_VIEW, "*/*"));
        music.getListView().performItemClick(null, 0, 0);
        assertView(started(), "audio/*");
        videos = open(VideosActivity.class, R.id.videos_container, false);
        videos.getListView().performItemClick(null, 0, 0);
        assertView(started(), "video/*");
        ListFragment photos = open(PhotosActivity.class, R.id.photos_container, false);
        photos.onContextItemSelected(contextItem(5, 0));
        assertView(started(), "image/*");

        // Documents and archives instead show the screen's own list of handling apps, and picking
        // the first item aims the intent at that app's component.
        for (ListFragment list : Arrays.asList(open(DocumentsActivity.class, R.id.docs_container, false), open(ZipFilesActivity.class, R.id.zip_container, false))) {
            list.getListView().performItemClick(null, 0, 0);
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Viewer", shadowOf(chooser).getItems()[0].toString());
            shadowOf(chooser).clickOnItem(0);
            Intent open = started();
            assertEquals(VIEWER, open.getComponent());
            assertEquals("content", open.getData().getScheme());
        }
    }

    @Test
    public void sortOrdersTheListByTheChosenFieldAndDirection() throws Exception {
        files();
        ListFragment zips = open(ZipFilesActivity.class, R.id.zip_container, false);
        menu(R.id.action_sort_zip_files);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Sort item 1 with the positive button orders c.tar, lib.jar, big-archive.zip, an order
        // taken from what AppTestSupport.file writes, not from the names.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(zips).equals(Arrays.asList("c.tar", "lib.jar", "big-archive.zip")));

        menu(R.id.action_sort_zip_files);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 with the negative button gives lib.jar, c.tar, big-archive.zip, which is the
        // names in descending order.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> names(zips).equals(Arrays.asList("lib.jar", "c.tar", "big-archive.zip")));
    }

    @Test
    public void theGalleryFromPhotosSwipesWithItsTitleAndADeleteThereRemovesTheFileOnBack() throws Exception {
        files();
        ListFragment photos = open(PhotosActivity.class, R.id.photos_container, false);
        int at = row(photos.getListAdapter(), "dl.png");
        // Clicking a photo row starts the gallery for a result instead of an outside viewer.
        photos.getListView().performItemClick(null, at, at);
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the intent the photos screen started, so the gallery opens on the clicked
        // photo.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
        assertEquals("dl.png", gallery.getSupportActionBar().getTitle().toString());
        ViewPager pager = (ViewPager) gallery.getSupportFragmentManager().findFragmentByTag("GalleryFragment").getView();
        // Index of the next photo, wrapping over the three photos; if dl.png is at 2, the next is
        // 0. The title check confirms the gallery follows the list's order.
        int next = (at + 1) % 3;
        pager.setCurrentItem(next);
        File swiped = (File) photos.getListAdapter().getItem(next);
        assertEquals(swiped.getName(), gallery.getSupportActionBar().getTitle().toString());

        // Deletes the photo that was swiped to, then goes back. The missing file and the two-row
        // list are checked only after the gallery's result has been fed to the photos screen.
        shadowOf(gallery).clickMenuItem(R.id.action_delete);
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        shadowOf(screen).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitFor(() -> photos.getListAdapter().getCount() == 2);
        assertFalse(swiped.exists());
        assertFalse(names(photos).contains(swiped.getName()));
    }
}
