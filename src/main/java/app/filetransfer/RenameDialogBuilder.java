/*
 * Builds a rename dialog filled in with the entry's current name. On confirm it starts a
 * RenameTask that moves the file to the typed name inside the given folder. The task then updates
 * the list at the entry's position.
 */
package app.filetransfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import app.filebrowser.FragmentHost;
import app.model.TransferEntry;
import my.mobi.android.apps4u.btfiletransfer.R;

class RenameDialogBuilder extends AlertDialog.Builder {

    private final TransferEntry file;
    private final File folder;
    private final FragmentHost host;
    private final int position;

    public RenameDialogBuilder(FragmentHost host, int position, TransferEntry item, File folder) {
        super(host.getHostActivity());
        this.host = host;
        this.file = item;
        this.folder = folder;
        this.position = position;
    }

    public AlertDialog createDialog(Object... args) {

        setTitle("Rename");

        LayoutInflater inflater = LayoutInflater.from(host.getHostActivity());
        View view = inflater.inflate(R.layout.rename_dialog, null);

        setView(view);

        final EditText input = (EditText) view.findViewById(R.id.InputEditText);

        // Without an item the name field starts empty.
        if (file != null)
            input.setText(file.getName());

        setCancelable(true);

        setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        setPositiveButton("Rename", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString();
                // An empty name closes the dialog with a toast and renames nothing.
                if (name.length() == 0) {
                    dialog.dismiss();
                    Toast.makeText(host.getHostActivity(), "Empty File name", Toast.LENGTH_LONG).show();
                } else {
                    // The task gets the original entry and its list position so it can replace
                    // that exact row.
                    RenameTask task = new RenameTask(host, file, position);
                    // Params follow RenameTask's order: the file, the parent folder's absolute
                    // path, and the new name exactly as typed.
                    task.execute(file.file, folder.getAbsolutePath(), name);
                }
            }
        });

        return create();
    }

}
