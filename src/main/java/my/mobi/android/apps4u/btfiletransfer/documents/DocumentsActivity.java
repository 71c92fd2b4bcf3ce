/*
 * Screen that hosts the documents browser fragment under a search field and banner, in the shared
 * file-transfer activity frame.
 */
package my.mobi.android.apps4u.btfiletransfer.documents;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;

import app.filebrowser2.DocumentsFragment;
import my.mobi.android.apps4u.btfiletransfer.FileTransferActivity;
import my.mobi.android.apps4u.btfiletransfer.R;

public class DocumentsActivity extends FileTransferActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_docs);

		loadBannerById(R.id.adView);

		// The container id is registered with the base class before the fragment is added.
		setFragmentId(R.id.docs_container);

		// searchView is an inherited field that setupSearch relies on, so it is assigned before
		// that call.
		searchView = (SearchView) findViewById(R.id.search_view);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.docu);
		actionBar.setTitle("Documents");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The fragment is added only on first creation. After recreation the fragment manager
		// restores it, and adding it again would stack a duplicate.
		if (savedInstanceState == null)
		{

			Bundle b = new Bundle();
			// Storage paths and the hidden-files flag pass from the launching intent to the
			// fragment. Missing paths are forwarded as null, and the flag defaults to false.
			b.putStringArrayList("STORAGE_PATHS", getIntent().getStringArrayListExtra("STORAGE_PATHS"));
			b.putBoolean("show_hidden", getIntent().getBooleanExtra("show_hidden", false));

			final DocumentsFragment fragment = new DocumentsFragment();
			fragment.setArguments(b);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.docs_container, fragment)
					.commit();

		}

		setupSearch("Search Documents");
	}

	 @Override
	 public boolean onCreateOptionsMenu(Menu menuToInflate)
	 {

		 MenuInflater menuInflater = getMenuInflater();
		 // Returning true makes the inflated menu visible.
		 menuInflater.inflate(R.menu.docs_option_menu, menuToInflate);
		 return true;

	 }

}
