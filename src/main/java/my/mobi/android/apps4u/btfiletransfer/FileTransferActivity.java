/*
 * Abstract base for file-list screens that wires a SearchView to filtering of the adapter held by
 * a FragmentHost fragment. Subclasses must assign searchView before setupSearch and call
 * setFragmentId with the fragment's container id, because both query callbacks look the fragment
 * up by that id. Typed text filters the adapter, and clearing the text restores the full list. The
 * options menu also opens the system Bluetooth settings and handles Up with a reverse slide
 * transition.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.SearchView;

import app.filebrowser.FragmentHost;
import app.search.FileSelection;

public abstract class FileTransferActivity extends CommonActivity implements
		SearchView.OnQueryTextListener {

	protected SearchView searchView;
	private int fragmentId;

	/**
	 * info becomes the query hint. The view starts expanded but with its focus cleared.
	 */
	protected void setupSearch(String info) {
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setIconified(false);
		searchView.setQueryHint(info);
		searchView.setOnQueryTextListener(this);
		searchView.clearFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.enter, R.anim.exit);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_bluetooth_admin:
			Intent transferToSettings = new Intent();
			transferToSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivity(transferToSettings);
			return true;
		case android.R.id.home:
			this.finish();
			// The transition is overridden after finish so that the closing screen uses the
			// reverse animation pair.
			overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onQueryTextChange(String queryTxt) {
		FileSelection selectAdapter = null;
		// Requires setFragmentId to have been called with the id of a fragment that is a
		// FragmentHost. fragmentId is 0 until then.
		FragmentHost host = (FragmentHost) getSupportFragmentManager().findFragmentById(fragmentId);

		selectAdapter = host.getAdapter();

		// One or more characters filter the list. An empty string restores all items and redraws
		// them. Null does nothing.
		if ((queryTxt != null) && (queryTxt.length() >= 1)) {
			if (selectAdapter != null)
				selectAdapter.getFilter().filter(queryTxt);

		} else if ((queryTxt != null) && (queryTxt.length() == 0)) {
			// If the textBox is set to Empty, then display all items

			if (selectAdapter != null) {
				selectAdapter.restoreItems();
				selectAdapter.notifyDataSetChanged();
			}
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		FileSelection selectAdapter = null;
		if ((query != null) && (query.length() >= 1)) {

			FragmentHost host = (FragmentHost) getSupportFragmentManager().findFragmentById(fragmentId);

			selectAdapter = host.getAdapter();

			if (selectAdapter != null)
				selectAdapter.getFilter().filter(query);

		}
		// Returning false leaves the SearchView's default submit handling in place.
		return false;
	}

	protected void setFragmentId(int id) {
		this.fragmentId = id;
	}

}
