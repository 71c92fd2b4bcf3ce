/*
 * Does the same wrapping as ErrorDialogFragment, built on the androidx DialogFragment and
 * FragmentManager instead of the framework ones. newInstance stores the dialog and an optional
 * cancel listener, onCreateDialog returns the dialog, and onCancel forwards cancellation. A
 * fragment recreated by the system has no stored dialog and gets the unshown empty fallback.
 */
package app.verify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorSupportDialogFragment extends DialogFragment {
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog fallbackDialog;

    public static ErrorSupportDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener) {
        ErrorSupportDialogFragment fragment = new ErrorSupportDialogFragment();
        Dialog checkedDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Removing the dialog's own listeners routes cancel through the fragment's onCancel to the
        // stored listener.
        checkedDialog.setOnCancelListener(null);
        checkedDialog.setOnDismissListener(null);
        fragment.dialog = checkedDialog;
        if (listener != null) {
            fragment.cancelListener = listener;
        }

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = this.dialog;
        if (result == null) {
            // Without a dialog to show, fall back to an empty alert dialog
            this.setShowsDialog(false);
            // Built once from the fragment's context, which checkNotNull requires, and reused on
            // later calls.
            if (this.fallbackDialog == null) {
                this.fallbackDialog = (new AlertDialog.Builder(Preconditions.checkNotNull(this.getContext()))).create();
            }

            result = this.fallbackDialog;
        }

        return result;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
