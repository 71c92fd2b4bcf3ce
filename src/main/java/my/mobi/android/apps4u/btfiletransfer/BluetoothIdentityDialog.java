/*
 * Builds a cancelable dialog that shows the current Bluetooth adapter name in an editable field
 * and, on OK, applies the typed text as the adapter's new name. The constructor stores the
 * activity, starting name and adapter. buildDialog then configures this same builder with the
 * inflated layout and both buttons, and returns the created dialog.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class BluetoothIdentityDialog extends AlertDialog.Builder{

	private final Activity activity;
	private final String name;
	private final BluetoothAdapter adapter;
	
	BluetoothIdentityDialog(final Activity activity, final String name,final BluetoothAdapter adapter){
		super(activity);
		this.activity = activity;
		this.name = name;
		this.adapter = adapter;
	}
	
	/**
	 * params is never read. Each call reconfigures this builder before create().
	 */
	public AlertDialog buildDialog(Object... params){
		
		setTitle("Bluetooth Identity");
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		View container = inflater.inflate(R.layout.rename_dialog, null);
		this.setView(container);
		final EditText input = (EditText) container.findViewById(R.id.InputEditText);
		// A null name leaves the field as the layout inflated it.
		if (name != null) {input.setText(name);}

		this.setCancelable(true);
		setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String newName = input.getText().toString();
				// An empty entry only closes the dialog and shows a toast; the adapter keeps its
				// name.
				if (newName.length() == 0){
					dialog.dismiss();
					Toast.makeText(activity, "Empty Bluetooth Name", Toast.LENGTH_LONG).show();
				 return;
				}
				adapter.setName(newName);

				Toast.makeText(activity, "Discoverable name of this device changed to"+ newName, Toast.LENGTH_LONG).show();
			}
		});
		return this.create();
	}
}
