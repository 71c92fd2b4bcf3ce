/*
 * Builds the search prompt: a dialog with one text field whose search button starts
 * SearchActivity. The activity receives the typed query and the storage paths given to the
 * constructor. createDialog sets the title, view and buttons on this builder and then creates the
 * dialog. The extras it sends are the ones SearchResultFragment reads to run the search.
 */
package app.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import my.mobi.android.apps4u.btfiletransfer.R;
import my.mobi.android.apps4u.btfiletransfer.search.SearchActivity;

public class SearchDialog extends AlertDialog.Builder {
    private final Activity activity;
    private final ArrayList<String> storagePaths;

    public AlertDialog createDialog(Object ... params) {
        this.setTitle(R.string.search_dialog);
        // No parent is given because setView attaches the inflated layout to the dialog.
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.search_dialog_new, null);
        this.setView(dialogView);
        // Final so the click listener reads the field's text at the moment the button is pressed.
        final EditText queryField = (EditText)dialogView.findViewById(R.id.search_query);
        this.setCancelable(true);
        this.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.setPositiveButton(R.string.search_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String queryString = queryField.getText().toString();
                // Only an empty string is refused, so a query made of spaces still starts a
                // search.
                if(queryString.isEmpty()) {
                    dialog.dismiss();
                    Toast.makeText(SearchDialog.this.activity, R.string.enter_search_string, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(SearchDialog.this.activity, SearchActivity.class);
                // These two keys must match the ones SearchResultFragment.onViewCreated reads, or
                // the search gets no query or no paths.
                intent.putExtra("queryString", queryString);
                intent.putStringArrayListExtra("STORAGE_PATHS", SearchDialog.this.storagePaths);
                SearchDialog.this.activity.startActivity(intent);
            }
        });
        // Title, view and buttons must be set before create, since the dialog is built from the
        // builder's state at this call.
        return this.create();
    }

    public SearchDialog(Activity activity, ArrayList<String> paths) {
        super(activity);
        this.activity = activity;
        this.storagePaths = paths;
    }
}
