/*
 * Checks the home screen's shortcut grid: tap(home, i) taps the i-th shortcut and returns the
 * started intent, whose component and extras are compared for each index. assertListed builds the
 * target screen from that intent to check it lists files from storage. The last test shows that
 * without storage access a tap only asks for permissions and opens nothing.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.file;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.grantStorage;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.home;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.row;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.tap;
import static my.mobi.android.apps4u.btfiletransfer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import my.mobi.android.apps4u.btfiletransfer.applist.AppsListActivity;
import my.mobi.android.apps4u.btfiletransfer.documents.DocumentsActivity;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileBrowserActivity;
import my.mobi.android.apps4u.btfiletransfer.music.MusicActivity;
import my.mobi.android.apps4u.btfiletransfer.photo.PhotosActivity;
import my.mobi.android.apps4u.btfiletransfer.videos.VideosActivity;
import my.mobi.android.apps4u.btfiletransfer.zipfiles.ZipFilesActivity;

/** Item 4 of issue 4: a tap on a home-screen shortcut opens its section. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    @Test
    public void eachShortcutOpensItsScreenWithTheStorageAndShowHidden() {
        // Storage is granted before home() so the home screen finds it readable when it starts.
        File storage = grantStorage();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_hidden", true).commit();
        MainActivity home = home();
        // The order matches the indices tap uses, from 0 for the file browser to 6 for the apps
        // list.
        Class<?>[] screens = {FileBrowserActivity.class, PhotosActivity.class, VideosActivity.class, MusicActivity.class,
                DocumentsActivity.class, ZipFilesActivity.class, AppsListActivity.class};

        for (int i = 0; i < screens.length; i++) {
            Intent started = tap(home, i);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only indices 1 to 5 get STORAGE_PATHS, as a one-element list with a trailing slash;
            // the file browser and the apps list get none, so the extra is null for them.
            assertEquals(i > 0 && i < 6 ? Collections.singletonList(storage.getPath() + "/") : null,
                    started.getStringArrayListExtra("STORAGE_PATHS"));
            // Indices 0 to 5 carry show_hidden as true because the preference was set; the apps
            // list gets no extra, so the default false comes back.
            assertEquals(i < 6, started.getBooleanExtra("show_hidden", false));
        }
    }

    @Test
    public void videosAndZipFilesComeUpFromTheTapAndListTheFilesOnStorage() throws Exception {
        File storage = grantStorage();
        file(new File(storage, "Movies"), "clip.mp4");
        file(new File(storage, "Download"), "photos.zip");
        MainActivity home = home();

        // Index 2 opens videos and 5 opens zip files; each must find just the one file placed
        // under Movies or Download.
        assertListed(tap(home, 2), R.id.videos_container, "clip.mp4");
        assertListed(tap(home, 5), R.id.zip_container, "photos.zip");
    }

    private static void assertListed(Intent started, int container, String name) throws ClassNotFoundException {
        // The started component's name is turned back into a class, so the helper works for any
        // section that is a FragmentActivity.
        FragmentActivity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), started).setup().get();
        ListFragment list = (ListFragment) screen.getSupportFragmentManager().findFragmentById(container);
        // Waiting for exactly one row also fails if the screen picks up any other file.
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
        // Used only for its lookup of the named row; the index it returns is ignored.
        row(list.getListAdapter(), name);
    }

    @Test
    public void withoutStorageAccessATapAsksForItAndOpensNothing() {
        // Adds an external directory without granting storage, so the home screen has a location
        // but no permission.
        ShadowEnvironment.addExternalDir("emulated");
        MainActivity home = home();

        // Tapping the photos shortcut starts the system permission request instead of the section.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, tap(home, 1).getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The request code and the pair of permissions are what the home screen asks with;
        // changing either side breaks this check.
        assertEquals(100, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
    }
}
