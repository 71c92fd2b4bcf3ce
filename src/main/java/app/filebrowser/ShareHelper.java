/*
 * Sends one file to another app through the system share chooser. It uses a content URI from
 * FileUtils.getShareUri with read permission granted, the given MIME type, the message as text,
 * and a subject built from the file name. When no installed app handles the intent, it shows a
 * toast instead.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class ShareHelper {

	private final Activity activity;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	public void shareFile(File file, String type, String message) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		Uri uri = FileUtils.getShareUri(activity, file);

		intent.setType(type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "File:" + file.getName());
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, message);

		String title = "Share";
		Intent chooser = Intent.createChooser(intent, title);

		if(intent.resolveActivity(activity.getPackageManager()) != null){
			activity.startActivity(chooser);
		}else{
			Toast.makeText(activity, "No relevant application installed on this device!", Toast.LENGTH_LONG).show();
		}


	}

}
