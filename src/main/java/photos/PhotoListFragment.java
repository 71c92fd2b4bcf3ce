/*
 * Shows the images found under the storage paths passed in the fragment arguments. A PhotoLoadTask
 * started when the view is created loads them and installs a PhotoAdapter. Tapping a row copies
 * the whole current list into the shared gallery holder and opens the gallery at that index.
 * Deletions come from three places: the delete list the gallery returns, the context menu, and the
 * multi-select menu. All of them run through DeleteTask, and the last two ask for confirmation
 * when deleteConfirmation is set. The options menu also selects or clears all rows, sorts, sends
 * over Bluetooth, and switches between the all, camera and downloaded filters.
 */
package photos;

import android.app.ProgressDialog;
import android.content.Intent;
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
import app.gallery.GalleryHolder;
import app.gallery.GalleryItem;
import app.model.TransferEntry;
import app.search.FileSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.gallery.GalleryActivity;

public class PhotoListFragment extends BaseFileFragment {

	/**
	 * Construct a new sort dialog and show it.
	 */
	private void showSortDialog() {
		PhotoAdapter adapter = (PhotoAdapter) getAdapter();
		FileTransferApp app = (BtFileTransferApp) requireActivity().getApplication();
		// The sort dialog gets the adapter to reorder and the app's current mode.
		SortDialog sortDialog = new SortDialog(requireActivity(), adapter, app.getMode());
		sortDialog.buildSortDialog().show();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		final PhotoAdapter adapter = (PhotoAdapter) getAdapter();
		if (adapter != null) {
			// The last two arguments make the dialog indeterminate and cancelable.
			final ProgressDialog progressDialog = ProgressDialog.show(requireActivity(), "", "Opening...", true,
					true);
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The holder is cleared first. With an empty list nothing new is stored and no
					// activity starts, so no stale items remain.
					GalleryHolder.getInstance().clear();
					Intent intent = new Intent(requireActivity(), GalleryActivity.class);

					List<TransferEntry> items = adapter.getItems();
					if (items != null && items.size() > 0) {
						ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
						for (TransferEntry item : items) {
							galleryItems.add(new GalleryItem("file://" + item.getPath(), item.getName()));
						}
						GalleryHolder.getInstance().setItems(galleryItems);

						// The gallery list is built in the same order as the adapter's items, so
						// the clicked row's position is also its index in the gallery.
						intent.putExtra("FILE_POSITION", position);
						intent.putExtra("PATH_TYPE", "local");
						startActivityForResult(intent, 200);
					}

					// The progress dialog belongs to the UI thread, so dismissal is posted back to
					// it once the worker finishes.
					requireActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					});
				}
			});
			thread.start();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 200 is used both for the gallery and for the external viewer. Only result
		// code 20 carries a delete list.
		if (requestCode == 200 && resultCode == 20) {
			if (data != null) {
				ArrayList<String> filesToDelete = data.getStringArrayListExtra("FILES_TO_DELETE");
				if (filesToDelete != null && filesToDelete.size() > 0) {
					List<TransferEntry> items = new ArrayList<TransferEntry>();
					for (String path : filesToDelete) {
						String fileName = path.substring(7);
						TransferEntry entry = new TransferEntry(new File(fileName), false);
						items.add(entry);
					}

					// Paths returned by the gallery are deleted without a confirmation step.
					new DeleteTask(this, items).execute();
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// The context-menu position indexes the adapter's current, possibly filtered, list.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		PhotoAdapter adapter = (PhotoAdapter) getAdapter();
		TransferEntry entry = adapter.getItem(menuInfo.position);

		// Item ids 1 to 6 map to Bluetooth send, generic share, delete, rename, open in a viewer,
		// and properties. Any other id returns false.
		switch (menuItem.getItemId()) {
		case 1:
			FileUtils.shareFileViaBluetooth(requireActivity(), entry.file, "image/*");
			return true;

		case 2:
			ShareHelper shareHelper = new ShareHelper(requireActivity());
			shareHelper.shareFile(entry.file, "image/*", "Image");
			return true;

		case 3:
			List<TransferEntry> items = new ArrayList<TransferEntry>();
			items.add(entry);
			DeleteTask deleteTask = new DeleteTask(this, items);
			if (deleteConfirmation) {
				// A single-entry delete passes no adapter to the confirmation, while the
				// multi-select delete below passes one.
				FileUtils.confirmDelete(requireActivity(), null, deleteTask);
			} else {
				deleteTask.execute();
			}
			return true;

		case 4:
			final File folder = entry.file.getParentFile();
			// The rename dialog receives the row position and the parent folder along with the
			// entry.
			final RenameDialog rDialog = new RenameDialog(this, menuInfo.position, entry, folder);
			rDialog.showRenameDialog().show();
			return true;

		case 5:
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(FileUtils.getShareUri(requireActivity(), entry.file), "image/*");
			// The viewing app needs this flag to read the shared content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, 200);
			return true;

		case 6:
			PropertiesDialog pDialog = new PropertiesDialog(requireActivity());
			pDialog.showProperties(entry.getPath()).show();
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_select:
			PhotoAdapter adapter = (PhotoAdapter) getAdapter();
			if (adapter != null) {
				// Toggles between all and none, keeping the menu icon and checked state in step
				// with the selection.
				if (adapter.isAllSelected()) {
					item.setIcon(android.R.drawable.checkbox_off_background);
					item.setChecked(false);
					adapter.deselectAll();
				} else {
					item.setIcon(android.R.drawable.checkbox_on_background);
					item.setChecked(true);
					adapter.selectAll();
				}
				// The rows are redrawn so every checkbox and background shows the new selected
				// flags.
				adapter.notifyDataSetChanged();
			}
			return true;

		case R.id.action_delete:
			adapter = (PhotoAdapter) getAdapter();
			if (adapter != null) {
				List<TransferEntry> items = adapter.getSelectedItems();
				if (items != null && items.size() > 0) {
					DeleteTask deleteTask = new DeleteTask(this, items);
					if (deleteConfirmation) {
						FileUtils.confirmDelete(requireActivity(), adapter, deleteTask);
					} else {
						deleteTask.execute();
					}
				} else {
					// With nothing selected, no task or dialog is created; only a toast is shown.
					Toast.makeText(requireActivity(), "No Photos Selected", Toast.LENGTH_LONG).show();
				}
			}
			return true;

		case R.id.action_send_bluetooth:
			adapter = (PhotoAdapter) getAdapter();
			if (adapter != null) {
				List<TransferEntry> items = adapter.getSelectedItems();
				if (items != null && items.size() > 0) {
					ShareDialog dia = new ShareDialog(requireActivity(), "image/*", items, "Photos",
							"Photos");
					dia.buildDialog().show();
				} else {
					Toast.makeText(requireActivity(), "No Photos Selected", Toast.LENGTH_LONG).show();
				}
			}
			return true;

		case R.id.action_sort_photos:
			showSortDialog();
			return true;

		case R.id.all:
			item.setChecked(true);
			// Restoring needs only the base FileSelection type. The camera and downloaded filters
			// need the PhotoAdapter cast.
			FileSelection allAdapter = this.getAdapter();
			if (allAdapter != null) {
				allAdapter.restoreItems();
				allAdapter.notifyDataSetChanged();
			}
			return true;

		case R.id.camera:
			item.setChecked(true);
			PhotoAdapter cameraAdapter = (PhotoAdapter) getAdapter();
			if (cameraAdapter != null) {
				cameraAdapter.filterCameraPhotos();
				cameraAdapter.notifyDataSetChanged();
			}
			return true;

		case R.id.downloaded:
			item.setChecked(true);
			PhotoAdapter downloadAdapter = (PhotoAdapter) getAdapter();
			if (downloadAdapter != null) {
				downloadAdapter.filterDownloadedPhotos();
				downloadAdapter.notifyDataSetChanged();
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
		setEmptyText("No Photos Found");
		registerForContextMenu(getListView());

		List<File> dirs = new ArrayList<File>();
		// Each storage path from the arguments becomes a root directory for the image scan.
		ArrayList<String> paths = getArguments().getStringArrayList("STORAGE_PATHS");
		for (String p : paths) {
			dirs.add(new File(p));
		}
		boolean showHiddenFiles = getArguments().getBoolean("show_hidden");

		FileTransferApp app = (BtFileTransferApp) requireActivity().getApplication();
		// The task is kept in the inherited task field, and the app mode serves as its sorting
		// mode.
		this.task = new PhotoLoadTask(this, dirs, app.getThumbnailLoader(), showHiddenFiles,
				FileTypeFilter.IMAGE_FILTER, app.getMode());
		task.execute(AppStateStore.ALL);
	}
}
