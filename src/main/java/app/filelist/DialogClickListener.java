/*
 * Forwards a dialog list click to an ActivityChooser by looking up the item at the clicked
 * position and passing it to handleSelection, skipping null items and printing any exception
 * instead of rethrowing.
 */
package app.filelist;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

public class DialogClickListener implements DialogInterface.OnClickListener {

    private final ActivityChooser chooser;

    public DialogClickListener(ActivityChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        try {
            ResolveInfo entry = chooser.getItem(position);
            if (entry != null) {
                chooser.handleSelection(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
