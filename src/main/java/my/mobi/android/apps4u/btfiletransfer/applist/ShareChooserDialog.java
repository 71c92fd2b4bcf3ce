/*
 * Builds a "Share Via" list dialog for a set of selected apps. Picking a row starts a background
 * task that copies their APKs into an "apps_backup" folder on external storage. Row 0 starts the
 * Bluetooth send task and row 1 starts the share-intent task. Both tasks get the same activity,
 * app list and folder path.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import app.filelist.AppEntry;

import java.util.ArrayList;

class ShareChooserDialog extends AlertDialog.Builder
{

	private final Activity activity;

	private final ArrayList<AppEntry> apps;

	ShareChooserDialog(Activity activity, ArrayList<AppEntry> apps)
	{
		super(activity);
		this.activity = activity;
		this.apps = apps;

	}

	public AlertDialog buildDialog(Object... params)
	{

		setTitle("Share Via");

		// A trailing slash is ensured before the folder name is appended, for example
		// "/storage/emulated/0" becomes "/storage/emulated/0/apps_backup/".
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!path.endsWith("/"))
			path = path + "/";

		path = path + "apps_backup/";

		ArrayList<CharSequence> options = new ArrayList<CharSequence>();
		options.add("Bluetooth");
		options.add("Other Apps(e.g Email)");

		DialogInterface.OnClickListener listener = new ShareOptionListener(path);

		setItems(options.toArray(new CharSequence[options.size()]), listener);

		setCancelable(true);
		return create();

	}

	class ShareOptionListener implements DialogInterface.OnClickListener
	{

		private final String path;

		ShareOptionListener(String path)
		{
			this.path = path;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The value of which is the row index, so the cases must follow the order in which
			// options were added. Any other index does nothing.
			switch (which)
			{
				case 0:
					new BluetoothSendTask(getActivity(ShareChooserDialog.this),
							getApps(ShareChooserDialog.this), path).execute();
				break;
				case 1:
					new ShareIntentTask(getActivity(ShareChooserDialog.this),
							getApps(ShareChooserDialog.this), path, "image/*").execute();
				break;

			}

		}

	}

	/**
	 * Static accessors let the inner listener read the outer builder's fields.
	 */
	static Activity getActivity(ShareChooserDialog dialog)
	{
		return dialog.activity;
	}

	static ArrayList<AppEntry> getApps(ShareChooserDialog dialog)
	{
		return dialog.apps;
	}

}
