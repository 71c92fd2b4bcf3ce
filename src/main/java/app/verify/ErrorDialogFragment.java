/*
 * Wraps a ready-made Dialog in a framework DialogFragment. newInstance takes the dialog and an
 * optional cancel listener, onCreateDialog hands the dialog to the fragment, and onCancel passes
 * cancellation on to the listener. The dialog lives in a plain field, so a fragment rebuilt by the
 * system has none and takes the fallback path.
 */
package app.verify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorDialogFragment extends DialogFragment {
    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog fallbackDialog;

    public static ErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Dialog checkedDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Clearing the dialog's own listeners leaves cancel and dismiss to the fragment, which
        // forwards cancel through onCancel.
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
            // The fallback is built once and reused on later calls. The setShowsDialog(false) call
            // above keeps it from being shown.
            if (this.fallbackDialog == null) {
                this.fallbackDialog = (new AlertDialog.Builder(Preconditions.checkNotNull(this.getActivity()))).create();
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
