package my.mobi.android.apps4u.btfiletransfer.applist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.filelist.AppEntry;
import org.apache.commons.io.FileUtils;

/**
 * Copies the APKs of the given entries into destDir off the main thread, behind a progress dialog.
 * The context is held weakly so the task does not keep the activity alive. The toast is skipped if
 * the context is gone, and the dialog once the activity is destroyed.
 */
@SuppressLint("StaticFieldLeak")
class BackupTask extends AsyncTask<Object, Void, BackupStatus> {
    private final WeakReference<Context> contextWeakReference;
    private final String destDir;
    private final ArrayList<AppEntry> appEntryList;
    private ProgressDialog progressDialog;

    BackupTask(Context context, ArrayList<AppEntry> appEntryList, String destDir) {
        this.contextWeakReference = new WeakReference<Context>(context);
        this.appEntryList = appEntryList;
        this.destDir = destDir;
    }

    /**
     * An APK named "pkg.apk" (or "base.apk", as every app's is on Android 5 and later) is renamed to
     * the label, for example "com.foo.apk", so several such files do not overwrite each other in destDir. Any other name is kept. A copy failure
     * is logged and returns COPY_FAILED.
     */
    private BackupStatus copyApk(String label, File appApk, File destFile) {
        try {
            if ((appApk.getName().equalsIgnoreCase("pkg.apk") || appApk.getName().equalsIgnoreCase("base.apk"))
                    && label != null && label.length() > 0) {
                File destination = new File(destFile, label + ".apk");
                FileUtils.copyFile(appApk, destination, false);
            } else {
                FileUtils.copyFileToDirectory(appApk, destFile, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return BackupStatus.COPY_FAILED;
        }
        return BackupStatus.SUCCESSFUL;
    }

    private BackupStatus backupApp(String label, File appApk, File destFile) {
        BackupStatus backupStatus = BackupStatus.SUCCESSFUL;
        if (destFile.exists()) {
            if (destFile.isDirectory()) {
                if (destFile.canWrite()) {
                    backupStatus = copyApk(label, appApk, destFile);
                } else {
                    backupStatus = BackupStatus.PERM_DENIED;
                }
            } else {
                backupStatus = BackupStatus.BACUP_DIR_NOT_CREATED;
            }
        } else {
            // mkdir creates only the last path level, so the storage root must already exist.
            if (destFile.mkdir()) {
                backupStatus = copyApk(label, appApk, destFile);
            } else {
                backupStatus = BackupStatus.BACUP_DIR_NOT_CREATED;
            }
        }
        return backupStatus;

    }

    @Override
    protected BackupStatus doInBackground(Object... params) {
        BackupStatus backupStatus = BackupStatus.SUCCESSFUL;

        File destFile = new File(destDir);
        // The result is the status of the last APK that failed, so one failure is not reported as
        // success. It stays SUCCESSFUL when every copy worked, the list is empty or no entry has an
        // .apk file.
        for (AppEntry appEntry : appEntryList) {
            if (appEntry != null) {
                File appApk = new File(appEntry.info.publicSourceDir);
                if (appApk.isFile()) {
                    String name = appApk.getName();
                    if (name != null) {
                        if (name.endsWith(".apk")) {
                            // The package name serves as the label for the "pkg.apk" / "base.apk" rename.
                            BackupStatus appStatus = backupApp(appEntry.info.packageName, appApk, destFile);
                            if (appStatus != BackupStatus.SUCCESSFUL) {
                                backupStatus = appStatus;
                            }
                        }
                    }
                }
            }
        }
        return backupStatus;
    }

    @Override
    protected void onPostExecute(BackupStatus backupStatus) {
        Context context = contextWeakReference.get();
        if (context != null) {
            Toast.makeText(context, backupStatus.message, Toast.LENGTH_LONG).show();
        }
        // Dismissed only while the activity lives: once it is destroyed, by a rotation for example,
        // the dialog's window is gone and dismissing it throws.
        if (progressDialog != null && context instanceof Activity && !((Activity) context).isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        Context context = contextWeakReference.get();
        if (context != null) {
            progressDialog = ProgressDialog.show(context, "Please Wait", "Application Backup");
        }
    }
}
