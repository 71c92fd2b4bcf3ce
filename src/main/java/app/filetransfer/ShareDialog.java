/*
 * Offers a two-item chooser for sending a list of entries. Bluetooth hands the list to the app's
 * FileUtils.shareFilesInBatches. Other apps get one ACTION_SEND_MULTIPLE intent carrying a share
 * URI for each non-null entry, plus the given MIME type, subject and text.
 */
package app.filetransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import app.filebrowser.FileUtils;
import app.model.TransferEntry;

public class ShareDialog extends AlertDialog.Builder {
    private final List<TransferEntry> files;
    private final String mimeType;
    private final String subject;
    private final String text;
    private final Activity activity;

    public ShareDialog(Activity activity, String mimeType, List<TransferEntry> files, String subject, String text) {
        super(activity);
        this.activity = activity;
        this.files = files;
        this.mimeType = mimeType;
        this.subject = subject;
        this.text = text;
    }

    private void shareFiles() {

        ArrayList<Uri> uris = new ArrayList<>();
        for (TransferEntry file : files) {
            // Null entries are skipped; if none remain, no intent is sent at all.
            if (file != null) {
                Uri resourceUri = FileUtils.getShareUri(activity, file.file);
                uris.add(resourceUri);
            }
        }

        if (uris.size() > 0) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // From API 24 on, the receiver gets read access to the stream URIs. On older releases
            // only NEW_TASK is set, and setFlags replaces any existing flags rather than adding to
            // them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            emailIntent.setType(mimeType);

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, this.text);
            // A launch failure, such as no app handling the intent, is only logged and the user
            // sees nothing.
            try {
                activity.startActivity(emailIntent);
            } catch (Throwable ex) {
                 ex.printStackTrace();
            }
        }
    }

    public AlertDialog buildDialog(Object... params) {

        setTitle("Share Via");
        ArrayList<String> items = new ArrayList<>();
        items.add("Bluetooth");
        items.add("Other Apps(e.g Email, Drive)");

        ChooserListener listener = new ChooserListener();

        setItems(items.toArray(new String[items.size()]), listener);
        setCancelable(true);

        return this.create();
    }


    class ChooserListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int pos) {
            // Positions follow the order of the items list built in buildDialog: 0 is Bluetooth, 1
            // is other apps.
            switch (pos) {
                case 0:
                    FileUtils.shareFilesInBatches(activity, files, mimeType);
                    break;
                case 1:
                    shareFiles();
                    break;
            }
        }
    }
}
