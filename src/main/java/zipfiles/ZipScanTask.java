/*
 * Background scan for archive files built on BaseFileLoader. When it finishes, it installs a
 * ZipFileAdapter with the results on the host list fragment.
 */
package zipfiles;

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

public class ZipScanTask extends BaseFileLoader {


    ZipScanTask(FragmentHost host, List<File> basePaths,
                          ThumbnailLoader thumbLoader,
                          boolean showHidden, FilenameFilter filter,int mode) {
        super(host,basePaths,thumbLoader,showHidden,filter,mode);
    }

    @Override
    protected void onPostExecute(List<TransferEntry> result) {
        Activity activity=host.getActivity();
        // Results are dropped when the task was cancelled or the host has no activity, since the
        // adapter needs an activity.
        if (!isCancelled() && activity!=null) {
            BaseAdapter adapter = new ZipFileAdapter(
                    activity, thumbnailLoader,
                    result, sortingMode);
            ((ListFragment)host).setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }


    }
}
