/*
 * Wraps the held Context's PackageManager for permission checks, application info, package info,
 * labels and icons. It also reports whether the current Binder caller is an instant app, using
 * InstantAppCheck for this process's own calls. NameNotFoundException from a lookup passes to the
 * caller unchanged.
 */
package packageinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Process;

import androidx.core.util.Pair;
import com.google.android.gms.common.util.PlatformVersion;

public class PackageHelper {
    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public int checkSelfPermission(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(String permission, String packageName) {
        return this.context.getPackageManager().checkPermission(permission, packageName);
    }

    public ApplicationInfo getAppInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        // The label is resolved from ApplicationInfo fetched with flags 0.
        return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public Pair<CharSequence, Drawable> getAppLabelAndIcon(String packageName) throws PackageManager.NameNotFoundException {
        // The ApplicationInfo is fetched once and used for both label and icon.
        ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(this.context.getPackageManager().getApplicationLabel(info), this.context.getPackageManager().getApplicationIcon(info));
    }

    public boolean isCallerInstantApp() {
        boolean instant;
        // When the calling uid is this process's own, which also holds outside any Binder call,
        // the cached self check answers.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppCheck.isInstantApp(this.context);
        }
        // Before Android O, other callers are always reported as not instant.
        if (!PlatformVersion.isAtLeastO()) {
            return false;
        }
        // The uid may map to no package name, in which case the caller is treated as not instant.
        String callingPkg = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
        if (callingPkg != null) {
            instant = this.context.getPackageManager().isInstantApp(callingPkg);
        } else {
            instant = false;
        }
        return instant;
    }
}
