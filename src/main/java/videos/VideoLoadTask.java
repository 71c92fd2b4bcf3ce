package videos;

import android.app.Activity;
import android.widget.BaseAdapter;

import androidx.fragment.app.ListFragment;

import app.filebrowser.FragmentHost;
import app.filebrowser.ThumbnailLoader;

import app.search.BaseFileLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import app.model.TransferEntry;

/**
 * {@link BaseFileLoader} implementation to scan directories for video files.
 * Each {@link TransferEntry} object in result {@link List} contains file path, size, 
 *  name, last modified date time etc.
 *
 */
public class VideoLoadTask extends BaseFileLoader {

	/**
	 * Runs on the UI thread. The result is dropped if the task was cancelled, the activity is
	 * gone, or items is null. host must be a ListFragment, or the cast throws.
	 */
	@Override
	protected void onPostExecute(List<TransferEntry> items) {
		Activity activity = host.getActivity();		
		if(!isCancelled() && activity != null && items != null) {
			BaseAdapter adapter = new VideoListAdapter(activity, thumbnailLoader, items, sortingMode);
			ListFragment fragment = (ListFragment) host;
			fragment.setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	VideoLoadTask(FragmentHost host, List<File> topDirs,
			ThumbnailLoader thumbnailLoader, boolean showHidden,
			FilenameFilter filter, int mode) {
		super(host, topDirs, thumbnailLoader, showHidden, filter, mode);
	}
	
	
}
