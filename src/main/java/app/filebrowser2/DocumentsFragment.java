/*
 * Shows the documents found under storage paths passed in the fragment's arguments, and acts on
 * them through menus. onViewCreated starts a DocumentLoadTask, whose result installs a
 * DocumentListAdapter; until then the list adapter is null, which several handlers check. The
 * context menu acts on the single long-pressed row. The options menu sorts, filters, selects,
 * sends or deletes across the list, and reads the selection from each entry's selected flag.
 */
package app.filebrowser2;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.filebrowser.BaseFileFragment;
import app.filebrowser.FileUtils;
import app.filebrowser.PropertiesDialog;
import app.filebrowser.RenameDialog;
import app.filebrowser.ShareHelper;
import app.filebrowser.SortDialog;
import app.filelist.AppStateStore;
import app.filetransfer.ShareDialog;
import app.filetransfer.FileTypeFilter;
import app.model.TransferEntry;
import app.search.FileSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;

public class DocumentsFragment extends BaseFileFragment {

    /**
     * Builds the sort dialog from the current adapter and the application's mode; the cast
     * requires the application to be a BtFileTransferApp.
     */
    private void showSortDialog() {
        DocumentListAdapter adapter = (DocumentListAdapter) getListAdapter();

        FileTransferApp app = (BtFileTransferApp) getHostActivity().getApplication();
        new SortDialog(getHostActivity(), adapter,
                app.getMode()).buildSortDialog().show();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final FileSelection adapter = (DocumentListAdapter) getListAdapter();
        if(adapter == null) {
            return;
        }
        final TransferEntry selectedEntry = adapter.getItem(position);
        if(selectedEntry == null) {
            return;
        }

        FileUtils.showOpenWithDialog(getHostActivity(), selectedEntry);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info gives the long-pressed row's position. Ids 1 to 6 are the plain ids given
        // when the context menu items were added.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DocumentListAdapter adapter = (DocumentListAdapter) getListAdapter();
        final TransferEntry entry = adapter.getItem(info.position);

        switch(item.getItemId()) {

            case 1:
                // Sends with "application/*", the type group of every document format listed.
                FileUtils.shareFileViaBluetooth(
                        getHostActivity(), entry.file, "application/*");
                return true;

            case 2:
                ShareHelper shareHelper = new ShareHelper(getHostActivity());
                // Only a ".pdf" or ".PDF" suffix gets application/pdf. Other casings, such as
                // ".Pdf", and every other format go as application/*.
                String mimeType = "application/*";
                if(entry.file.getName().endsWith(".pdf") || entry.file.getName().endsWith(".PDF")) {
                    mimeType = "application/pdf";
                }
                shareHelper.shareFile(entry.file, mimeType, "Content");
                return true;

            case 3:

                // DeleteTask takes a list, so the single entry is wrapped in one.
                List<TransferEntry> toDelete = new ArrayList<>();
                toDelete.add(entry);
                DeleteTask task = new DeleteTask(DocumentsFragment.this, toDelete);

                // With deleteConfirmation on, the task goes to confirmDelete instead of starting
                // here. Unlike the options-menu delete, no adapter is passed.
                if(deleteConfirmation) {
                    FileUtils.confirmDelete(getHostActivity(), null, task);
                } else {
                    task.execute();
                }

                return true;

            case 4:
                // The dialog gets the row position and the file's parent directory along with the
                // entry.
                new RenameDialog(DocumentsFragment.this, info.position, entry, entry.file.getParentFile()).showRenameDialog().show();
                return true;

            case 5:
                FileUtils.showOpenWithDialog(getHostActivity(), entry);
                return true;

            case 6:
                // Properties are looked up by the entry's path.
                new PropertiesDialog(getHostActivity()).showProperties(entry.getPath()).show();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {

            case R.id.action_sort_docs:
                showSortDialog();
                return true;

            case R.id.all: {
                // The item is checked before the list changes. When an adapter is present, its
                // full list is restored and redrawn.
                item.setChecked(true);
                FileSelection adapter = getAdapter();
                if(adapter != null) {
                    adapter.restoreItems();
                    adapter.notifyDataSetChanged();
                }
                return true;
            }

            case R.id.action_send_bluetooth: {
                FileSelection adapter = (DocumentListAdapter) getListAdapter();
                if(adapter != null) {
                    List<TransferEntry> selectedItems = adapter.getSelectedItems();
                    if(selectedItems != null && selectedItems.size() > 0) {
                        new ShareDialog(getHostActivity(), "application/*", selectedItems,
                                "Documents", "Documents").buildDialog().show();
                    } else {
                        Toast.makeText(getHostActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }

            case R.id.action_select: {
                DocumentListAdapter adapter = (DocumentListAdapter) getListAdapter();
                if(adapter != null) {

                    // Toggles from the current state. With 3 of 5 selected, isAllSelected is
                    // false, so all 5 become selected and the icon shows a checked box; a second
                    // tap clears all of them.
                    if(adapter.isAllSelected()) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        adapter.deselectAll();
                    } else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        adapter.selectAll();
                    }
                    // Rows draw their checkbox from entry.selected in getView, so a redraw is
                    // needed to show the change.
                    adapter.notifyDataSetChanged();

                }

                return true;
            }

            case R.id.action_delete: {
                // Deletes all checked entries, confirming first when deleteConfirmation is on, and
                // this time passes the adapter to confirmDelete. With nothing selected it shows a
                // toast.
                FileSelection adapter = (DocumentListAdapter) getListAdapter();
                if(adapter != null) {
                    List<TransferEntry> entries = adapter.getSelectedItems();
                    if(entries != null && entries.size() > 0) {
                        DeleteTask task =
                                new DeleteTask(DocumentsFragment.this, entries);

                        if(deleteConfirmation) {
                            FileUtils.confirmDelete(getHostActivity(), adapter, task);
                        } else {
                            task.execute();
                        }
                    } else {
                        Toast.makeText(getHostActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                    }
                }

                return true;
            }

            // Each filter case checks its item, filters, then notifies. The cast requires
            // getAdapter to return a DocumentListAdapter.
            case R.id.doc: {
                item.setChecked(true);
                DocumentListAdapter adapter = (DocumentListAdapter) getAdapter();
                if(adapter != null) {
                    adapter.filterWordDocs();
                    adapter.notifyDataSetChanged();
                }
                return true;
            }

            case R.id.pdf: {
                item.setChecked(true);
                DocumentListAdapter adapter = (DocumentListAdapter) getAdapter();
                if(adapter != null) {
                    adapter.filterPdfDocs();
                    adapter.notifyDataSetChanged();
                }
                return true;
            }

            case R.id.presentation: {
                item.setChecked(true);
                DocumentListAdapter adapter = (DocumentListAdapter) getAdapter();
                if(adapter != null) {
                    adapter.filterPresentations();
                    adapter.notifyDataSetChanged();
                }
                return true;
            }

            case R.id.spreadsheet: {
                item.setChecked(true);
                DocumentListAdapter adapter = (DocumentListAdapter) getAdapter();
                if(adapter != null) {
                    adapter.filterSpreadsheets();
                    adapter.notifyDataSetChanged();
                }
                return true;
            }

            // Ids not handled here go to the base fragment's handler.
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets up the list before loading starts. Registering the list view for a context menu
        // lets long presses reach onContextItemSelected.
        getListView().setDividerHeight(2);
        setEmptyText("No Documents Found");
        registerForContextMenu(getListView());

        List<File> paths = new ArrayList<File>();
        // The arguments must hold STORAGE_PATHS: getStringArrayList returns null for a missing
        // key, and the loop would then throw NullPointerException.
        ArrayList<String> storagePaths = getArguments().getStringArrayList("STORAGE_PATHS");
        for(String s : storagePaths) {
            paths.add(new File(s));
        }
        // show_hidden reads as false when absent.
        boolean showHidden = getArguments().getBoolean("show_hidden");
        FileTransferApp app = (BtFileTransferApp) getHostActivity().getApplication();
        // The task is kept in the inherited task field. It scans the paths with the document
        // filter, and its onPostExecute installs the adapter.
        task = new DocumentLoadTask(DocumentsFragment.this, paths,
                app.getThumbnailLoader(), showHidden, FileTypeFilter.DOCUMENT_FILTER,
                app.getMode());
        task.execute(AppStateStore.ALL);
    }

}
