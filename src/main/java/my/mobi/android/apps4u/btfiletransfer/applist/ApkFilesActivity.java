/*
 * Shows a screen of APK files. It sets up the action bar and the banner. On first creation it
 * passes the launching intent's storage paths and hidden-file flag to an app.filelist.AppsFragment
 * placed in the files container. Its menu opens the system Bluetooth settings, and the home button
 * closes the screen.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import my.mobi.android.apps4u.btfiletransfer.CommonActivity;
import my.mobi.android.apps4u.btfiletransfer.R;

public class ApkFilesActivity extends CommonActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apk_files);
		loadBannerById(R.id.adView);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Apk Files");
		actionBar.setIcon(R.drawable.apk);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// This runs only on first creation. After recreation the fragment manager restores the
		// fragment with its arguments, so adding it again would stack a second copy.
		if(savedInstanceState == null){
			Bundle args = new Bundle();
			args.putStringArrayList("STORAGE_PATHS",getIntent().getStringArrayListExtra("STORAGE_PATHS"));
			// When the extra is absent, this passes false.
			args.putBoolean("show_hidden",getIntent().getBooleanExtra("show_hidden", false));
			Fragment fragment = new app.filelist.AppsFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.files_container, fragment).commit();
		}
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
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.apk_files_option_menu, menu);
		return true;
	}
}
