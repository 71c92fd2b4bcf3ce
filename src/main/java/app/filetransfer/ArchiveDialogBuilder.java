/*
 * createDialog inflates a name field and an archive-type spinner and fills in the default name. It
 * then wires Cancel to dismiss and OK to start compressing. The OK handler joins the typed name
 * with the spinner's text as suffix, looks up the matching ArchiveType, and hands the destination
 * directory, file name and type to a CompressTask built over the file list.
 */
package app.filetransfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import app.filebrowser.FragmentHost;
import my.mobi.android.apps4u.btfiletransfer.R;
import zipfiles.ArchiveType;

/**
 * Dialog that asks for an archive name and type and then compresses the files.
 */
class ArchiveDialogBuilder extends AlertDialog.Builder {

    private final FragmentHost host;
    private final List<File> files;
    private final String defaultName;
    private final String destDir;

    ArchiveDialogBuilder(FragmentHost host, String destdir, String defaultname, List<File> files) {
        super(host.getHostActivity());
        this.host = host;
        this.defaultName = defaultname;
        this.destDir = destdir;
        this.files = files;
    }

    /**
     * Sets the title, view and both buttons on this builder before create(), so the returned
     * dialog carries all of them.
     */
    public AlertDialog createDialog(Object... args) {

        setTitle(R.string.archive_file_Name);

        LayoutInflater inflater = LayoutInflater.from(host.getHostActivity());
        View view = inflater.inflate(R.layout.newarchive_dialog, null);

        setView(view);

        final EditText input = (EditText) view.findViewById(R.id.InputEditText);
        input.setText(defaultName);

        final Spinner typeSpinner = (Spinner) view.findViewById(R.id.archiveTypesSpinner);

        setCancelable(true);

        setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // An empty name only shows a toast; as with any positive button, the dialog still
                // closes.
                if (input.getText().toString().length() == 0) {
                    Toast.makeText(host.getHostActivity(), R.string.empty_file_Name, Toast.LENGTH_LONG).show();
                } else {
                    // The spinner text serves both as the file suffix and as the name given to
                    // ArchiveType.fromName. For example, "photos" with "zip" selected gives
                    // "photos.zip".
                    String suffix = typeSpinner.getSelectedItem().toString();
                    String archiveName = input.getText().toString() + "."+ suffix;
                    ArchiveType type = ArchiveType.fromName(suffix);
                    // With an empty file list, OK closes the dialog without compressing anything
                    // or showing a message.
                    if(files.size() > 0) {
                        CompressTask task = new CompressTask(host, files);
                        task.execute(destDir, archiveName, type);
                    }
                }
            }
        });

        return create();
    }

}
