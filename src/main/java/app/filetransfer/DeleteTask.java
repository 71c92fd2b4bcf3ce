/*
 * Deletes the chosen entries off the UI thread: regular files one at a time, and writable folders
 * recursively with commons-io. It then reports one combined code, which decides whether the
 * adapter drops the entries or a permission toast appears.
 */
package app.filetransfer;

import android.widget.Toast;

import java.io.File;
import java.util.List;

import app.filebrowser.FragmentHost;
import app.search.FileDeleteTask;
import org.apache.commons.io.FileUtils;
import app.model.TransferEntry;

public class DeleteTask extends FileDeleteTask {

    public DeleteTask(FragmentHost host, List<TransferEntry> files) {
        super(host, files);
    }

    // Result: 1 = deleted, 2 = permission denied, 4 = a file could not be deleted
    @Override
    protected Integer doInBackground(Object... params) {
        // A failed entry's 2 or 4 stays, whatever the later entries give.
        int result = 1;

        for (TransferEntry entry : files) {
            File file = entry.file;

            // Entries that no longer exist are skipped and leave the result unchanged.
            if (file.exists()) {
                if (file.isFile()) {
                    if (!file.delete())
                        result = 4;

                } else if (file.isDirectory() && file.canWrite()) {
                    try {
                        FileUtils.deleteDirectory(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = 4;

                    }
                } else {
                    // Also reached for a folder that isn't writable, and for anything that is
                    // neither a file nor a folder.
                    result = 2;
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // Only full success removes the entries from the list; with result 4 the list stays as it
        // is and no message appears.
        if (result == 1) {
            owner.getAdapter().removeItems(files);
        } else if (result == 2) {
            Toast.makeText(owner.getHostActivity(),"Permission Denied" , Toast.LENGTH_LONG).show();
        }
        if (progressDialog != null && progressDialog.isShowing())
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
