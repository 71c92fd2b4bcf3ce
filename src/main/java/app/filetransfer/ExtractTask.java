/*
 * Extracts one archive, passed as the first execute parameter, into the target directory through
 * ArchiveManager, with overwrite chosen at construction. A blocking progress dialog shows while
 * the work runs. On success, a RefreshFilesTask reloads the target directory using the app's mode,
 * its thumbnail loader and the launching intent's show_hidden flag. Otherwise a failure toast
 * appears.
 */
package app.filetransfer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import app.filelist.AppStateStore;
import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileTransferApp;
import zipfiles.ArchiveManager;

class ExtractTask extends AsyncTask<Object, Void, Integer> {

    private final VisibleHost host;
    private final String targetDir;
    private ProgressDialog progressDialog;
    private final boolean overwrite;



    ExtractTask(VisibleHost host, boolean overwrite, String targetDir) {
        this.host = host;
        this.overwrite = overwrite;
        this.targetDir = targetDir;
    }

    @Override protected Integer doInBackground(Object... params) {
        File openFile = (File) params[0];
        try {
            ArchiveManager.INSTANCE.extractArchive(targetDir, openFile, overwrite);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed or corrupt extraction is told, and the listing is not refreshed.
            return 2;
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 1) {
            // The application object is cast to BtFileTransferApp and then used through
            // FileTransferApp.
            FileTransferApp mainAppState = (BtFileTransferApp) (host.getActivity().getApplication());
            // Hidden files stay hidden unless the launching intent set show_hidden to true.
            boolean showHiddenFiles = host.getActivity().getIntent().getBooleanExtra("show_hidden", false);
            RefreshFilesTask task = new RefreshFilesTask(mainAppState.getMode(), host, targetDir,
                    mainAppState.getThumbnailLoader(), showHiddenFiles,0);
            task.execute(AppStateStore.ALL);
        } else
            Toast.makeText(host.getActivity(), "Extraction Failed", Toast.LENGTH_LONG).show();

        // The dialog is closed on both paths, and dismiss errors are caught.
        if (progressDialog != null && progressDialog.isShowing())
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    protected void onPreExecute() {
        // An indeterminate dialog with an empty title, created on the UI thread and closed in
        // onPostExecute.
        progressDialog = ProgressDialog.show( host.getActivity(), "", "Extract...", true);
    }

}
