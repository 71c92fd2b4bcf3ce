/*
 * Runs the inherited BaseFileLoader scan over the storage directories and, when it finishes, puts
 * the results into a new MusicListAdapter set on the hosting list fragment. The host has to be a
 * ListFragment, because the result is installed through a cast to one.
 */
package app.music;

import android.app.Activity;
import android.widget.BaseAdapter;

import androidx.fragment.app.ListFragment;

import app.filebrowser.FragmentHost;
import app.filebrowser.ThumbnailLoader;
import app.model.TransferEntry;
import app.search.BaseFileLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class MusicScanTask extends BaseFileLoader {

    MusicScanTask(FragmentHost host, List<File> storageDirectories,
                  ThumbnailLoader thumbnailLoader, boolean showHidden, FilenameFilter filter, int sortingMode) {
        super(host, storageDirectories, thumbnailLoader, showHidden, filter, sortingMode);
    }

    @Override
    protected void onPostExecute(List<TransferEntry> result) {

        Activity activity = host.getActivity();

        // A cancelled scan, or a host no longer attached to an activity, skips the update, since
        // the adapter needs an activity to inflate its rows.
        if (!isCancelled() && activity != null) {
            // The line after this one casts host to ListFragment and throws ClassCastException for
            // any other host.
            BaseAdapter adapter = new MusicListAdapter(activity, thumbnailLoader, result, sortingMode);

            ((ListFragment) host).setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

}
