/*
 * Creates one empty file or folder off the main thread and adds it to the host's list on success.
 * execute takes the parent folder as args[0] and the full new path as args[1]. A writable parent
 * is handled directly by FileCreator; otherwise PathChecker works through the supplied uri and
 * root folder. Both routes return a ResultCode ordinal, which onPostExecute maps to an adapter
 * update or a toast, while a spinner dialog covers the work.
 */
package app.filetransfer;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import my.mobi.android.apps4u.btfiletransfer.R;
import app.filebrowser.FragmentHost;
import app.model.TransferEntry;

class CreateFileTask extends AsyncTask<Object, Void, Integer> {
    private final FragmentHost host;
    private File target;
    private ProgressDialog progress;
    private final FileType type;
    private final Uri uri;
    private final boolean useUri;
    private final String rootFolder;

    CreateFileTask(FragmentHost host, FileType type, boolean useUri, Uri uri, String rootFolder) {
        this.host = host;
        this.type = type;
        this.useUri = useUri;
        this.uri = uri;
        this.rootFolder = rootFolder;
    }

    @Override
    protected Integer doInBackground(Object... args) {
        // Stays as the result when the parent is missing, when it is unwritable with no usable
        // uri, or when the uri route throws.
        int retval = ResultCode.FILESYSTEM_NOT_WRITEABLE.ordinal();
        File location = (File) args[0];
        String fpath = (String) args[1];

        if (location.exists()) {

            //when location exist and we can write directly, write
            if (location.canWrite()) {
                // target is set in both branches before any call that can yield success, so the
                // success case always finds it filled.
                target = new File(fpath);
                FileCreator creator = new FileCreator(fpath);
                retval = creator.create(type).ordinal();
            } else if (useUri && uri != null && rootFolder != null) {
                //location is not directly writable, create through the uri
               target = new File(fpath);

                PathChecker checker = new PathChecker(host.getHostActivity(), location.getPath(), uri, fpath, rootFolder);

                retval = ResultCode.FILESYSTEM_NOT_WRITEABLE.ordinal();
                try {
                    ResultCode res = checker.checkWritable(type);
                    retval = res.ordinal();
                } catch (Exception e) {
                     e.printStackTrace();
                }
            }
        }

        return retval;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // The labels compare against ResultCode ordinals, so they hold only while that enum keeps
        // the order OK, not writeable, already exists.
        switch (result) {
            case 0: //ResultCode.RESULT_OK:
                host.getAdapter().add(new TransferEntry(target, false));
                break;
            case 1: //ResultCode.FILESYSTEM_NOT_WRITEABLE:
                Toast.makeText(host.getHostActivity(), "Permission Denied", Toast.LENGTH_LONG).show();
                break;
            case 2: //ResultCode.FILE_ALREADY_EIXT:
                Toast.makeText(host.getHostActivity(), R.string.file_already_exist, Toast.LENGTH_LONG).show();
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

    @Override
    protected void onPreExecute() {
        progress = ProgressDialog.show(host.getHostActivity(), "", "", true);
    }

}
