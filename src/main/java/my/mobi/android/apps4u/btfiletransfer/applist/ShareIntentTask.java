/*
 * Copies the APK of each selected app into a folder in the background, then offers the copies to
 * any app that accepts a multi-file send intent. onPreExecute shows a progress dialog and
 * doInBackground does the copying. onPostExecute turns the files into share URIs, starts the
 * intent and dismisses the dialog. The context is held weakly and checked before each use.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import app.filebrowser.FileUtils;
import app.filelist.AppEntry;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class ShareIntentTask extends AsyncTask<Object, Void, List<File>>
{

	/**
	 * The context is weakly held, so each step re-fetches it and quietly skips its work if the
	 * context is gone.
	 */
	private final WeakReference<Context> contextRef;
	private ProgressDialog progressDialog;
	private final ArrayList<AppEntry> apps;
	private final String directory;
	private final String mimeType;

	ShareIntentTask(Context context, ArrayList<AppEntry> apps, String directory, String mimeType)
	{
		contextRef = new WeakReference<Context>(context);
		this.apps = apps;
		this.directory = directory;
		this.mimeType = mimeType;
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

		if (outputDir.exists())
		{

			if (outputDir.isDirectory() && outputDir.canWrite())
				copyFile = copyApk(packageName, outputDir, apk);

		} else if (outputDir.mkdir())
			copyFile = copyApk(packageName, outputDir, apk);
		return copyFile;
	}

	/**
	 * Null entries from failed copies are skipped. If the context is gone, no URIs are collected
	 * and nothing is sent.
	 */
	private void shareFiles(List<File> files)
	{
		ArrayList<Uri> uris = new ArrayList<Uri>();

		Context ctx;
		for (File f : files)
		{
			if (f != null)
			{
				ctx = contextRef.get();
				if (ctx != null)
					uris.add(FileUtils.getShareUri(ctx, f));
			}
		}

		if (uris.size() > 0)
		{
			// ACTION_SEND_MULTIPLE is used even for one file. The read-permission flag lets the
			// receiving app open the content URIs.
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The MIME type is whatever the caller passed to the constructor.
			intent.setType(mimeType);
			intent.putExtra(Intent.EXTRA_SUBJECT, "Apk Files");
			intent.putExtra(Intent.EXTRA_TEXT, "Find Apk Files in the Attachments");

			try
			{
				Context context = contextRef.get();
				if(context !=null)
				context.startActivity(intent);
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

	}

	@Override
	protected List<File> doInBackground(Object... params)
	{

		File directory = new File(this.directory);

		List<File> files = new ArrayList<File>();

		for (AppEntry entry : this.apps)
		{
			if (entry != null)
			{

				//copy apk
				File apkFile = new File(entry.info.publicSourceDir);
				if (apkFile.isFile() && apkFile.getName().endsWith(".apk"))
				{
					// Failed copies add null here, so the list length counts every eligible entry.
					// Nulls are filtered later in shareFiles.
					files.add(copyToDirectory(entry.info.packageName, directory, apkFile));
				}

			}
		}

		return files;
	}

	@Override
	protected void onPostExecute(List<File> result)
	{

		// A non-empty list may still hold only nulls, in which case shareFiles sends nothing.
		if (result != null && result.size() > 0)
			shareFiles(result);

		try
		{
			// The dialog is null if onPreExecute found no context. The dismiss call is guarded
			// because the window may already be gone.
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
			progressDialog = ProgressDialog.show(context, "Please Wait", "Sending Via Other Installed Apps");
		}
	}

}
