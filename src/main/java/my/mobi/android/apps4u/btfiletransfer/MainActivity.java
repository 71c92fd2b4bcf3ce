/*
 * Home screen that sets up ads, asks for storage access, applies the preferred Bluetooth launch
 * action and shows the shortcut list. On Android 11 and later, storage access goes through the
 * all-files-access settings screen (request 2296); on older versions it uses a runtime request
 * (code 100). applyLaunchAction runs once access is held. Choosing a shortcut first shows a loaded
 * interstitial and opens the section when the ad is dismissed or fails; then a new interstitial is
 * loaded. The Bluetooth switch, the menu and the back dialog enable, disable or rename the adapter
 * according to user choices and saved preferences.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.androidsx.rateme.OnRatingListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.filebrowser.FileUtils;
import app.filebrowser.ShortcutItem;
import com.androidsx.rateme.RateMeDialogTimer;
import app.search.SearchDialog;
import app.model.TransferEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.applist.AppsListActivity;
import my.mobi.android.apps4u.btfiletransfer.documents.DocumentsActivity;
import my.mobi.android.apps4u.btfiletransfer.filebrowser.FileBrowserActivity;
import my.mobi.android.apps4u.btfiletransfer.music.MusicActivity;
import my.mobi.android.apps4u.btfiletransfer.photo.PhotosActivity;
import my.mobi.android.apps4u.btfiletransfer.videos.VideosActivity;
import my.mobi.android.apps4u.btfiletransfer.zipfiles.ZipFilesActivity;

public class MainActivity extends CommonActivity implements ShortcutSelectedListener{

	private Switch bluetoothToggle;
	private SharedPreferences preferences;
	
	public static final List<TransferEntry> items = new ArrayList<TransferEntry>();
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		bluetoothToggle = (Switch) findViewById(R.id.togglebutton);

		// Nothing waits for initialization to finish before the interstitial request below is
		// made.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		loadInterstitialAd();
		
		// Version R is Android 11. From there, broad file access needs the all-files-access grant
		// instead of the runtime storage permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

			if (!Environment.isExternalStorageManager()) {
				// The per-package settings action is tried first. If starting it throws, the
				// general all-files-access screen is opened with the same request code.
				try {
					Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
					startActivityForResult(intent, 2296);
				} catch (Exception e) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
					startActivityForResult(intent, 2296);
				}
			} else {
				// The launch action runs now only if access is already held. Otherwise it runs
				// once access is granted: on return from that screen (2296), or from
				// onRequestPermissionsResult after a grant with code 100.
				applyLaunchAction();
			}
		} else {
			int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
			} else {
				applyLaunchAction();
			}
		}
		
		// Only devices with a hardware menu key are changed, so that the action bar still shows
		// its overflow button.
		try {
		    ViewConfiguration config = ViewConfiguration.get(this);
		    if (config != null && config.hasPermanentMenuKey())  {
		    	forceOverflowMenu(config);
		    }
		} catch (Throwable e) {
		    e.printStackTrace();
		}

		loadBannerById(R.id.adView);
		
		ShortcutListFragment fragment = new ShortcutListFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.item_list, fragment);
		// commitAllowingStateLoss lets the transaction go through even after the state was saved,
		// at the cost that it may be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Acts only while Bluetooth is off. Entry 0 of launch_actions asks the user to enable
	 * Bluetooth; entry 1 enables it directly and turns the switch on. A missing adapter or missing
	 * preferences does nothing, and an adapter that is already on only sets the switch.
	 */
	private void applyLaunchAction() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || preferences == null) {
			return;
		}else if (!adapter.isEnabled()){

		String[] launchActions = getResources().getStringArray(R.array.launch_actions);

		// With no saved value, the default string is compared against the array entries, so it has
		// an effect only if it equals one of them.
		String preference = preferences.getString("launch_action", "prompt_enable_bluetooth");
		if (preference.equalsIgnoreCase(launchActions[0])) {
			Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			try {
				// If starting the request screen fails, the failure is ignored. The result of this
				// request (code 0) resyncs the switch in onActivityResult.
				startActivityForResult(enableBluetooth, 0);
			} catch (Exception e) {
			}

		} else if (preference.equalsIgnoreCase(launchActions[1])) {
			try {
				adapter.enable();
			} catch (Exception e) {
				// Enabling failed, for example without the connect permission: the switch stays off.
				return;
			}
			if (bluetoothToggle != null) {
				bluetoothToggle.setChecked(true);
			}

		}
		}else{
			if (bluetoothToggle != null) {
				bluetoothToggle.setChecked(true);
			}
		}
		
	}


	/**
	 * Set by the load callback and cleared after each showing attempt or failed load. Null means
	 * the next shortcut opens at once.
	 */
	private InterstitialAd interstitialAd;

	@Override
	public void onShortcutSelected(ShortcutItem selected) {
		
		// The callback holds the chosen item, so the section opens only after the ad is closed or
		// fails to show.
		if(interstitialAd != null) {
			
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
				
				@Override
			    public void onAdDismissedFullScreenContent() {
					// Clearing the field before launchSection makes that method request a fresh
					// ad.
					interstitialAd = null;
				    launchSection(selected);
			    }

				@Override
			    public void onAdFailedToShowFullScreenContent(AdError adError) {
			    	interstitialAd = null;
			    	launchSection(selected);
			    }

			    @Override
			    public void onAdShowedFullScreenContent() {}

			});
		}
		
		if(interstitialAd != null) {
			interstitialAd.show(this);
			
		}else{
			launchSection(selected);
		}
	}
	

	
	/**
	 * The load is asynchronous: interstitialAd stays null until onAdLoaded, so a shortcut picked
	 * before then opens without an ad.
	 */
	public void loadInterstitialAd(){
		
		InterstitialAd.load(MainActivity.this
		, "YOUR_INTERSTITIAL_AD_UNIT_ID"
				, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			
			@Override
			public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
				
					interstitialAd = loadedAd;
			}
				
			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError adError) {
				interstitialAd = null;
			}
			});
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 2296 is the all-files-access screen opened in onCreate. If access is still missing, the
		// runtime request with code 100 is used instead; once granted, the launch action runs.
		if(requestCode == 2296){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (!Environment.isExternalStorageManager()){
					ActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				} else {
					applyLaunchAction();
				}
			}
		}
		
		// Every result, including the Bluetooth enable request (code 0), resyncs the switch with
		// the adapter's actual state.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    	if (adapter != null) {
    		boolean enabled = adapter.isEnabled();
    		if(enabled){
    			 if (bluetoothToggle != null) {  bluetoothToggle.setChecked(true);}
    		 }else{
    			 if (bluetoothToggle != null) {  bluetoothToggle.setChecked(false);}
    		 }
    	}
    
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the storage request is acted on here. A grant for code 2 (BLUETOOTH_CONNECT)
		// triggers nothing by itself, so the rename or toggle has to be chosen again.
		if (requestCode == 100) {

			// Only the first entry is checked, which is READ_EXTERNAL_STORAGE in both requests
			// that use code 100.
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyLaunchAction();
			}else {
				Toast.makeText(
						this,
						"Storage permission not granted. Bluetooth File Share requires storage permission to function properly.",
						Toast.LENGTH_LONG).show();
			}

		}
	}
	
	
	/**
	 * Asks for confirmation. On Yes, if the exit_action preference equals entry 0 of exit_actions,
	 * an enabled adapter is turned off before the activity finishes.
	 */
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to Close ?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						
						String[] exitActions = getResources().getStringArray(R.array.exit_actions);
						
						String exitAction = preferences.getString("exit_action","no_action");
						
						if(exitAction.equalsIgnoreCase(exitActions[0])){
						BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    	            	if (adapter != null) {
    	            		boolean enabled = adapter.isEnabled();
    	            		if(enabled){
    	            			adapter.disable();
    	            		 }
    	            	}
						}
						MainActivity.this.finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Reached after the interstitial step. It first queues a new ad load if none is held, then
	 * maps the shortcut title, ignoring case, to the activity to start.
	 */
	private void launchSection(ShortcutItem item){
		
		if(interstitialAd == null){
			loadInterstitialAd();
		}
		
		StorageLocator storage = ((BtFileTransferApp)getApplication()).getStorage();
		List<String> paths = new ArrayList<String>();
		// Only the external storage path from StorageLocator is passed on as a storage root.
		paths.add(storage.getExternalStoragePath());
		
		boolean showHidden = preferences.getBoolean("show_hidden", false);
		

		// Items that are not clickable or not visible are ignored.
		if(item.isClickable()){
		 if(item.isVisible()){
			 Intent intent = null;
			 // Files gets only the show_hidden flag, and Apps gets no extras at all.
			 if(item.getTitle().equalsIgnoreCase("Files")){
				 intent = new Intent(this, FileBrowserActivity.class);
				 intent.putExtra("show_hidden", showHidden);
				 startActivity(intent);
			 }else if(item.getTitle().equalsIgnoreCase("Apps")){
				 startActivity(new Intent(this, AppsListActivity.class));
				 
			 }else{
			 
			 if(item.getTitle().equalsIgnoreCase("Photos")){
				 intent = new Intent(this, PhotosActivity.class); 
			 }else if(item.getTitle().equalsIgnoreCase("Videos")){
					 intent = new Intent(this, VideosActivity.class);
		     }else if(item.getTitle().equalsIgnoreCase("Music")){
				 intent = new Intent(this, MusicActivity.class);
		     }else if(item.getTitle().equalsIgnoreCase("Documents")){
				 intent = new Intent(this, DocumentsActivity.class);
		     }else if(item.getTitle().equalsIgnoreCase("Zip Files")){
				 intent = new Intent(this, ZipFilesActivity.class);
		     }
			 
			 // Photos, Videos, Music, Documents and Zip Files receive the storage roots and the
			 // hidden-files flag.
			 intent.putStringArrayListExtra("STORAGE_PATHS", (ArrayList<String>)paths);
			 intent.putExtra("show_hidden", showHidden);
			 startActivity(intent);
			 }
	    }
	}
	}
	
	// Forces the overflow menu on devices with a hardware menu key
	private void forceOverflowMenu(final ViewConfiguration config)  {
	    try {
	        // Reflection on this static field makes later hasPermanentMenuKey checks report false.
	        // Any failure is printed, and the menu stays as it was.
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	        	menuKeyField.setAccessible(true);
	        	menuKeyField.setBoolean(config, false);
	        }
	    } catch (Throwable e){
	    	e.printStackTrace();
	    }
	}
	
	@Override
	public void setTitle(CharSequence title) {
	    // Titles go to the support action bar rather than through the base implementation.
	    getSupportActionBar().setTitle(title);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated menu show.
		return true;
	}


	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        // Renaming needs Bluetooth to be on. From API 31 it also needs BLUETOOTH_CONNECT; when
        // that is missing, only the permission is requested (code 2) and no dialog opens.
        case R.id.action_bluetooth_identity:
        	
        	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        	if (adapter != null) {
        		if(adapter.isEnabled()){
        			
        			 if(Build.VERSION.SDK_INT < 31) {
        				String name = adapter.getName();
          	        	new BluetoothIdentityDialog(this,name,adapter).buildDialog().show();
         			 }else {
         				 int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
         		         // If the permission is not granted, request it.
         		         if (permissionState != PackageManager.PERMISSION_GRANTED) {
         		             ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.BLUETOOTH_CONNECT },
         		                    2);
         		         }else {
         		        	String name = adapter.getName();
              	        	new BluetoothIdentityDialog(this,name,adapter).buildDialog().show();
         		         }
         		         
         			}
        		 }else {
        		   	// With Bluetooth off, the user can send the enable request (code 0), whose
        		   	// result resyncs the switch in onActivityResult.
        		   	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		    	builder.setMessage("Bluetooth Not Enabled. Do you want to Enable Now?").setCancelable(false)
        		        	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        		            	public void onClick(final DialogInterface dialog, final int id) {
        		            		Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        		    				startActivityForResult(enableBluetooth, 0);
        		                dialog.dismiss();
        		            	}
        			})
        		    .setNegativeButton("No", new DialogInterface.OnClickListener() {
        		        public void onClick(final DialogInterface dialog, final int id) {
        		            dialog.cancel();
        		        	}
        		    });
        		    	AlertDialog alert = builder.create();
        		    	alert.show();
        		 }
        	}else {
	        	  Toast.makeText(this, "This device not supports Bluetooth", Toast.LENGTH_LONG).show();	}
        	
        	
	        	
           return true;
        case R.id.action_bluetooth_admin:
    		try{
    			// From Android 10 the settings open directly. Earlier versions open them only when
    			// an adapter exists. Any failure shows a toast.
    			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
    				Intent transferToSettings = new Intent();
    				transferToSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
    				startActivity(transferToSettings);
    				
    			}else{
    				BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
    				if(bAdapter != null) {
    				Intent transferToSettings = new Intent();
    				transferToSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
    				startActivity(transferToSettings);
    				}
    			}
    			
    		}catch(Throwable e){
    			Toast.makeText(this, "Bluetooth Not found", Toast.LENGTH_LONG).show();
    			
    		}
            return true;
        case R.id.action_search:
        	StorageLocator storage = ((BtFileTransferApp)getApplication()).getStorage();
    		ArrayList<String> paths = new ArrayList<String>();
    		paths.add(storage.getExternalStoragePath());
    		// The search dialog covers the same single storage root that launchSection uses.
    		SearchDialog dialog = new SearchDialog(this, paths);
    		AlertDialog alert = dialog.createDialog();
    		alert.show();

            return true;
        case R.id.action_settings:
        	Intent intent = new Intent(this, SettingsActivity.class);
        	// Code 6 has no branch of its own in onActivityResult; its result only causes the
        	// switch resync.
        	startActivityForResult(intent, 6);
            return true;

		case R.id.actionbar_rate:
        	FileUtils.openAppPage(this);
	        return true;
			
        case R.id.actionbar_more_apps :
        	FileUtils.openDeveloperPage(this);
	    	return true;
			
        case R.id.actionbar_share :
        	FileUtils.shareApp(this);
	    	return true;
		case R.id.actionbar_send_feedback:
			FeedbackEmailSender sender = new FeedbackEmailSender(this);
			sender.sendFeedback("support@example.com", null, null);
			return true;

        default:
        	return super.onOptionsItemSelected(item);
			}
	}

	/**
	 * Handles the switch. When turned on with the adapter off, it requests enabling, first asking
	 * for BLUETOOTH_CONNECT if that is missing. When turned off, it disables an enabled adapter.
	 * Without an adapter, the switch is forced back off.
	 */
	public void onToggleClicked(View view) { 
	       
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter(); 
	    if(((Switch) view).isChecked()){ 
	    	if (adapter != null) {
	            boolean enabled = adapter.isEnabled();
	            if(!enabled){
	            	Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					int permissionCheck = ContextCompat.checkSelfPermission(this,
							Manifest.permission.BLUETOOTH_CONNECT);
					if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
						// The permission request is not awaited, so the enable request starts
						// right away whatever the outcome.
						ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.BLUETOOTH_CONNECT }, 2);
					}

					// The switch stays checked until onActivityResult resyncs it with the adapter,
					// which turns it off again if the user declines.
					try {startActivityForResult(enableBluetooth, 0);} catch (Exception e) {} 
	               }
	       }else{
	       			Toast.makeText(this, "Device does not support Bluetooth", Toast.LENGTH_SHORT).show(); 
			       	bluetoothToggle.setChecked(false);
			      }
	
				
	        }else {
	        	if (adapter != null) {
		            boolean enabled = adapter.isEnabled();
		            if(enabled){
		            	// If disabling fails, for example without the connect permission, the switch goes back on.
		            	try {adapter.disable();} catch (Exception e) {bluetoothToggle.setChecked(true);} 
		               }
		       		}
	        }
	       
	
	}
	
	
	/**
	 * Builds the rating dialog with the theme colours. The rating listener ignores every callback.
	 */
	private void showRateDialog() {
		new com.androidsx.rateme.RateMeDialog.Builder(getPackageName(), "Bluetooth Files Share")
		      .setHeaderBackgroundColor(getResources().getColor(R.color.dialog_primary, null))
		      .setBodyBackgroundColor(getResources().getColor(R.color.dialog_primary_light, null))
		      .setBodyTextColor(getResources().getColor(R.color.dialog_text_foreground, null))
		      .enableFeedbackByEmail("support@example.com")
		      .showAppIcon(R.mipmap.ic_launcher)
		      .setShowShareButton(true)
		      .setOnRatingListener(new OnRatingListener() {
		          @Override public void onRating(OnRatingListener.RatingAction store, float rating) { }

		          @Override public int describeContents() { return 0; }

		          @Override public void writeToParcel(Parcel parcel, int flags) { }
		      })
		      .setRateButtonBackgroundColor(getResources().getColor(R.color.dialog_primary, null))
		      .setRateButtonPressedBackgroundColor(getResources().getColor(R.color.dialog_primary_dark, null))
		      .build()
		      .show(getFragmentManager(), "custom-dialog");
	} 
	
	
	@Override
	protected void onStart(){
    	super.onStart();
    	 // The timer is updated on each start before it is asked, with the values 1 and 15,
    	 // whether the rate dialog is due.
    	 RateMeDialogTimer.onStart(this);
         if (RateMeDialogTimer.shouldShowRateDialog(this,
                 1,
                 15)) {
             showRateDialog();    
        }
	}
	
}
