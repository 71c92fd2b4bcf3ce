package my.mobi.android.apps4u.btfiletransfer.music;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.music.MusicListFragment;

import my.mobi.android.apps4u.btfiletransfer.FileTransferActivity;
import my.mobi.android.apps4u.btfiletransfer.R;

/**
 * Lists music from the storages passed in STORAGE_PATHS, in a fragment inside music_container.
 */
public class MusicActivity extends FileTransferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        //load ads for activity
        loadBannerById(R.id.adView);

        //set ui components
        setFragmentId(R.id.music_container);
        searchView = findViewById(R.id.search_view);
        //get actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.music);
        actionBar.setTitle("Music");
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //set fragment for listing music
        if (savedInstanceState == null) {
            //bundle for passing storages select
            Bundle bundle = new Bundle();
            // Null if the caller sent no STORAGE_PATHS; the fragment gets it as is.
            bundle.putStringArrayList("STORAGE_PATHS", getIntent().getStringArrayListExtra("STORAGE_PATHS"));
            // Hidden files stay hidden unless the caller sets show_hidden.
            bundle.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));
            //create fragment
            Fragment fragment = new MusicListFragment();
            //set background
            findViewById(R.id.music_container).setBackground(getDrawable(R.drawable.background_card));
            //set fragment arguments
            fragment.setArguments(bundle);
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.music_container, fragment).
                    commit();
        }
        //set search hint
        setupSearch("Search Music");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.music_option_menu, menu);
        // The music menu is inflated first; the return value comes from the superclass.
        return super.onCreateOptionsMenu(menu);
    }

}
