/*
 * Checks whether a package's signing certificate matches one of the known signatures. getInstance
 * creates one shared verifier under a class lock, calling CertificateStore.init first.
 * isValidSignature screens the PackageInfo and picks which candidates matchSignature compares
 * against.
 */
package app.verify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import javax.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;

public class SignatureVerifier {
    private final Context appContext;
    @Nullable
    private static SignatureVerifier instance = null;

    public static SignatureVerifier getInstance(Context context) {
        Preconditions.checkNotNull(context);
        synchronized(SignatureVerifier.class) {
            if (instance == null) {
                CertificateStore.init(context);
                instance = new SignatureVerifier(context);
            }
        }

        return instance;
    }

    @Nullable
    static final SignatureData matchSignature(PackageInfo info, SignatureData... candidates) {
        // Only a package with exactly one signature is compared; none or several give null, so a
        // package signed by two certificates fails even if one of them matches. The certificate
        // bytes are wrapped in SignatureHolder and matched with SignatureData.equals, and the
        // first equal candidate is returned.
        if (info.signatures == null) {
            return null;
        } else if (info.signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        } else {
            SignatureHolder holder = new SignatureHolder(info.signatures[0].toByteArray());
            for(int index = 0; index < candidates.length; ++index) {
                if (candidates[index].equals(holder)) {
                    return candidates[index];
                }
            }

            return null;
        }
    }

    public static final boolean isValidSignature(PackageInfo info, boolean checkAll) {
        if (info != null && info.signatures != null) {
            SignatureData match;
            // With checkAll set, every known signature is compared; otherwise only the first
            // entry.
            if (checkAll) {
                match = matchSignature(info, KnownSignatures.signatures);
            } else {
                match = matchSignature(info, KnownSignatures.signatures[0]);
            }

            return match != null;
        } else {
            return false;
        }
    }

    public SignatureVerifier(Context context) {
        appContext = context.getApplicationContext();
    }
}
