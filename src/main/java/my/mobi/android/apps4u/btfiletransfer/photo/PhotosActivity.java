package my.mobi.android.apps4u.btfiletransfer.photo;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import photos.PhotoListFragment;

import my.mobi.android.apps4u.btfiletransfer.FileTransferActivity;
import my.mobi.android.apps4u.btfiletransfer.R;

/**
 * Lists photos from the storages passed in STORAGE_PATHS, in a fragment inside photos_container.
 */
public class PhotosActivity extends FileTransferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        //load ad for activity
        loadBannerById(R.id.adView);
        //set ui components
        setFragmentId(R.id.photos_container);
        searchView = findViewById(R.id.search_view);
        //get actionbar
        ActionBar actionBar = getSupportActionBar();
        // Title, icon and up button are skipped when the theme gives no action bar.
        if (actionBar != null) {
            actionBar.setTitle("Photos");
            actionBar.setIcon(R.drawable.pictures);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //set fragment for loading photos
        if (savedInstanceState == null) {
            //bundle for passing arguments to fragment
            Bundle bundle = new Bundle();
            // Null if the caller sent no STORAGE_PATHS; passed on as is.
            bundle.putStringArrayList("STORAGE_PATHS", getIntent().getStringArrayListExtra("STORAGE_PATHS"));
            // Hidden files are shown only when the caller sets show_hidden.
            bundle.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
            //create fragment
            Fragment fragment = new PhotoListFragment();
            //set background
            findViewById(R.id.photos_container).setBackground(getDrawable(R.drawable.background_card));
            //set fragment arguments
            fragment.setArguments(bundle);
            //transact fragment
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.photos_container, fragment).commit();
        }
        //set search hint
        setupSearch("Search Photos");

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photos_option_menu, menu);
        // After inflating the photos menu, the return value is left to the superclass.
        return super.onCreateOptionsMenu(menu);
    }
}
