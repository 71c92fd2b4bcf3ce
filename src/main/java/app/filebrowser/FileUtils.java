/*
 * Static helpers for a Bluetooth file-sharing browser. They pick icons and MIME types from file
 * names, format sizes, walk directory trees, and build intents for installing APKs, opening store
 * pages and sharing. Every share path gets its URIs from getShareUri, and the single-file and
 * multi-file share methods both hand their intent to startBluetoothActivity. shareFilesInBatches
 * first cuts the list into groups of 15 and calls shareFilesViaBluetooth once per group. Apart
 * from the two extension arrays, the methods keep no shared state.
 */
package app.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.TransactionTooLargeException;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import my.mobi.android.apps4u.btfiletransfer.MyFileProvider;
import my.mobi.android.apps4u.btfiletransfer.R;

import app.search.FileDeleteTask;
import app.search.FileSelection;
import app.filelist.ActivityChooser;
import app.filelist.DialogClickListener;
import app.model.TransferEntry;
import org.apache.commons.io.FilenameUtils;

public class FileUtils {

	/**
	 * isVideo matches these suffixes with endsWith, which is case-sensitive, so each extension is
	 * listed in both cases.
	 */
	private static final String[] VIDEO_EXTENSIONS = { "mov", "MOV", ".wma", ".WMA", "flv", "FLV", "avi", "AVI", "3gp", "3GP", "gp", "GP", "mpeg", "MPEG", "mpg", "MPG", "vob", "VOB", "mp4", "MP4" };

	/**
	 * isImage matches these dotted suffixes with endsWith, so ".Jpg" matches none of them.
	 */
	public final static String[] IMAGE_EXTENSIONS = { ".png", ".PNG", ".jpg", ".JPG", ".jpeg", ".JPEG", ".bmp", ".BMP", ".gif", ".GIF" };

	/**
	 * Each partition is a subList view backed by the input, so the source list must not change
	 * structurally while the partitions are in use. For example, 32 entries with size 15 give
	 * [0,15), [15,30) and [30,32); an empty list gives no partitions.
	 */
	private static List<List<TransferEntry>> partition(List<TransferEntry> list, final int partitionSize) {
		List<List<TransferEntry>> partitions = new ArrayList<List<TransferEntry>>();

		for (int i = 0; i < list.size(); i += partitionSize) {
			partitions.add(list.subList(i, Math.min(list.size(), i + partitionSize)));
		}

		return partitions;
	}

	/**
	 * The first matching suffix in this order wins, and the checks are case-sensitive. All image
	 * types share the jpeg drawable, and any unmatched name falls back to the txt icon.
	 */
	public static void setFileIcon(ImageView icon, String name) {
		if (name.endsWith(".apk") || name.endsWith(".APK")) {
			icon.setImageResource(R.drawable.apk);
		} else if (name.endsWith(".css")) {
			icon.setImageResource(R.drawable.css);
		} else if (name.endsWith(".doc")) {
			icon.setImageResource(R.drawable.doc);
		} else if (name.endsWith(".html")) {
			icon.setImageResource(R.drawable.html);
		} else if (name.endsWith(".mp3") || name.endsWith(".MP3") || name.endsWith(".wav") || name.endsWith(".wma")) {
			icon.setImageResource(R.drawable.music);
		} else if (name.endsWith(".jpeg")) {
			icon.setImageResource(R.drawable.jpeg);
		} else if (name.endsWith(".jpg") || name.endsWith(".JPG") || name.endsWith(".gif")) {
			icon.setImageResource(R.drawable.jpeg);
		} else if (name.endsWith(".png") || name.endsWith(".PNG")) {
			icon.setImageResource(R.drawable.jpeg);
		} else if (name.endsWith(".mov") || name.endsWith(".avi") || name.endsWith(".AVI") || name.endsWith(".flv") || name.endsWith(".3gp") || name.endsWith(".gp") || name.endsWith(".vob")
				|| name.endsWith(".mpg") || name.endsWith(".MOV") || name.endsWith(".ogg") || name.endsWith(".mp4") || name.endsWith(".MP4")) {
			icon.setImageResource(R.drawable.video);
		} else if (name.endsWith(".pdf")) {
			icon.setImageResource(R.drawable.pdf);
		} else if (name.endsWith(".xml")) {
			icon.setImageResource(R.drawable.xml);
		} else if (name.endsWith(".zip") || name.endsWith(".tar") || name.endsWith(".jar")) {
			icon.setImageResource(R.drawable.zip);
		} else if (name.endsWith(".txt")) {
			icon.setImageResource(R.drawable.txt);
		} else {
			icon.setImageResource(R.drawable.txt);
		}
	}

	/**
	 * Kilobytes truncate through integer division while megabytes round, so 1536 gives "1 KB" and
	 * 1572864 (1.5 MB) gives "2 MB". Both bounds are strict, so exactly 1024 gives "1024 B" and
	 * exactly 1048576 gives "1048576 B".
	 */
	public static String formatSize(long size) {
		String toshow;

		if (size > 1024 && size < 1024 * 1024) {
			toshow = size / 1024 + " KB";

		} else if (size > 1024 * 1024) {

			toshow = Math.round((size / (1024f * 1024f))) + " MB";
		} else {
			toshow = size + " B";
		}
		return toshow;
	}

	public static Uri getShareUri(Context context, File path) {

		// From API 24 on, file URIs may not be handed to other apps, so a content URI is built
		// through the provider. The authority string must match the one the provider is registered
		// under.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MyFileProvider.getUriForFile(context, "my.mobi.android.apps4u.btfiletransfer.provider", path) : Uri.fromFile(path);
	}

	/** The type the name's extension gives; an unknown extension gives any type. */
	public static String getMimeType(String name) {
		// getExtension returns the text after the last dot, or empty when there is none.
		// Lowercasing with Locale.US keeps "PHOTO.JPG" mapping like "jpg" whatever the device
		// locale.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(name).toLowerCase(Locale.US));
		return type != null ? type : "*/*";
	}

	public static String getPermissionsText(File f) {
		// The result always starts with Read; only write access is actually tested.
		String permissions = "Read";
		if (f.canWrite()) {
			permissions += ",Write";
		}
		return permissions;
	}

	public static void installApk(final Context context, File inputfile) {
		ContentResolver contentResolver = context.getContentResolver();
		// If the global setting is absent it reads as 0, and that leads to the settings dialog
		// instead of the install.
		boolean canInstallFromUnknownSources = Settings.Global.getInt(contentResolver, Settings.Global.INSTALL_NON_MARKET_APPS, 0) != 0;
		if (canInstallFromUnknownSources) {
			try {
				Intent intent = new Intent();

				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				intent.setDataAndType(getShareUri(context, inputfile), type);
				// The grant lets the package installer read the content URI that getShareUri
				// returned.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				// When no activity can handle the intent, the method returns silently instead of
				// throwing ActivityNotFoundException.
				boolean appExistsToOpenThis = intent.resolveActivityInfo(context.getPackageManager(), 0) != null;
				if (appExistsToOpenThis) {
					context.startActivity(intent);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} else {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setCancelable(true);
			// The positive button opens the system application settings so the user can allow
			// unknown sources.
			alertDialogBuilder.setPositiveButton(R.string.settings_opt_label, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent settingsIntent = new Intent();
					settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
					context.startActivity(settingsIntent);
				}
			});

			// The empty listener means this button only dismisses the dialog.
			alertDialogBuilder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			alertDialogBuilder.setMessage(R.string.install_nonmarket_not_allowed);
			alertDialogBuilder.create().show();
		}

	}

	public static boolean isApk(String name) {
		// Null-safe; only the exact suffixes ".apk" and ".APK" count.
		return name != null && (name.endsWith(".apk") || name.endsWith(".APK"));
	}

	public static boolean isImage(String name) {
		for (String extension : IMAGE_EXTENSIONS) {
			if (name != null && name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Requires a non-null name, since endsWith is called on it directly.
	 */
	public static boolean isVideo(String name) {
		for (String ext : VIDEO_EXTENSIONS) {
			if (name.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The filter decides only what is added to the result. The method descends into every
	 * non-symlink directory whether or not the filter accepted it, and skipping symlinks keeps
	 * link cycles from recursing forever. A null from listFiles, such as for an unreadable
	 * directory, yields an empty list.
	 */
	public static ArrayList<File> listFilesRecursive(File dir, boolean recursive, FilenameFilter filter, boolean includeHidden) {

		ArrayList<File> allFiles = new ArrayList<File>();

		File[] files;
		if (includeHidden) {
			files = dir.listFiles();
		} else {
			files = dir.listFiles(HiddenFileFilter.instance);
		}
		if (files != null) {

			for (File f : files) {
				if (filter.accept(dir, f.getName())) {
					allFiles.add(f);
				}

				try {
					// Each entry is added before its children, so the result is in pre-order. An
					// exception from isSymlink is caught per entry, so the remaining siblings are
					// still listed.
					if (recursive && f.isDirectory() && !org.apache.commons.io.FileUtils.isSymlink(f)) {
						allFiles.addAll(listFilesRecursive(f, recursive, filter, includeHidden));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return allFiles;
	}

	public static void openDeveloperPage(Activity context) {
		Intent viewMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/developer?id=example-publisher", "example-publisher")));
		// The page is opened only if some activity resolves the view intent, which avoids
		// ActivityNotFoundException.
		if (context.getPackageManager().queryIntentActivities(viewMarket, 0).size() > 0) {
			context.startActivity(viewMarket);
		}
	}

	public static void openAppPage(Activity context) {
		Intent viewMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id=my.mobi.android.apps4u.btfiletransfer", "my.mobi.android.apps4u.btfiletransfer")));
		// Same resolve check as the developer page, for this app's own listing.
		if (context.getPackageManager().queryIntentActivities(viewMarket, 0).size() > 0) {
			context.startActivity(viewMarket);
		}
	}

	// Sends the intent straight to the first activity of the system Bluetooth package.
	private static void startBluetoothActivity(final Context context, Intent intent) throws TransactionTooLargeException {
		PackageManager packageManager = context.getPackageManager();
		// A second known Bluetooth package name is tried when the first is not installed; both
		// failures leave packageInfo null.
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo("com.android.bluetooth", PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			try {
				packageInfo = packageManager.getPackageInfo("com.mediatek.bluetooth", PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e2) {
			}
		}
		boolean foundit = true;

		String pkg = null;
		String cls = null;

		if (packageInfo != null) {
			pkg = packageInfo.packageName;
			ActivityInfo[] activities = packageInfo.activities;
			if (activities == null || activities.length <= 0) {
				foundit = false;
			} else {
				// The first declared activity is taken as the target, and setClassName then makes
				// the intent explicit.
				cls = activities[0].name;
			}
		} else {
			foundit = false;
		}

		if (foundit == false) {
			// Posted to the main thread, since a folder is sent from a worker thread that has no Looper.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "Device does not support Bluetooth", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// Any throwable from the launch is printed and swallowed, so callers get no signal of
			// failure.
			try {
				intent.setClassName(pkg, cls);
				context.startActivity(intent);

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void shareFileViaBluetooth(final Context context, File path, String mime) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means there is no Bluetooth hardware. This toast is shown
		// directly rather than posted, so this method needs a thread with a Looper.
		if (adapter == null) {
			Toast.makeText(context, "Device does not support Bluetooth", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		Uri shareuri = getShareUri(context, path);
			
		share.setType(mime);
		share.putExtra(Intent.EXTRA_STREAM, shareuri);
		// The grant lets the Bluetooth app read the shared URI.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startBluetoothActivity(context,share);
			
		} catch (TransactionTooLargeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each batch becomes its own send intent. For example, 40 entries give batches of 15, 15 and
	 * 10, which means three launches.
	 */
	public static void shareFilesInBatches(Context context, List<TransferEntry> files, String mime) {
		List<List<TransferEntry>> batches = partition(files, 15);
		for (List<TransferEntry> batch : batches) {
			List<File> filesToTransfer = new ArrayList<File>();
			for (TransferEntry entry : batch) {
				filesToTransfer.add(entry.file);
			}
			shareFilesViaBluetooth(context, filesToTransfer, mime);
		}
	}

	/**
	 * The toast is posted to the main looper, so this method can run on a worker thread. Null
	 * files are skipped; an empty or all-null list still sends an intent with an empty URI list.
	 */
	public static void shareFilesViaBluetooth(final Context context, List<File> files, String mime) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "Device does not support Bluetooth", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		ArrayList<Uri> fileuris = new ArrayList<Uri>();
		for (File file : files) {
			if (file != null) {
				fileuris.add(getShareUri(context, file));
			}
		}

		Intent share = new Intent();
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.setAction(Intent.ACTION_SEND_MULTIPLE);
		share.setType(mime);
		share.putExtra(Intent.EXTRA_STREAM, fileuris);
		try {
			startBluetoothActivity(context,share);
		} catch (TransactionTooLargeException e) {
			e.printStackTrace();
		}

	}

	public static void shareApp(Activity context) {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// NEW_TASK is set, and the intent is started without first checking that a handler exists.
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Have you seen Bluetooth File Share app yet");

		StringBuilder body = new StringBuilder();
		body.append("\n").append("I downloaded Bluetooth File Share and its great").append("\n").append("You can get it here").append("\n")
				.append("https://play.google.com/store/apps/details?id=my.mobi.android.apps4u.btfiletransfer").append("\n");
		sendIntent.putExtra(Intent.EXTRA_TEXT, body.toString());

		context.startActivity(sendIntent);
	}

	/**
	 * Cancel deselects everything and refreshes the list, while Confirm runs the delete task.
	 * Dismissing with back or outside touch runs neither listener, so the selection is kept.
	 */
	public static void confirmDelete(Activity context, final FileSelection selectedFiles, final FileDeleteTask task) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.delete_cxt_label);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (selectedFiles != null) {
					selectedFiles.deselectAll();
					selectedFiles.notifyDataSetChanged();
				}
			}
		});

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				task.execute();
			}
		});

		builder.setMessage("Are you sure you want to delete?");
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void showOpenWithDialog(Activity activity, TransferEntry selectedItem) {
		PackageManager packageManager = activity.getPackageManager();

		ActivityChooser opener = new ActivityChooser(selectedItem.getPath(), activity, packageManager);

		List<String> labels = opener.getAppLabels();
		// If no app labels come back, no dialog is shown. Otherwise the tapped index goes to
		// DialogClickListener, which holds the same chooser the labels came from.
		if (labels != null && labels.size() > 0) {

			CharSequence[] sequence = new CharSequence[labels.size()];

			labels.toArray(sequence);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.select_app).setItems(sequence, new DialogClickListener(opener)).create().show();
		}

	}
}
