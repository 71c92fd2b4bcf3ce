/*
 * Copies the APK of each selected app into a folder on a worker thread, then hands the copies to
 * the Bluetooth sharing helper on the UI thread. The sequence is onPreExecute showing a progress
 * dialog, doInBackground copying files, and onPostExecute sharing them and dismissing the dialog.
 * The same dialog field links the first and last steps.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.filebrowser.FileUtils;
import app.filelist.AppEntry;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class BluetoothSendTask extends AsyncTask<Object, Void, List<File>>
{

	/**
	 * The context is held weakly, so every use fetches it and skips the UI work if it has been
	 * collected.
	 */
	private final WeakReference<Context> contextRef;
	private ProgressDialog progressDialog;
	private final ArrayList<AppEntry> apps;
	private final String directory;

	BluetoothSendTask(Context context, ArrayList<AppEntry> apps, String directory)
	{
		contextRef = new WeakReference<Context>(context);
		this.apps = apps;
		this.directory = directory;
	}

	private File copyApk(String packageName, File outputDir, File apk)
	{
		File toFile = null;
		try
		{
			String extension = "apk";
			String name = apk.getName();

			// A file named pkg.apk (or base.apk, as every app's is on Android 5 and later) is saved
			// as the package name, e.g. com.example.app.apk, otherwise every such copy would land on
			// the same name. Any copy error yields null.
			if ((name.equalsIgnoreCase("pkg.apk") || name.equalsIgnoreCase("base.apk"))
					&& packageName != null && packageName.length() > 0)
			{
				name = packageName;

				toFile = new File(outputDir, name + "." + extension);

				org.apache.commons.io.FileUtils.copyFile(apk, toFile, false);
			} else
			{
				org.apache.commons.io.FileUtils.copyFileToDirectory(apk, outputDir, false);
				// The returned path is rebuilt from the source name because copyFileToDirectory
				// keeps that name.
				toFile = new File(outputDir.getAbsolutePath() + "/" + apk.getName());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			toFile = null;
		}
		return toFile;
	}

	private File copyToDirectory(String packageName, File outputDir, File apk)
	{

		File copyFile = null;

		// A missing folder is created with mkdir, which makes only the last level. If its parent
		// is missing, or the folder exists but is not a writable directory, the result is null.
		if (outputDir.exists())
		{

			if (outputDir.isDirectory() && outputDir.canWrite())
				copyFile = copyApk(packageName, outputDir, apk);

		} else if (outputDir.mkdir())
			copyFile = copyApk(packageName, outputDir, apk);
		return copyFile;
	}

	@Override
	protected List<File> doInBackground(Object... params)
	{

		File directory = new File(this.directory);

		List<File> files = new ArrayList<File>();

		// Entries are skipped when null, when their source path is not a regular file, or when the
		// name lacks ".apk". Copies that fail return null and are left out, so the list holds only
		// real files.
		for (AppEntry entry : this.apps)
		{
			if (entry != null)
			{

				//copy apk
				File apkFile = new File(entry.info.publicSourceDir);
				if (apkFile.isFile() && apkFile.getName().endsWith(".apk"))
				{
					File file = copyToDirectory(entry.info.packageName, directory, apkFile);

					if (file != null)
						files.add(file);
				}

			}
		}

		return files;

	}

	@Override
	protected void onPostExecute(List<File> result)
	{

		if (result != null)
		{
			// A single file takes the single-file share path. Any other count, including zero,
			// goes to the multi-file path.
			if (result.size() == 1)
			{
				File file = result.get(0);
				if (file != null)
				{
					Context context = contextRef.get();
					if (context != null)
						FileUtils.shareFileViaBluetooth(context, file, "application/*");
				}
			} else
			{
				//no file or more than one file
				Context context = contextRef.get();
				if (context != null)
					FileUtils.shareFilesViaBluetooth(context, result, "application/*");
			}
		}

		try
		{
			// The dialog is null if the context was gone in onPreExecute. Dismissal is wrapped
			// because the window may already be detached.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute()
	{
		Context context = contextRef.get();
		if (context != null)
		{
			progressDialog = ProgressDialog.show(context, "Please Wait", "Sending Via Bluetooth");
		}
	}

}
