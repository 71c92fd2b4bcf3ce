/*
 * Shows video files found under the storage roots passed in the fragment arguments. onViewCreated
 * starts a VideoLoadTask, which installs a VideoListAdapter when scanning ends, so the list
 * adapter stays null until then and most menu handlers check for it. Tapping a row opens the file
 * in a video player. The context menu acts on the one long-pressed entry, while the options menu
 * acts on all checked entries, toggles selection, sorts, or filters the list by folder.
 */
package videos;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.filebrowser.BaseFileFragment;
import app.filebrowser.FileUtils;
import app.filebrowser.PropertiesDialog;
import app.filebrowser.RenameDialog;
import app.filebrowser.ShareHelper;
import app.filebrowser.SortDialog;

import app.filelist.AppStateStore;

import app.filetransfer.ShareDialog;
import app.filetransfer.FileTypeFilter;

import app.search.FileSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;

import app.model.TransferEntry;

/**
 * A Fragment that shows list of video files in local storage
 *
 */
public class VideoListFragment extends BaseFileFragment {
	
	/**
	 * Android recreates fragments through their public no-argument constructor, so setup reads its
	 * inputs from getArguments in onViewCreated instead.
	 */
	public VideoListFragment() {
		
	}
	
	/**
	 * Shows {@link SortDialog} to allow sorting of Videos list
	 */
	private void showSortDialog() {
		VideoListAdapter adapter = (VideoListAdapter) getListAdapter();
		FileTransferApp app = (BtFileTransferApp) getHostActivity().getApplication();
		SortDialog sortDialog = new SortDialog(getHostActivity(), adapter, app.getMode());
		sortDialog.buildSortDialog().show();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FileSelection adapter = (VideoListAdapter) getListAdapter();
		if (adapter != null)
		{
			TransferEntry entry = adapter.getItem(position);
			if(entry != null)
			{
				Intent intent=new Intent(Intent.ACTION_VIEW);
				// The file is exposed through a share URI, and the read-permission flag lets the
				// chosen player open it; the video wildcard type lets any video app offer to
				// handle it.
				Uri uri = FileUtils.getShareUri(getHostActivity(), entry.file);
				intent.setDataAndType(uri, "video/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				PackageManager packageManager = getHostActivity().getPackageManager();
				if(intent.resolveActivity(packageManager) != null) { //check if any App exists at device which can perform Intent
					startActivity(intent);
				} else { 
				    Toast.makeText(getHostActivity(), "No Video player installed on this device!", Toast.LENGTH_LONG).show();
				}
			}
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info gives the position of the row that was long-pressed, which picks the
		// single entry every case below acts on.
		AdapterView.AdapterContextMenuInfo cInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		VideoListAdapter adapter = (VideoListAdapter) getListAdapter();
		final TransferEntry entry = adapter.getItem(cInfo.position);
		switch (item.getItemId()) {
		case 3: //delete selected Video
			// The delete task takes a list, so the one entry is wrapped. With deleteConfirmation
			// set, the task is handed to a confirmation prompt; otherwise it starts at once.
			List<TransferEntry> selectedVideo = new ArrayList<TransferEntry>();
			selectedVideo.add(entry);
			DeleteVideosTask dTask = new DeleteVideosTask(this, selectedVideo);
			if (deleteConfirmation) {
				FileUtils.confirmDelete(getHostActivity(), null, dTask);
			} else {
				dTask.execute();
			}
			return true;
			
		case	4: //rename selected Video		
			new RenameDialog(this, cInfo.position, entry, entry.file.getParentFile()).showRenameDialog().show();
			return true;
			
		case 6: //show properties of item			 
			new PropertiesDialog(getHostActivity()).showProperties(entry.getPath()).show();
		    return true;
		    
		case 1: //send item via Bluetooth
			FileUtils.shareFileViaBluetooth(getHostActivity(), entry.file, "video/*");
			return true;
			
		case 2: //send item via Bluetooth, e-mail
			new ShareHelper(getHostActivity()).shareFile(entry.file, "video/*", "Video");
			return true;
			
		case 5: //Open item with available application                  
			Intent intent=new Intent(Intent.ACTION_VIEW);
			Uri uri = FileUtils.getShareUri(getHostActivity(), entry.file);
			intent.setDataAndType(uri, "video/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if(intent.resolveActivity(getHostActivity().getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Toast.makeText(getHostActivity(), "No Video player installed on this device!", Toast.LENGTH_LONG).show();
			}
			return true;
		    
		// Handled cases return true to mark the event consumed; unknown ids return false so other
		// handlers may take it.
		default:
			return false;
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch(item.getItemId()) {
		case R.id.action_select:
			VideoListAdapter adapter = (VideoListAdapter) getListAdapter();
			if(adapter != null) {
				// The select action toggles: when every row is already checked it clears them all
				// and shows an empty checkbox icon, otherwise it checks them all.
				if(adapter.isAllSelected()) { //if all items are selected then clear them
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
					adapter.deselectAll();
				} else { //select all items
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					adapter.selectAll(); 
				}				
				// Selection lives in the entries, so the list must be redrawn for the row
				// checkboxes and highlights to follow.
				adapter.notifyDataSetChanged();
			}		
			return true;
		case R.id.action_delete:
			adapter = (VideoListAdapter) getListAdapter();
			if(adapter != null) {
				List<TransferEntry> selectedItems = adapter.getSelectedItems();
				// Deleting or sending needs at least one checked entry; a null or empty selection
				// only shows a toast.
				if(selectedItems != null && selectedItems.size() > 0) {
					DeleteVideosTask dTask = new DeleteVideosTask(this, selectedItems);
					if(deleteConfirmation) {
						FileUtils.confirmDelete(getHostActivity(), adapter, dTask);						
					} else {
						dTask.execute();
					}
				} else {
					Toast.makeText(getHostActivity(), "No Videos Selected", Toast.LENGTH_LONG).show();
				}
			}
			return true;
		case R.id.action_sort_videos:
			showSortDialog();
			return true;
		case R.id.action_send_bluetooth:
			adapter = (VideoListAdapter)getListAdapter();
			if(adapter != null) {
				List<TransferEntry> selectedFiles = adapter.getSelectedItems();
				if(selectedFiles != null && selectedFiles.size() > 0) {					
					new ShareDialog(getHostActivity(), "video/*", selectedFiles, "Videos", "Videos").buildDialog().show();
				} else {
					Toast.makeText(getHostActivity(), "No Videos Selected", Toast.LENGTH_LONG).show();
				}
			}
			return true;
			
		// The camera and downloaded filters replace the adapter's visible list with a
		// path-filtered subset of all loaded items, and all restores the full list;
		// item.setChecked marks the chosen filter in the menu.
		case R.id.camera:
			item.setChecked(true);
			VideoListAdapter vAdapter = (VideoListAdapter) getAdapter();
			if(vAdapter != null) {
				vAdapter.showCameraOnly();
				vAdapter.notifyDataSetChanged();
			}
			return true;
			
		case R.id.downloaded:
			item.setChecked(true);
			vAdapter = (VideoListAdapter) getAdapter();
			if(vAdapter != null) {
				vAdapter.showDownloadedOnly();
				vAdapter.notifyDataSetChanged();
			}
			return true;
			
		case R.id.all:
			item.setChecked(true);
			FileSelection aAdapter = getAdapter();
			if(aAdapter != null) {
				aAdapter.restoreItems();
				aAdapter.notifyDataSetChanged();
			}			
			return true;
			
		default:
			return super.onOptionsItemSelected(item);	
		}
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDividerHeight(2);
		setEmptyText("No Videos Found");
		registerForContextMenu(getListView());
		// Each path string from the STORAGE_PATHS argument becomes a top-level directory for the
		// scan; the arguments must carry this list for the loop to run.
		List<File> externalStorage = new ArrayList<>();
		ArrayList<String> paths = getArguments().getStringArrayList("STORAGE_PATHS");
		for(String path : paths) {
			externalStorage.add(new File(path));
		}
		boolean showHidden = getArguments().getBoolean("show_hidden");
		FileTransferApp app = (BtFileTransferApp) getHostActivity().getApplication();		
		// The task gets the storage roots, the shared thumbnail loader, the hidden-files flag, the
		// video filename filter and the sorting mode, and is stored in task. The adapter it builds
		// later uses the same loader and mode.
		task = new VideoLoadTask(this, externalStorage, app.getThumbnailLoader(), showHidden, FileTypeFilter.VIDEO_FILTER, app.getMode());
		task.execute(AppStateStore.ALL); //load all the Media files in background thread.		
	}
	
	
}
