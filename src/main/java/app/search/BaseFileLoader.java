/*
 * Background search task. doInBackground gathers every accepted file under each base path into
 * unselected TransferEntry rows, and onPostExecute, on the UI thread, puts them into a fresh
 * SearchResultAdapter on the host fragment. The fields are fixed at construction and only read
 * afterwards.
 */
package app.search;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.fragment.app.ListFragment;

import app.filebrowser.FileUtils;
import app.filebrowser.FragmentHost;
import app.filebrowser.ThumbnailLoader;
import app.filelist.AppStateStore;
import app.model.TransferEntry;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks the base paths in the background and returns the files the filter accepts. By default the
 * result is shown in a new SearchResultAdapter on the host list; subclasses install their own
 * adapter.
 */
public class BaseFileLoader extends AsyncTask<AppStateStore, Void, List<TransferEntry>> {
    /**
     * Must be a ListFragment, since onPostExecute casts it to one to set the adapter.
     */
    protected final FragmentHost host;
    protected final ThumbnailLoader thumbnailLoader;
    // Handed to the adapter's sortingMode parameter.
    protected final int sortingMode;
    private final List<File> basePaths;
    private final boolean showHidden;
    private final FilenameFilter filter;

    public BaseFileLoader(FragmentHost host, List<File> basePaths, ThumbnailLoader thumbnailLoader, boolean showHidden, FilenameFilter filter, int sortingMode) {
        this.host = host;
        this.basePaths = basePaths;
        this.thumbnailLoader = thumbnailLoader;
        this.showHidden = showHidden;
        this.filter = filter;
        this.sortingMode = sortingMode;
    }

    @Override
    protected List<TransferEntry> doInBackground(AppStateStore... states) {
        // Base paths are visited in list order and their files appended, so the rows come out
        // grouped by base path in that order.
        List<TransferEntry> result = new ArrayList<TransferEntry>();
        for (File path : this.basePaths) {
            // Cancellation is only checked between base paths; a path already being listed is
            // finished first.
            if (this.isCancelled()) {
                break;
            }
            // Descends into subdirectories, skipping symlinked ones; hidden entries only with
            // showHidden.
            for (File file : FileUtils.listFilesRecursive(path, true, this.filter, this.showHidden)) {
                result.add(new TransferEntry(file, false));
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<TransferEntry> result) {
        Activity activity = this.host.getActivity();
        // The result is dropped when the task was cancelled or the host is detached.
        if (!this.isCancelled() && activity != null && result != null) {
            // A new adapter replaces whatever the list showed before, so each run shows only its
            // own result.
            SearchResultAdapter adapter = new SearchResultAdapter(activity, this.thumbnailLoader, result, this.sortingMode);
            ((ListFragment) this.host).setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
