/*
 * Builds an AlertDialog that lists a file's properties in an inflated layout: name, full path,
 * MIME type or 'Folder', size, permission text, last-modified time and hidden flag. A button
 * copies the path to the clipboard. showProperties fills the view from its first argument, which
 * must be a path String, and returns the created dialog without showing it. Size text and
 * permission text come from the package's own FileUtils helper, while directory sizes are summed
 * by the Apache Commons IO FileUtils of the same name.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import my.mobi.android.apps4u.btfiletransfer.R;

import org.apache.commons.io.FilenameUtils;

public class PropertiesDialog extends AlertDialog.Builder {
	private final Context context;


	public PropertiesDialog(Context context) {
		super(context);
		this.context = context;
	}

	public AlertDialog showProperties(Object... args) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.fileproperty_dialog, null);
		this.setView(view);
		// Only args[0] is read; calling with no arguments throws ArrayIndexOutOfBoundsException
		// and a non-String first argument throws ClassCastException.
		final String path = (String) args[0];
		File file = new File(path);

		((TextView) view.findViewById(R.id.NameTextView)).setText(file.getName());
		((TextView) view.findViewById(R.id.PathTextView)).setText(path);
		this.setTitle(file.getName());

		TextView typeTextView = (TextView) view.findViewById(R.id.TypeTextView);
		// Any path that is not a regular file, including one that does not exist, is labeled
		// 'Folder'. For files the type comes from the extension alone: 'report.pdf' gives 'pdf'
		// and then application/pdf, while an unknown or absent extension gives null and the field
		// shows nothing.
		if (file.isFile()) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String type = mime.getMimeTypeFromExtension(FilenameUtils.getExtension(file.getName()));
			typeTextView.setText(type);
		} else {
			typeTextView.setText("Folder");
		}
		TextView sizeTextView = (TextView) view.findViewById(R.id.SizeTextView);
		// A path that is neither a file nor a directory, such as a missing one, leaves the size
		// field at its layout default.
		if (file.isFile()) {
			sizeTextView.setText(FileUtils.formatSize(file.length()));
		} else if (file.isDirectory()) {
			try {
				// sizeOfDirectory walks the whole tree on the calling thread before the dialog is
				// created; its IllegalArgumentException is only logged and leaves the size field
				// unset.
				sizeTextView.setText(FileUtils.formatSize(org.apache.commons.io.FileUtils.sizeOfDirectory(file)));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		String permText = FileUtils.getPermissionsText(file);
		((TextView) view.findViewById(R.id.PermissionsTextView)).setText(permText);
		((TextView) view.findViewById(R.id.LastmodifiedTextView)).setText(new Date(file.lastModified()).toLocaleString());
		((TextView) view.findViewById(R.id.HiddenTextView)).setText(String.valueOf(file.isHidden()));
		Button copyPathButton = (Button) view.findViewById(R.id.copyPathButton);
		copyPathButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "Copy to clipboard", Toast.LENGTH_SHORT).show();
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// 'Copy' is only the clip's label; the clip's text is the full path captured when
				// the dialog was built.
				ClipData clip = ClipData.newPlainText("Copy", path);
				clipboard.setPrimaryClip(clip);
			}
		});
        // create() builds the dialog without showing it, so the caller must call show() on the
        // result.
        return this.create();
	}

}
