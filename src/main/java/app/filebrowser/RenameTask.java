/*
 * Renames a file off the UI thread and then swaps the matching adapter row. onPreExecute shows an
 * indeterminate progress dialog on the host's Activity. doInBackground checks the source and
 * renames it inside the given parent directory. On success, onPostExecute replaces the old entry
 * at the stored position with a new TransferEntry and refreshes the list, then dismisses the
 * dialog.
 */
package app.filebrowser;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;

import app.model.TransferEntry;
import app.search.FileSelection;

/**
 * Result codes: 1 renamed, 2 not writable or the rename refused, 3 missing source. Only 1 updates the list.
 */
class RenameTask extends AsyncTask<Object, Void, Integer> {

    private ProgressDialog progressDialog;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order; it
     * is set only on the path that returns 1.
     */
    private TransferEntry renamedItem;

    private final int position;
    private final TransferEntry item;
    private final FragmentHost host;

    public RenameTask(FragmentHost host, TransferEntry item, int position) {
        this.host = host;
        this.item = item;
        this.position = position;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        File file = (File) params[0];
        String parent = params[1].toString();
        String newName = params[2].toString();

        if (file == null || !file.exists()) {
            return 3;
        }
        // The target path is plain concatenation: parent '/sdcard/Download' and name 'a.txt' give
        // '/sdcard/Download/a.txt'.
        String newPath = parent + "/" + newName;
        File newFile = new File(newPath);

        // A source that cannot be written returns 2 without attempting the rename.
        if (file.canWrite()) {
            if (!file.renameTo(newFile)) {
                return 2;
            }
            this.renamedItem = new TransferEntry(newFile, false);
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {

        if (result == 1) {
            FileSelection adapter = host.getAdapter();
            adapter.replaceItem(item, renamedItem, this.position);
            adapter.notifyDataSetChanged();
        }

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show(this.host.getActivity(), "", "", true);
    }

}
