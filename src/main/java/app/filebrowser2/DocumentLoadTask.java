/*
 * Loads document entries from the given roots through BaseFileLoader and, once finished, installs
 * them in a new DocumentListAdapter on the hosting list fragment.
 */
package app.filebrowser2;

import android.app.Activity;

import androidx.fragment.app.ListFragment;

import app.filebrowser.FragmentHost;
import app.filebrowser.ThumbnailLoader;
import app.model.TransferEntry;
import app.search.BaseFileLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class DocumentLoadTask extends BaseFileLoader {

    @Override
    protected void onPostExecute(List<TransferEntry> result) {
        final Activity activity = host.getActivity();
        // Stops when the task was cancelled, the host has lost its activity, or no list came back,
        // since the adapter needs a live activity.
        if(isCancelled() || activity == null || result == null) {
            return;
        }

        // Each load builds a fresh adapter, so earlier selection and filter state are dropped. The
        // cast below requires the host to be a ListFragment.
        DocumentListAdapter adapter = new DocumentListAdapter(activity, thumbnailLoader, result, sortingMode);
        ListFragment fragment = (ListFragment) host;
        fragment.setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    DocumentLoadTask(FragmentHost host, List<File> roots, ThumbnailLoader thumbnailLoader, boolean showHidden,
                     FilenameFilter filter, int mode) {
        super(host, roots, thumbnailLoader, showHidden, filter, mode);
    }
}
