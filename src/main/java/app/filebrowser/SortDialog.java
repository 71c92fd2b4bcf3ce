package app.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import browser.FileSelection;
import q3.b_2;
import q3.c_2;
import q3.d_2;
import q3.e_2;
import q3.f_2;
import q3.h_2;

/**
 * Dialog builder that lets the user pick a sort field and direction for the given FileSelection.
 */
public class SortDialog extends AlertDialog.Builder {

	private final int sortOrder;
	private final FileSelection sorter;

	public SortDialog(Activity context, FileSelection sorter, int sortOrder) {
		super(context);
		this.sorter = sorter;
		this.sortOrder = sortOrder;
	}

	public AlertDialog buildSortDialog(Object... params) {
		setTitle("Sort By");
		final String options[] = { "Name", "Size", "Type", "LastModified" };

		setNegativeButton("Descending", new DialogInterface.OnClickListener()

		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The checked row index matches the options array order; -1 (nothing checked)
				// matches no case, so the dialog just closes.
				int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

				if (sorter != null)
					switch (selected) {
					case 0: {
						// The second argument passed to sort is always the options index of the
						// chosen field.
						sorter.sort(new b_2(c_2.d, f_2.e), 0);
						break;
					}
					case 1: {
						sorter.sort(new ReverseComparator(h_2.d), 1);
						break;
					}
					case 2: {
						sorter.sort(new ReverseComparator(d_2.d), 2);
						break;
					}

					case 3: {
						sorter.sort(new ReverseComparator(e_2.c), 3);
						break;
					}
					}
				dialog.dismiss();
			}
		});

		setPositiveButton("Ascending", new DialogInterface.OnClickListener()

		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

				if (sorter != null)
					switch (selected) {
					case 0: {
						sorter.sort(new b_2(c_2.c, f_2.d), 0);
						break;
					}
					case 1: {
						sorter.sort(h_2.d, 1);
						break;
					}
					case 2: {
						sorter.sort(d_2.d, 2);
						break;
					}

					case 3: {
						sorter.sort(e_2.c, 3);
						break;
					}
					}
				dialog.dismiss();
			}
		});

		// sortOrder picks the row checked at open. The listener is empty because the buttons read
		// the checked row themselves.
		setSingleChoiceItems(options, sortOrder, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		this.setCancelable(true);
		return create();
	}

}
