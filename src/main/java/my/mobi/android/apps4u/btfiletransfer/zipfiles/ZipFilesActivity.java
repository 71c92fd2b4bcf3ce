/*
 * Archive list screen. It builds the layout, banner, search box and action bar, and on first
 * creation places a ZipListFragment in zip_container with storage paths and the hidden-file flag
 * taken from the launching intent.
 */
package my.mobi.android.apps4u.btfiletransfer.zipfiles;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import zipfiles.ZipListFragment;

import my.mobi.android.apps4u.btfiletransfer.FileTransferActivity;
import my.mobi.android.apps4u.btfiletransfer.R;

/**
 * Lists archives from the storages passed in STORAGE_PATHS, in a fragment inside zip_container.
 */
public class ZipFilesActivity extends FileTransferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zipfiles);
        //load ad for activity
        loadBannerById(R.id.adView);
        //set ui components
        setFragmentId(R.id.zip_container);
        searchView = findViewById(R.id.search_view);
        //get actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.zip);
        actionBar.setTitle("Zip Files");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        //set fragment for loading zip files
        if (savedInstanceState == null) {
            //bundle for passing arguments to fragment
            Bundle bundle = new Bundle();
            // Copies the storage list unchanged, which is null if the intent has none; show_hidden
            // is false unless the caller set it.
            bundle.putStringArrayList("STORAGE_PATHS", getIntent().getStringArrayListExtra("STORAGE_PATHS"));
            bundle.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
            //create fragment
            Fragment fragment = new ZipListFragment();
            // The arguments must be set before the fragment is committed, and they are kept with
            // it when it is recreated.
            fragment.setArguments(bundle);
            // Happens only without saved state, because a restored fragment manager already holds
            // the fragment and a second add would duplicate it.
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.zip_container, fragment).commit();
        }
        //set search hint
        setupSearch("Search Zip Files");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zip_option_menu, menu);
        // The zip menu goes in first; the superclass receives the same menu and supplies the
        // return value.
        return super.onCreateOptionsMenu(menu);
    }
}
