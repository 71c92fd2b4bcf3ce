/*
 * Video list screen. It builds the layout, banner, search box and action bar, and on first
 * creation adds a VideoListFragment to videos_container with arguments copied from the starting
 * intent.
 */
package my.mobi.android.apps4u.btfiletransfer.videos;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import videos.VideoListFragment;

import my.mobi.android.apps4u.btfiletransfer.FileTransferActivity;
import my.mobi.android.apps4u.btfiletransfer.R;

/**
 * Lists videos from the storages passed in STORAGE_PATHS, in a fragment inside videos_container.
 */
public class VideosActivity extends FileTransferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
        //load ad for activity
        loadBannerById(R.id.adView);
        //set ui components
        setFragmentId(R.id.videos_container);
        searchView = findViewById(R.id.search_view);
        //get actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.video);
        actionBar.setTitle("Videos");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        //set fragment for loading videos
        if (savedInstanceState == null) {
            //bundle for passing arguments to fragment
            Bundle bundle = new Bundle();
            // The storage list is copied as it is, which is null when the intent lacks it;
            // show_hidden defaults to false.
            bundle.putStringArrayList("STORAGE_PATHS", getIntent().getStringArrayListExtra("STORAGE_PATHS"));
            bundle.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
            //create fragment
            Fragment fragment = new VideoListFragment();
            // Arguments are attached before the transaction so the fragment finds them when it is
            // created, and they stay with it across recreation.
            fragment.setArguments(bundle);
            // Skipped on recreation, when the fragment manager restores the fragment together with
            // its arguments; adding again would create a duplicate.
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.videos_container, fragment).commit();
        }
        //set search hint
        setupSearch("Search Videos");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.videos_option_menu, menu);
        // Inflates this screen's menu first, then lets the superclass handle the same menu and
        // return the result.
        return super.onCreateOptionsMenu(menu);
    }
}
