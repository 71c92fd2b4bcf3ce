/*
 * Covers separate behaviours of several screens: pasting into the file browser, deleting on a
 * hidden card through a documents provider, sharing from search results by content URI, app search
 * and de-duplication, and filtering documents. setUp grants storage before each test, and
 * shownList fetches a screen's ListFragment by container id. Each test polls with waitFor because
 * lists load after the main thread returns. installApp registers packages with the shadow package
 * manager for the app-list tests.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.contextItem;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.file;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.row;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.widget.SearchView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.filebrowser.FileItem;
import app.filelist.AppEntry;
import app.model.TransferEntry;
import my.mobi.android.apps4u.btfiletransfer.applist.AppsListActivity;
import my.mobi.android.apps4u.btfiletransfer.documents.DocumentsActivity;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileBrowserActivity;
import my.mobi.android.apps4u.btfiletransfer.search.SearchActivity;

/** The slips mended in place: each case fails on the code as it was and passes on the mend. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    private File storage;

    @Before
    public void setUp() {
        storage = AppTestSupport.grantStorage();
    }

    /**
     * Only the adapter is null-checked by callers, so the fragment itself must already be in its
     * container once setup returns.
     */
    private static ListFragment shownList(androidx.fragment.app.FragmentActivity activity, int container) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void pasteCopiesFilesAndFoldersIntoTheFolderShown() throws Exception {
        File source = file(storage, "notes.txt");
        File folder = file(new File(storage, "album"), "a.jpg").getParentFile();
        new File(storage, "target").mkdirs();
        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        ListFragment files = shownList(activity, R.id.files_container);
        // Three rows at the storage root: notes.txt, album and target.
        waitFor(() -> files.getListAdapter() != null && files.getListAdapter().getCount() == 3);

        ListView list = files.getListView();
        // Opening target makes it the folder shown, which is empty, hence the wait for zero rows.
        list.performItemClick(null, row(files.getListAdapter(), "target"), 0);
        waitFor(() -> files.getListAdapter().getCount() == 0);
        // MainActivity.items is a static list the screens share; the entries added here are what
        // paste copies.
        MainActivity.items.add(new TransferEntry(source, false));
        MainActivity.items.add(new TransferEntry(folder, false));
        shadowOf(activity).clickMenuItem(R.id.action_paste);

        // Folders are copied with their contents, as album/a.jpg arrives, and copying leaves the
        // source in place.
        waitFor(() -> new File(storage, "target/album/a.jpg").exists());
        assertTrue(new File(storage, "target/notes.txt").isFile());
        assertTrue(source.exists());
    }

    @Test
    public void deleteOnAHiddenCardDeletesTheFileThroughTheGrantedTree() throws Exception {
        // The card directory is named by CARD and sits beside the storage root.
        File card = new File(storage.getParentFile(), CardDocumentsProvider.CARD);
        File song = file(new File(card, "Music"), "song.mp3");
        // The provider's static root must be set before the provider is set up so its documents
        // map onto the card folder.
        CardDocumentsProvider.root = card;
        Robolectric.setupContentProvider(CardDocumentsProvider.class, CardDocumentsProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // A persisted read and write grant on the card's tree URI, built from the authority and
        // document id CARD plus ":", which is what the browser deletes through.
        app.getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(
                CardDocumentsProvider.AUTHORITY, CardDocumentsProvider.CARD + ":"),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Marked hidden, labelled with CARD so it matches the granted tree, and inserted at index
        // 1 of the storage list.
        FileItem cardItem = new FileItem(2, "SD card", card.getAbsolutePath());
        cardItem.setHidden(true);
        cardItem.setLabel(CardDocumentsProvider.CARD);
        ((BtFileTransferApp) app).getStorage().getStorageList(app).add(1, cardItem);

        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        // Navigation position 1 is the card just inserted.
        activity.onNavigationItemSelected(1, 1);
        AppTestSupport.settle();
        ListFragment files = shownList(activity, R.id.files_container);
        waitFor(() -> files.getListAdapter() != null && files.getListAdapter().getCount() == 1);
        // Opens Music, the only entry on the card, then waits until its only row is song.mp3.
        files.getListView().performItemClick(null, 0, 0);
        waitFor(() -> files.getListAdapter().getCount() == 1 && files.getListAdapter().getItem(0).equals(song));
        // Context item 3 is delete; delete_confirmation is unset, so it runs without a dialog.
        files.onContextItemSelected(contextItem(3, 0));
        waitFor(() -> files.getListAdapter().getCount() == 0);

        assertFalse(song.exists());
    }

    @Test
    public void shareFromSearchResultsHandsOverAContentUriTheReceiverCanRead() throws Exception {
        file(new File(storage, "Music"), "song.mp3");
        // Starts SearchActivity directly with a path that has no trailing slash, unlike the one
        // the home screen passes.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("queryString", "song")
                .putStringArrayListExtra("STORAGE_PATHS", new ArrayList<>(Collections.singletonList(storage.getPath())));
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ListFragment results = shownList(activity, R.id.search_container);
        waitFor(() -> results.getListAdapter() != null && results.getListAdapter().getCount() == 1);

        // Context item 2 on the only row is share.
        results.onContextItemSelected(contextItem(2, 0));

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", stream.getScheme());
        // Reading back through the content resolver proves the URI resolves to the file; file()
        // wrote the file's own name as its content.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals("song.mp3", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void appSearchMatchesTheAppLabel() {
        // Of the two installed apps, only one has "cam" in its label.
        installApp("com.example.camera", "Camera Pro");
        installApp("com.example.notes", "Notes");
        AppsListActivity activity = Robolectric.buildActivity(AppsListActivity.class).setup().get();
        ListFragment apps = shownList(activity, R.id.apps_container);
        // The app under test can appear in the list too, so the wait asks for at least two rows.
        waitFor(() -> apps.getListAdapter() != null && apps.getListAdapter().getCount() >= 2);

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("cam", false);

        // Setting the query without submitting it already filters the list.
        waitFor(() -> apps.getListAdapter().getCount() == 1);
        assertEquals("com.example.camera", ((AppEntry) apps.getListAdapter().getItem(0)).info.packageName);
    }

    @Test
    public void anAppWithTwoLauncherActivitiesIsListedOnce() {
        // show_all_apps on, so the list also includes the app under test, as the sorted check
        // below expects.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_all_apps", true).commit();
        // One package with two launcher activities.
        installApp("com.example.two", "Two", "com.example.two.Main", "com.example.two.Widgets");
        AppsListActivity activity = Robolectric.buildActivity(AppsListActivity.class).setup().get();
        ListFragment apps = shownList(activity, R.id.apps_container);
        waitFor(() -> apps.getListAdapter() != null);

        List<String> listed = new ArrayList<>();
        for (int i = 0; i < apps.getListAdapter().getCount(); i++) {
            listed.add(((AppEntry) apps.getListAdapter().getItem(i)).info.packageName);
        }
        // The package is listed once despite its two launcher entries; sorting makes the check
        // independent of list order.
        assertEquals(Arrays.asList("com.example.two", RuntimeEnvironment.getApplication().getPackageName()), listed.stream().sorted().collect(Collectors.toList()));
    }

    /** Installs an app; each named activity gets a launcher entry. */
    static void installApp(String packageName, String label, String... launcherActivities) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (String activity : launcherActivities) {
            ComponentName component = new ComponentName(packageName, activity);
            packages.addActivityIfNotPresent(component);
            packages.addIntentFilterForActivity(component, launcher);
        }
    }

    @Test
    public void documentsListAndFilterSpreadsheets() throws Exception {
        file(storage, "budget.xls");
        file(storage, "report.pdf");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DocumentsActivity.class)
                .putStringArrayListExtra("STORAGE_PATHS", new ArrayList<>(Collections.singletonList(storage.getPath() + "/")));
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class, open).setup().get();
        ListFragment documents = shownList(activity, R.id.docs_container);
        waitFor(() -> documents.getListAdapter() != null && documents.getListAdapter().getCount() == 2);

        // The spreadsheet menu item keeps budget.xls and drops report.pdf.
        shadowOf(activity).clickMenuItem(R.id.spreadsheet);

        waitFor(() -> documents.getListAdapter().getCount() == 1);
        row(documents.getListAdapter(), "budget.xls");
    }
}
