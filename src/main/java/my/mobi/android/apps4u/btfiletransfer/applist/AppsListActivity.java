/*
 * Shows the installed apps inside an AppsFragment, with a search box that filters them by name.
 * Typing a non-empty query runs the adapter's name filter and tells the fragment that a query is
 * active. Clearing the box refills the full list and tells the fragment the query is gone. The
 * action bar offers the system Bluetooth settings and a home button that closes the screen with a
 * slide animation.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;

import my.mobi.android.apps4u.btfiletransfer.CommonActivity;
import my.mobi.android.apps4u.btfiletransfer.R;

public class AppsListActivity extends CommonActivity implements SearchView.OnQueryTextListener {
	private SearchView searchView;
	/**
	 * Binds the search box to this activity's searchable configuration and shows the field
	 * expanded but without focus. Every text change and every submit is routed to this activity.
	 */
	private void setupSearchView(String hint) {
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setIconified(false);
		searchView.setQueryHint(hint);
		searchView.setOnQueryTextListener(this);
		searchView.clearFocus();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		setContentView(R.layout.activity_apps);
		loadBannerById(R.id.adView);
		searchView = (SearchView) findViewById(R.id.search_view);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.apps);
		actionBar.setTitle("Apps");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The fragment is added only on first creation; on recreation the fragment manager restores
		// it. The container background and the search view belong to the new views, so they are set
		// up on every creation.
		findViewById(R.id.apps_container).setBackground(AppCompatResources.getDrawable(this,R.drawable.background_card));
		if(savedInstanceState == null){
			AppsFragment fragment = new AppsFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.apps_container, fragment).commit();
		}
		setupSearchView("Search Apps");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.action_bluetooth_admin:
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(intent);
			return true;
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// This assumes the container holds an AppsFragment. The adapter is checked for null, and a
		// null adapter makes the change a no-op.
		AppsFragment fragment = (AppsFragment) getSupportFragmentManager().findFragmentById(R.id.apps_container);
		AppListAdapter adapter = (AppListAdapter) fragment.getAdapter();
		if(newText != null && newText.length() >= 1){
			if(adapter != null){
				adapter.getFilter().filter(newText);
				fragment.onQueryChanged();
			}
		}else if(newText != null){
			if(adapter != null){
				adapter.restoreAll();
				adapter.notifyDataSetChanged();
				fragment.onQueryCleared();
			}
		}
		// Returning false lets the SearchView also take its default action.
		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting repeats the filter for non-empty text. Unlike a text change, it ignores an
		// empty query and checks the adapter's type before casting.
		if(query != null && query.length() >= 1){
			AdapterFragment fragment = (AdapterFragment) getSupportFragmentManager().findFragmentById(R.id.apps_container);
			BaseAdapter adapter = fragment.getAdapter();
			if(adapter instanceof AppListAdapter){
				((AppListAdapter)adapter).getFilter().filter(query);
				((AppsFragment)fragment).onQueryChanged();
			}
		}
		return false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.apps_option_menu, menu);
		return true;
	}
}
