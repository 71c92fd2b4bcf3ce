/*
 * Runs the same background delete as FileDeleteTask. On result 1 it removes the deleted entries
 * from the owner's adapter, and on 2 it shows Permission Denied. In every case it closes the
 * progress dialog opened in onPreExecute. Search results use it for both single and bulk deletes.
 */
package app.search;

import android.widget.Toast;

import app.filebrowser.FragmentHost;
import app.model.TransferEntry;

import java.util.List;

class ConfirmDeleteTask extends FileDeleteTask {
    protected void onPostExecute(Integer result) {
        if(result.intValue() == 1) {
            this.owner.getAdapter().removeItems(this.files);
        } else if(result.intValue() == 2) {
            Toast.makeText(this.owner.getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
        }

        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    ConfirmDeleteTask(FragmentHost fragment, List<TransferEntry> fileList) {
        super(fragment, fileList);
    }
}
