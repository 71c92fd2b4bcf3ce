/*
 * Builds a rename prompt for one TransferEntry: an input field prefilled with the entry's current
 * name, a Cancel button, and a Rename button that starts a RenameTask. The task gets the entry's
 * file, the parent directory's absolute path and the typed name. The host supplies the Activity
 * for the builder, the inflater and the toast. The list position is passed through so that
 * RenameTask can replace the right adapter row. showRenameDialog returns the created dialog, and
 * showing it is up to the caller.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import my.mobi.android.apps4u.btfiletransfer.R;

import app.model.TransferEntry;

public class RenameDialog extends AlertDialog.Builder {
	private final FragmentHost host;
	private final TransferEntry item;
	private final File parentDir;
	private final int position;

	public RenameDialog(FragmentHost host, int position, TransferEntry item, File parentDir) {
		// host.getActivity() must already return a usable Activity when this is constructed.
		super(host.getActivity());
		this.host = host;
		this.item = item;
		this.parentDir = parentDir;
		this.position = position;

	}

	public AlertDialog showRenameDialog(Object... args) {
		this.setTitle("Rename");
		LayoutInflater inflater = LayoutInflater.from(this.host.getActivity());
		View view = inflater.inflate(R.layout.rename_dialog, null);
		this.setView(view);
		final EditText input = (EditText) view.findViewById(R.id.InputEditText);
		// A null item only leaves the field empty; the Rename action reads item.file, so an actual
		// rename needs a non-null item.
		if (item != null) {
			input.setText(item.getName());
		}

		this.setCancelable(true);
		this.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		this.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newName = input.getText().toString();
				// An empty name closes the dialog and shows a toast without starting a task; names
				// are not trimmed, so one made only of spaces passes this check.
				if(newName.length() == 0) {
					dialog.dismiss();
					Toast.makeText(RenameDialog.this.host.getActivity(), "Empty File name", Toast.LENGTH_LONG).show();
					return;
				}
				// Keep the three execute arguments in this order, because RenameTask reads
				// params[0] as a File, params[1] as the parent path and params[2] as the new name.
				new RenameTask(RenameDialog.this.host, RenameDialog.this.item, RenameDialog.this.position).execute(
						RenameDialog.this.item.file,
						RenameDialog.this.parentDir.getAbsolutePath(), newName);
			}

		});
		return this.create();
	}
}
