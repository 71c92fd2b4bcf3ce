/*
 * Lists one folder's entries on a background thread and installs them in the host's list,
 * restoring a saved scroll position when it fits.
 */
package app.filetransfer;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.filebrowser.HiddenFileFilter;
import app.filebrowser.ThumbnailLoader;
import app.filelist.AppStateStore;
import app.model.TransferEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class RefreshFilesTask extends AsyncTask<AppStateStore, Void, List<TransferEntry>> {

	private final VisibleHost callback;
	private final ThumbnailLoader thumbnailLoader;

	private final String path;
	private final boolean showHidden;
	private final int sortingMode;
	private final int scrollPosition;

	RefreshFilesTask(int sortingMode, VisibleHost callback, String path,ThumbnailLoader thumbnailLoader, boolean showHidden, int scrollPosition) {

		this.callback = callback;
		this.path = path;
		this.showHidden = showHidden;
		this.thumbnailLoader = thumbnailLoader;
		this.scrollPosition = scrollPosition;
		this.sortingMode = sortingMode;
	}

	/**
	 * A missing folder or a null listFiles result yields an empty list; hidden entries are
	 * filtered unless showHidden is set, and sorting is left to FileListAdapter through
	 * sortingMode.
	 */
	private List<TransferEntry> loadFiles(String path) {

		File file = new File(path);
		List<TransferEntry> fileList = new ArrayList<TransferEntry>();
		if (!file.exists())
			return fileList;

		File[] files;

		if (showHidden)
			files = file.listFiles();
		else
			files = file.listFiles(HiddenFileFilter.instance);

		if (files != null) {

			for (File f : files) {
				TransferEntry fileItem = new TransferEntry(f, false);
				fileList.add(fileItem);
			}

		}

		return fileList;
	}

	@Override
	protected void onPostExecute(List<TransferEntry> list) {

		Activity activity = callback.getHostActivity();
		// Results are dropped when the task was cancelled, the host has detached, or the host is
		// not visible.
		if (!isCancelled() && activity != null && callback.isVisible()) {
			BaseAdapter adapter = new FileListAdapter(activity,thumbnailLoader, list,this.sortingMode);
			ListFragment f = (ListFragment) callback;
			f.setListAdapter(adapter);
			
			ListView lv = f.getListView();
			
			// The saved row is restored only when it fits; for example, 40 saved with 12 entries
			// leaves the list at the top.
			if(scrollPosition == 0 || list.size() > scrollPosition)
			lv.setSelection(scrollPosition);
			
			
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	protected List<TransferEntry> doInBackground(AppStateStore... ops) {

		
		return loadFiles(path);
	}
}
