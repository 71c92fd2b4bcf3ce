/*
 * Builds a "Sort By" dialog with a single-choice list of four keys and Ascending and Descending
 * buttons. Each button reads the checked row and passes the matching comparator, with the row
 * index, to FileSelection.sort. Construct it with the current sort order, then call
 * buildSortDialog to get the dialog.
 */
package app.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.search.FileSelection;
import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.ExtensionFileComparator;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.comparator.SizeFileComparator;

public class SortDialog extends AlertDialog.Builder {

	/**
	 * The row to preselect; -1 leaves no row checked.
	 */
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
				// The choice is read from the list view at click time, because the single-choice
				// listener stores nothing. With no row checked the position is -1, which matches
				// no case, so the dialog just closes.
				int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

				if (sorter != null)
					switch (selected) {
					case 0: {
						// The reversed directory comparator puts files before folders, and names
						// are compared Z to A only when that first comparison ties.
						sorter.sort(new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_REVERSE, NameFileComparator.NAME_INSENSITIVE_REVERSE), 0);
						break;
					}
					case 1: {
						sorter.sort(new ReverseComparator(SizeFileComparator.SIZE_COMPARATOR), 1);
						break;
					}
					case 2: {
						sorter.sort(new ReverseComparator(ExtensionFileComparator.EXTENSION_INSENSITIVE_COMPARATOR), 2);
						break;
					}

					case 3: {
						sorter.sort(new ReverseComparator(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR), 3);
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
						// Folders come first, then names A to Z case-insensitively. Only name
						// sorting groups directories; size, type and date sort plain.
						sorter.sort(new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_COMPARATOR, NameFileComparator.NAME_INSENSITIVE_COMPARATOR), 0);
						break;
					}
					case 1: {
						sorter.sort(SizeFileComparator.SIZE_COMPARATOR, 1);
						break;
					}
					case 2: {
						sorter.sort(ExtensionFileComparator.EXTENSION_INSENSITIVE_COMPARATOR, 2);
						break;
					}

					case 3: {
						sorter.sort(LastModifiedFileComparator.LASTMODIFIED_COMPARATOR, 3);
						break;
					}
					}
				dialog.dismiss();
			}
		});

		// The empty listener leaves the choice recorded only in the list view's checked state.
		setSingleChoiceItems(options, sortOrder, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		this.setCancelable(true);
		return create();
	}

}
