/*
 * Lets the user browse one storage volume at a time: the action bar spinner lists volumes from the
 * app's storage list, and each pick replaces the FileBrowserFragment in files_container. The
 * PathBar breadcrumb holds the current directory; tapping it sends the fragment there, while Back
 * moves both the bar and the fragment one level up. getName and setName expose that directory to
 * NameHolder callers as a slash-terminated string. The static selectedItems list is emptied when
 * the activity is created and again when it is destroyed.
 */
package my.mobi.android.apps4u.btfiletransfer.filebrowser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.filebrowser.FileItem;

import app.filetransfer.FileBrowserFragment;
import app.filetransfer.NameHolder;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.CommonActivity;
import my.mobi.android.apps4u.btfiletransfer.MainActivity;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.breadcrumb.PathBar;

public class FileBrowserActivity extends CommonActivity implements NameHolder, ActionBar.OnNavigationListener {
    /**
     * Public and static so other classes can reach it; clearing it in both onCreate and onDestroy
     * keeps selections from carrying into the next visit.
     */
    public static final LinkedList<Short> selectedItems = new LinkedList();
    private final String rootPath = "/";
    private SpinnerArrayAdapter<FileItem> navigationAdapter;
    private PathBar pathBar;


    /**
     * Drops the last folder from a slash-terminated path. For example, "/storage/emulated/0/"
     * splits to a last part "0", and lastIndexOf("0/") is 18, giving "/storage/emulated/". Any
     * exception falls back to "/". For every path other than "/", the result is also pushed to the
     * path bar through setName; "/" is returned unchanged and the bar is not touched.
     */
    private String parentPath(String path) {
        if (!path.equalsIgnoreCase("/")) {
            try {
                String[] folders = path.split("/");
                String lastFolder = folders[folders.length - 1] + "/";
                int ends = path.lastIndexOf(lastFolder);
                path = path.substring(0, ends);
            } catch (Exception ex) {
                path = rootPath;
            }
            setName(path);
        }
        return path;
    }


    private void showFileList(FileItem memCard) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
        bundle.putSerializable("memCard", memCard);
        //Create and set the fragment
        Fragment fragment = new FileBrowserFragment();
        fragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        // Committing after onSaveInstanceState would throw IllegalStateException, so once state is
        // saved the volume switch is skipped rather than deferred.
        if (!fm.isStateSaved()) {
            //Set up fragment transaction
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.files_container, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * getAbsolutePath gives no trailing slash, so one is added for parentPath, which also moves
     * the path bar; the fragment then browses back to that same parent.
     */
    private void navigateUp() {
        String currentDirectory = pathBar.getCurrentDirectory().getAbsolutePath() + "/";
        String parent = parentPath(currentDirectory);
        // Assumes a FileBrowserFragment is in files_container; with none there, this throws.
        FileBrowserFragment fragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.files_container);
        fragment.browseBack(parent);
    }

    @Override
    public String getName() {
        PathBar pathBar = findViewById(R.id.backTextView);
        return pathBar.getCurrentDirectory().getAbsolutePath() + "/";
    }

    @Override
    public void onBackPressed() {
        PathBar pathBar = findViewById(R.id.backTextView);

        String currentPath = pathBar.getCurrentDirectory().getAbsolutePath();
        // From API 24, the exit point depends on the volume chosen in the spinner. Back closes the
        // screen at that volume's root (its subtitle) or at "/storage", and volumes other than
        // Internal Memory also close at "/". Below API 24, only "/" closes it. Everywhere else,
        // Back goes up one folder instead of popping fragments.
        if (Build.VERSION.SDK_INT >= 24) {
            ActionBar actionBar = getSupportActionBar();
            int selected = actionBar.getSelectedNavigationIndex();
            FileItem item = navigationAdapter.getItem(selected);
            if ((item != null) && (item.getTitle().equalsIgnoreCase("Internal Memory"))) {
                if (currentPath.equalsIgnoreCase("/storage") || currentPath.equalsIgnoreCase(item.getSubtitle())) {
                    finish();
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                } else {
                    navigateUp();
                }
            } else {
                if (currentPath.equalsIgnoreCase(item.getSubtitle()) || currentPath.equalsIgnoreCase("/") || currentPath.equalsIgnoreCase("/storage")) {
                    finish();
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                } else {
                    navigateUp();
                }
            }
        } else {
            if (currentPath.equalsIgnoreCase("/")) {
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            } else {
                navigateUp();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //animation
        overridePendingTransition(R.anim.enter, R.anim.exit);
        //set content view
        setContentView(R.layout.activity_files);
        //load Ads for activity
        loadBannerById(R.id.adView);

        // Cleared before any fragment is shown, so picks from an earlier visit are gone.
        selectedItems.clear();
        //support for action bar
        ActionBar actionBar = getSupportActionBar();
        //get media from application class
        List<FileItem> memCards = ((BtFileTransferApp) getApplication()).
                getStorage().getStorageList(this);
        //set navigation adapter
        actionBar.setIcon(android.R.color.transparent);
        navigationAdapter = new SpinnerArrayAdapter<>(getSupportActionBar().getThemedContext(), android.R.layout.simple_spinner_dropdown_item, memCards);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(navigationAdapter, this);
        //set actionbar title
        actionBar.setTitle("Files");
        //enable action bar back button
        actionBar.setDisplayHomeAsUpEnabled(true);
        //set up path bar
        pathBar = findViewById(R.id.backTextView);
        // Tapping a breadcrumb sends the fragment currently in files_container to that directory.
        pathBar.setOnDirectoryChangedListener(new PathBar.OnDirectoryChangedListener() {
            @Override
            public void onDirectoryChanged(File newDirectory) {
                FileBrowserFragment fragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.files_container);
                fragment.browseTo(newDirectory.getAbsolutePath());
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also empties the item list held by MainActivity, along with this screen's selections.
        MainActivity.items.clear();
        selectedItems.clear();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        FileItem item = navigationAdapter.getItem(itemPosition);
        showFileList(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Opens the system Bluetooth settings; if no activity handles that action, the failure
            // is ignored and the item still counts as handled.
            case R.id.action_bluetooth_admin:
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
                return true;
            // The up arrow closes the screen directly, with the same exit animation as Back,
            // instead of walking up folders.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setName(String name) {
        pathBar.navigateToPath(name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.files_option_menu, menu);
        return true;
    }
}
