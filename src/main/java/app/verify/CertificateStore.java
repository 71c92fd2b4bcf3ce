/*
 * Stores the application context instead of the one passed in, so no activity is kept alive; only
 * the first init sets it, and later calls just log.
 */
package app.verify;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the application context of the first SignatureVerifier.
 */
final class CertificateStore {
    private static Context appContext;

    static synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        } else {
            Log.w("GoogleCertificates", "GoogleCertificates has been initialized already");
        }
    }
}
