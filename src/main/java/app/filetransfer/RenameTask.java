/*
 * Renames one file off the UI thread and, on success, swaps the old list entry for a new one at
 * the same position. doInBackground builds the target as parent path, "/", then the name, and
 * requires the source to exist and be writable. The new entry travels to onPostExecute in a field.
 */
package app.filetransfer;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;

import app.filebrowser.FragmentHost;
import app.search.FileSelection;
import app.model.TransferEntry;

class RenameTask extends AsyncTask<Object, Void, Integer> {

    private final FragmentHost host;
    private ProgressDialog progressDialog;
    /**
     * Set on the worker thread only when the rename succeeds, and read in onPostExecute only for
     * result 1.
     */
    private TransferEntry renamedItem;
    private final TransferEntry item;
    private final int position;

    public RenameTask(FragmentHost host, TransferEntry transferItem, int position) {
        this.host = host;
        this.item = transferItem;
        this.position = position;
    }

    // Result: 1 = renamed, 2 = file not writable or the rename refused, 3 = file missing
    @Override
    protected Integer doInBackground(Object... params) {
        File file = (File) params[0];
        String parentPath = params[1].toString();
        String name = params[2].toString();
        if (file != null && file.exists()) {
            // For example, parent "/sdcard/Docs" and name "b.txt" give "/sdcard/Docs/b.txt".
            String newPath = parentPath+ "/" + name;
            File targetFile = new File(newPath);
            if (file.canWrite()) {
                // renameTo signals failure by returning false, not by throwing, which is mapped to
                // 2 here.
                if (!file.renameTo(targetFile))
                    return 2;
                renamedItem = new TransferEntry(targetFile, false);
                return 1;
            } else
                return 2;
        }
        return 3;
    }

    protected void onPostExecute(Integer result) {
        // Only result 1 touches the list; results 2 and 3 just close the dialog, with no message.
        if (result == 1) {
            FileSelection adapter = host.getAdapter();
            adapter.replaceItem(item, renamedItem, position);
            adapter.notifyDataSetChanged();
        }
        if (progressDialog != null && progressDialog.isShowing())
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    protected void onPreExecute() {
        // A blank indeterminate dialog that blocks input until onPostExecute closes it.
        progressDialog = ProgressDialog.show(host.getHostActivity(), "", "", true);
    }

}
