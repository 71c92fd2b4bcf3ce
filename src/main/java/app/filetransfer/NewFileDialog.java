/*
 * Builds, without showing, a dialog that asks for a name and a file-or-folder choice, then hands
 * creation to CreateFileTask. The uri, flag and root folder given at construction pass through
 * unchanged for parents that cannot be written directly.
 */
package app.filetransfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;

import my.mobi.android.apps4u.btfiletransfer.R;
import app.filebrowser.FragmentHost;

class NewFileDialog extends AlertDialog.Builder {
    private final FragmentHost host;
    private final String path;
    private Uri uri;
    private boolean useUri;
    private String rootFolder;

    NewFileDialog(FragmentHost host, String path, Uri uri, boolean useUri, String rootFolder) {
        super(host.getHostActivity());
        this.host = host;
        this.path = path;
        this.uri = uri;
        this.useUri = useUri;
        this.rootFolder = rootFolder;
    }

    public AlertDialog buildDialog(Object... params) {

        setTitle(R.string.new_file_name_folder);

        LayoutInflater inflater = LayoutInflater.from(host.getHostActivity());
        View inputView = inflater.inflate(R.layout.newfile_dialog, null);
        this.setView(inputView);
        final EditText input = inputView.findViewById(R.id.InputEditText);
        final Spinner typeSpinner = inputView.findViewById(R.id.fileTypesSpinner);

        final File location = new File(path);
        input.setText("");

        setCancelable(true);

        setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Spinner position 1 means folder and every other position means file, so the
                // spinner's item order must match.
                int pos = typeSpinner.getSelectedItemPosition();
                FileType fileType = FileType.FILE;
                if (pos == 1)
                    fileType = FileType.FOLDER;

                String name = input.getText().toString();
                // Only a fully empty name is rejected: the dialog closes with a toast and no task
                // starts.
                if (name.isEmpty()) {
                    dialog.dismiss();
                    Toast.makeText(host.getHostActivity(), R.string.empty_file_Name_folder, Toast.LENGTH_LONG).show();
                    return;
                }

                // This is plain concatenation, so path must end with a separator. "/data/docs/"
                // plus "a.txt" gives "/data/docs/a.txt", while "/data/docs" would give
                // "/data/docsa.txt".
                String fName = path + name;

                // The parent folder goes first and the full path second, matching the order in
                // which doInBackground reads them.
                new CreateFileTask(host, fileType, useUri, uri, rootFolder).execute(location, fName);
            }
        });

        return this.create();

    }
}
