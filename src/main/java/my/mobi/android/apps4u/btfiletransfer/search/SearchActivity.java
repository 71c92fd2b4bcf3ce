/*
 * Search result screen. It sets up the layout, banner, search box and back arrow, and adds a
 * SearchResultFragment to search_container, which it does on first creation only.
 */
package my.mobi.android.apps4u.btfiletransfer.search;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;

import app.search.SearchResultFragment;

import my.mobi.android.apps4u.btfiletransfer.FileTransferActivity;
import my.mobi.android.apps4u.btfiletransfer.R;

/**
 * Shows the files matching queryString under STORAGE_PATHS, in a fragment inside search_container.
 * The fragment reads both extras from this activity's intent.
 */
public class SearchActivity extends FileTransferActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //load ad for activity
        loadBannerById(R.id.adView);
        //set ui components
        setFragmentId(R.id.search_container);
        searchView = findViewById(R.id.search_view);
        //get actionbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Search Result");
        actionBar.setDisplayHomeAsUpEnabled(true);
        //set fragment for the search results
        if (savedInstanceState == null) {
            // Runs only on first creation; after recreation the fragment manager restores the
            // existing fragment, and adding another would stack a second one.
            getSupportFragmentManager().
                    beginTransaction().
                    add(R.id.search_container, new SearchResultFragment()).commit();
        }
        //set search hint
        setupSearch("Search Results");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_option_menu, menu);
        // The screen's own menu is inflated first, and the superclass then gets the same menu and
        // decides the return value.
        return super.onCreateOptionsMenu(menu);
    }
}
