/*
 * Background task that writes the given files and folders into one new archive. doInBackground
 * reads destination directory, archive name and ArchiveType from params 0, 1 and 2, replaces any
 * existing file of that name, and feeds each item through ArchiveManager, advancing the progress
 * dialog once per item. onPostExecute adds the created file to the host's list and shows its name
 * in a toast. Any failure yields null, and then the task only closes the dialog.
 */
package app.filetransfer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import app.filebrowser.FragmentHost;
import app.search.FileSelection;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import app.model.TransferEntry;
import util.IoUtils;
import zipfiles.ArchiveManager;
import zipfiles.ArchiveType;

class CompressTask extends AsyncTask<Object, Void, File> {

    private final FragmentHost host;
    private final ProgressDialog progressDialog;
    private final List<File> files;

    public CompressTask(FragmentHost host, List<File> files) {
        this.host = host;
        this.files = files;
        progressDialog = new ProgressDialog(host.getHostActivity());
        progressDialog.setMax(files.size());
    }

    @Override protected File doInBackground(Object... params) {
        File archive = null;
        // Params must arrive in the order directory, archive name, ArchiveType; the cast at index
        // 2 sits outside the try block.
        String destDir = params[0].toString();
        String archiveName = params[1].toString();
        ArchiveType type = (ArchiveType)params[2];
        OutputStream archiveStream = null;
        ArchiveOutputStream archive_out = null;
        try {
            archive = new File(destDir, archiveName);
            // An existing regular file of that name is deleted first, so createNewFile starts an
            // empty one.
            if(archive.isFile() && archive.exists())
                archive.delete();

            archive.createNewFile();
            archiveStream = new FileOutputStream(archive);
            // If no stream comes back, every item is skipped, but progress still advances and the
            // empty file is still returned.
            archive_out = ArchiveManager.INSTANCE.createArchiveOutputStream(type, archiveStream);


            for (File file : files) {
                if (archive_out != null) {
                    if (file.isDirectory()) {
                        // A folder is first given an entry named with a trailing slash, then
                        // addDirectory receives the folder name as the prefix for its contents.
                        ArchiveManager.INSTANCE.addToArchive(archive_out, file, file.getName() + "/", type, true);
                        ArchiveManager.INSTANCE.addDirectory(archive_out, file, file.getName(), type);
                    } else {
                        ArchiveEntry archiveEntry = ArchiveManager.INSTANCE.createArchiveEntry(type, file, file.getName());
                        ArchiveManager.INSTANCE.addFileEntry(archive_out, archiveEntry, file);
                    }
                }
                // Progress counts top-level items, which is why the maximum is files.size().
                progressDialog.incrementProgressBy(1);
            }
            if (archive_out != null) {
                // The archive stream is finished and closed before the underlying file stream.
                archive_out.flush();
                archive_out.close();
            }
            archiveStream.close();

        } catch (Exception e) {
            // On any exception both streams are closed quietly and null is returned, so
            // onPostExecute adds nothing to the list.
            e.printStackTrace();
            archive = null;
            IoUtils.closeQuietly(archive_out);
            IoUtils.closeQuietly(archiveStream);
        }
        return archive;
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            FileSelection adapter = host.getAdapter();
            adapter.add(new TransferEntry(file, false));
            adapter.notifyDataSetChanged();
            // The toast is skipped when the activity or its base context is already gone.
            if (host.getHostActivity() != null && host.getHostActivity().getBaseContext() != null)
                Toast.makeText(host.getHostActivity().getBaseContext(), "Archive File Created:" + file.getName(), Toast.LENGTH_LONG).show();

        }
        // Exceptions from dismiss are caught and printed so they don't escape onPostExecute.
        if (progressDialog != null && progressDialog.isShowing())
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Runs on the UI thread before the work starts and shows a horizontal bar at 0 of
     * files.size().
     */
    protected void onPreExecute() {
        progressDialog.setMax(files.size());
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Compressing…");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(files.size());
        progressDialog.setProgress(0);
        progressDialog.show();
    }

}
