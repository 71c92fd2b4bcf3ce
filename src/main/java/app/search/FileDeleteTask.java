/*
 * Deletes a list of file-browser entries on a background thread while a modal progress dialog is
 * shown, then updates the owning host on the UI thread. AsyncTask calls onPreExecute,
 * doInBackground and onPostExecute in that order, so the dialog stored in onPreExecute is the one
 * onPostExecute dismisses. Regular files are deleted one by one, and directories are deleted with
 * their contents through commons-io. The outcome is folded into one integer code. That code
 * decides whether the entries leave the adapter or a message is shown.
 */
package app.search;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import app.filebrowser.FragmentHost;
import app.model.TransferEntry;
import org.apache.commons.io.FileUtils;

import java.util.Iterator;
import java.util.List;

public class FileDeleteTask extends AsyncTask<Object, Void, Integer> {
    protected ProgressDialog progressDialog;
    /**
     * Supplies the adapter and activity in onPostExecute and onPreExecute; the entry list is
     * handed to the adapter's removeItems.
     */
    protected final FragmentHost owner;
    protected final List<TransferEntry> files;

    protected FileDeleteTask(FragmentHost fragment, List<TransferEntry> fileList) {
        this.owner = fragment;
        this.files = fileList;
    }

    // Result codes: 1 deleted, 2 not permitted, 4 a file could not be deleted.
    protected Integer doInBackground(Object[] params) {
        Iterator<TransferEntry> iterator = this.files.iterator();
        // Only failures set the code, so a later good delete does not hide an earlier failure; the
        // last failure wins. An empty list returns 1.
        int result = 1;

        while(iterator.hasNext()) {
            TransferEntry entry = iterator.next();
            // Entries that no longer exist are skipped without touching the code, so a list of
            // already-missing files still returns 1.
            if(entry.file.exists()) {
                if(entry.file.isFile()) {
                    if(!entry.file.delete()) {
                        result = 4;
                    }
                    continue;
                }

                // A directory that cannot be written, or an entry that is neither a file nor a
                // directory, falls through to code 2.
                if(entry.file.isDirectory() && entry.file.canWrite()) {
                    try {
                        FileUtils.deleteDirectory(entry.file);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        result = 4;
                    }
                    continue;
                }

                result = 2;
            }
        }

        return Integer.valueOf(result);
    }

    protected void onPostExecute(Integer result) {
        // Code 4 removes nothing and shows no message; only the dialog is closed.
        if(result.intValue() == 1) {
            // Code 1 also covers an empty list or entries that were already gone, and those are
            // removed from the list as well.
            this.owner.getAdapter().removeItems(this.files);
        } else if(result.intValue() == 2) {
            Toast.makeText(this.owner.getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
        }

        // The dismiss is guarded and its exceptions caught, so a failure there does not throw on
        // the UI thread.
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    protected void onPreExecute() {
        // Shows an indeterminate spinner with an empty title; it stays up until onPostExecute
        // dismisses it.
        this.progressDialog = ProgressDialog.show(this.owner.getActivity(), "", "Deleting...", true);
    }
}
