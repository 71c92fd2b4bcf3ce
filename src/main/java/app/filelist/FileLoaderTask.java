/*
 * Background loader for the file list: the base class scans the given paths with the filter, and
 * onPostExecute wraps the result in a new FileListAdapter and sets it on the host fragment.
 */
package app.filelist;

import android.app.Activity;

import androidx.fragment.app.ListFragment;

import app.filebrowser.FragmentHost;
import app.filebrowser.ThumbnailLoader;
import app.model.TransferEntry;
import app.search.BaseFileLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class FileLoaderTask extends BaseFileLoader {


    @Override
    protected void onPostExecute(List<TransferEntry> result) {
        Activity activity = host.getActivity();
        // The result is dropped when the task was cancelled or the host has no activity; the host
        // must also be a ListFragment for the cast below.
        if (isCancelled() || activity == null) {
            return;
        }
        FileListAdapter adapter = new FileListAdapter(activity, thumbnailLoader, result, sortingMode );
        ListFragment appsFragment = (ListFragment)this.host;
        appsFragment.setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    FileLoaderTask(FragmentHost host, List<File> paths, ThumbnailLoader thumbnailLoader, boolean showHidden, FilenameFilter fileFilter, int iconSize) {
        super(host, paths, thumbnailLoader, showHidden, fileFilter, iconSize);
    }
}
