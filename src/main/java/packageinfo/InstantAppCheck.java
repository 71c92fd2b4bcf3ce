/*
 * Reports whether the running app is an instant app and keeps the answer in static fields under
 * the class lock. On Android O and later the package manager answers; earlier, the app counts as
 * instant when the context's class loader can load a runtime class.
 */
package packageinfo;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public class InstantAppCheck {
    private static Context appContext;
    private static Boolean cachedInstantApp;

    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A cached answer is reused only for the same application context object, compared by
        // identity.
        if (appContext != null && cachedInstantApp != null && appContext == applicationContext) {
            return cachedInstantApp.booleanValue();
        }
        cachedInstantApp = null;
        if (PlatformVersion.isAtLeastO()) {
            cachedInstantApp = Boolean.valueOf(applicationContext.getPackageManager().isInstantApp());
        } else {
            try {
                context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantApp = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                cachedInstantApp = Boolean.FALSE;
            }
        }
        appContext = applicationContext;
        return cachedInstantApp.booleanValue();
    }
}
