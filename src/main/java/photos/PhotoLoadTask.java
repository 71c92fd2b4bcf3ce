/*
 * Loads files matching a filename filter from the given directories through the inherited loader.
 * When the load ends uncancelled, with an attached activity and a non-null result, it installs a
 * new PhotoAdapter on the host list fragment.
 */
package photos;

import android.app.Activity;

import androidx.fragment.app.ListFragment;

import app.filebrowser.FragmentHost;
import app.filebrowser.ThumbnailLoader;
import app.model.TransferEntry;
import app.search.BaseFileLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class PhotoLoadTask extends BaseFileLoader {

	@Override
	protected void onPostExecute(List<TransferEntry> fileList) {
		Activity activity = host.getActivity();
		if (!isCancelled() && activity != null && fileList != null) {
			PhotoAdapter adapter = new PhotoAdapter(activity, thumbnailLoader, fileList, sortingMode);
			((ListFragment) host).setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	PhotoLoadTask(FragmentHost host, List<File> directories, ThumbnailLoader thumbnailLoader,
				  boolean showHiddenFiles, FilenameFilter filenameFilter, final int mode) {
		super(host, directories, thumbnailLoader, showHiddenFiles, filenameFilter, mode);
	}
}
