/*
 * Copies or moves a list of entries into one destination folder on a background thread while a
 * progress dialog is shown. onPreExecute sets up and shows the dialog. doInBackground walks the
 * entries through Commons IO and advances the dialog once per entry. onPostExecute turns the local
 * result code into a listing refresh or adapter update, plus a toast.
 */
package app.filetransfer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.MainActivity;
import app.search.FileSelection;
import app.filelist.AppStateStore;
import org.apache.commons.io.FileUtils;
import app.model.TransferEntry;

class CopyFilesTask extends AsyncTask<Object, Void, Integer> {
    private final VisibleHost host;
    /**
     * True moves entries, so their sources go away; false copies them. It also decides whether the
     * adapter is pruned after a successful run.
     */
    private final boolean move;
    private final ProgressDialog progress;
    private final File destination;
    private final List<TransferEntry> files;
    private final boolean refresh;
    private final String message;

    CopyFilesTask(String message, boolean move, VisibleHost host, File destination, List<TransferEntry> files, boolean refresh) {
        this.host = host;
        this.destination = destination;
        this.files = files;
        this.move = move;
        this.refresh = refresh;
        progress = new ProgressDialog(host.getHostActivity());
        progress.setMax(files.size());
        this.message = message;
    }


    @Override
    protected Integer doInBackground(Object... args) {
        // Codes are local to this task: 1 success, 2 destination unusable or an unreadable or failed
        // entry; a later entry that succeeds keeps an earlier 2.
        int retval = 1;
        try {
            // Checked once before the loop; an unusable destination returns 2 without touching any
            // entry or the progress bar.
            if (!this.destination.exists() || !this.destination.isDirectory() || !this.destination.canWrite()) {
                return 2;
            }
            for (TransferEntry file : files) {
                 try {
                    // An entry that exists and is readable but is neither a file nor a directory
                    // is passed over without changing the result.
                    if (file.exists() && file.canRead()) {
                        if (move) {
                            if (file.isFile()) {
                                // createDestDir is false, which holds up here because the
                                // destination was already confirmed to be an existing directory.
                                FileUtils.moveFileToDirectory(file.file, destination, false);
                            } else if (file.isDirectory())
                                FileUtils.moveDirectoryToDirectory(file.file, destination, false);
                        } else {
                            // copyDirectoryToDirectory puts the source folder inside destination
                            // under its own name, so its contents stay grouped.
                            if (file.isFile()) {
                                FileUtils.copyFileToDirectory(file.file, destination);
                            } else if (file.isDirectory())
                                FileUtils.copyDirectoryToDirectory(file.file, destination);
                        }
                    } else {
                         retval = 2;
                    }
                } catch (Exception ex) {
                     // A failing entry is logged and marks the run as 2, but the loop goes on with
                     // the remaining entries.
                     ex.printStackTrace();
                     retval = 2;
                }
                // Runs for every entry, whether it failed or was passed over, so the bar ends at
                // files.size(): three entries with one failure still reach 3 of 3.
                progress.incrementProgressBy(1);
            }
        } catch (Throwable t) {
             t.printStackTrace();
        }

        return retval;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Cleared first, whatever the cancellation or host state.
        MainActivity.items.clear();
        Activity hostActivity = host.getHostActivity();
        if ((!isCancelled()) && (hostActivity != null)) {
            switch (result) {
                case 1://ResultCode.RESULT_OK:
                    if (refresh) {
                        //trigger a refresh task
                        FileTransferApp application = (BtFileTransferApp) hostActivity.getApplication();

                        boolean showHidden = host.getHostActivity().getIntent().getBooleanExtra("show_hidden", false);
                        RefreshFilesTask task = new RefreshFilesTask(application.getMode(), host, destination.getAbsolutePath(),
                                application.getThumbnailLoader(), showHidden, 0);

                        task.execute(AppStateStore.ALL);
                    }

                    // A refresh rebuilds the listing anyway, so moved entries are removed from the
                    // adapter by hand only when no refresh runs.
                    if (move && !refresh) {
                        FileSelection adapter = host.getAdapter();

                        if (adapter != null && files != null) {
                            List<TransferEntry> tmpList = new ArrayList<>(files);
                            if (tmpList.size() > 0)
                                adapter.removeItems(tmpList);
                        }
                    }
                    Toast.makeText(hostActivity, message, Toast.LENGTH_LONG).show();
                    break;
                case 2: //ResultCode.FILESYSTEM_NOT_WRITEABLE:
                    Toast.makeText(host.getHostActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
                    break;
            }

            if (progress != null && progress.isShowing()) {
                try {
                    progress.dismiss();
                } catch (Exception ex) {
                     ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        progress.setCancelable(true);
        progress.setMessage("Copying...");
        // One entry gets an indeterminate spinner; two or more get a horizontal bar whose maximum
        // is the entry count.
        if (files.size() == 1) {
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        progress.setMax(files.size());
        progress.setProgress(0);
        progress.show();
    }

}
