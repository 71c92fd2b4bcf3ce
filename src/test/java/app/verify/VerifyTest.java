/*
 * Covers the app's signature check, its two error dialog fragments and its Feature parcel creator.
 * signedBy builds a PackageInfo whose signatures carry the given certificate bytes, and
 * isValidSignature compares these with KnownSignatures. showAndCancel runs a dialog through the
 * platform or the support fragment manager and clears cancelled after each run, so the runs don't
 * mix.
 */
package app.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.parcel2.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    private final List<DialogInterface> cancelled = new ArrayList<>();

    private static PackageInfo signedBy(byte[]... certificates) {
        PackageInfo info = new PackageInfo();
        info.signatures = Arrays.stream(certificates).map(Signature::new).toArray(Signature[]::new);
        return info;
    }

    @Test
    public void signatureVerifierTrustsOnlyTheKnownCertificates() {
        Context context = RuntimeEnvironment.getApplication();
        assertSame(SignatureVerifier.getInstance(context), SignatureVerifier.getInstance(context));
        byte[] release = KnownSignatures.signatures[0].getBytes();
        byte[] testKey = KnownSignatures.signatures[1].getBytes();
        // Certificate 0 passes whatever the second argument is; certificate 1 passes only when it
        // is true.
        assertTrue(SignatureVerifier.isValidSignature(signedBy(release), false));
        assertTrue(SignatureVerifier.isValidSignature(signedBy(release), true));
        assertFalse(SignatureVerifier.isValidSignature(signedBy(testKey), false));
        assertTrue(SignatureVerifier.isValidSignature(signedBy(testKey), true));
        byte[] other = release.clone();
        // Flipping the lowest bit of the last byte is enough for the certificate to be rejected.
        other[other.length - 1] ^= 1;
        assertFalse(SignatureVerifier.isValidSignature(signedBy(other), true));
        // Two signatures fail even when both are known. A PackageInfo with no signatures array
        // fails, and so does a null one.
        assertFalse(SignatureVerifier.isValidSignature(signedBy(release, testKey), true));
        assertFalse(SignatureVerifier.isValidSignature(new PackageInfo(), true));
        assertFalse(SignatureVerifier.isValidSignature(null, true));
        try {
            SignatureVerifier.getInstance(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    private void showAndCancel(FragmentActivity activity, boolean support) {
        Dialog dialog = new AlertDialog.Builder(activity).setMessage("error").create();
        if (support) {
            ErrorSupportDialogFragment.newInstance(dialog, cancelled::add).show(activity.getSupportFragmentManager(), "error");
        } else {
            ErrorDialogFragment.newInstance(dialog, cancelled::add).show(activity.getFragmentManager(), "error");
        }
        // Idling the main looper commits the show transaction so the dialog is on screen; the
        // second idle lets the cancel reach the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener receives the dialog itself, exactly once.
        assertEquals(List.of(dialog), cancelled);
        cancelled.clear();
    }

    @Test
    public void errorDialogFragmentsShowTheDialogAndReportCancel() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        showAndCancel(activity, false);
        showAndCancel(activity, true);
        try {
            ErrorDialogFragment.newInstance(null, null);
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            ErrorSupportDialogFragment.newInstance(null, null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void featureCreatorReadsTheWrittenFeature() {
        Parcel parcel = Parcel.obtain();
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeString(parcel, 1, "feature", false);
        // Field 7 is unknown to FeatureCreator and sits between fields 1 and 3, so it must be
        // skipped.
        ParcelWriter.writeStringList(parcel, 7, List.of("unknown"), false);
        ParcelWriter.writeLong(parcel, 3, 12L);
        ParcelWriter.finishHeader(parcel, start);
        parcel.setDataPosition(0);
        Feature feature = (Feature) new FeatureCreator().createFromParcel(parcel);
        assertEquals("feature", feature.getName());
        assertEquals(12L, feature.getVersion());
        // Same layout reused: shrinking the declared object size to 8 leaves the name field
        // running past the end, so parsing fails.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(8);
        parcel.setDataPosition(0);
        try {
            new FeatureCreator().createFromParcel(parcel);
            fail();
        } catch (SafeParcelReader.ParseException expected) {
        }
        parcel.recycle();
    }
}
