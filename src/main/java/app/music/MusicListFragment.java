/*
 * Shows the audio files found on the given storage roots and handles playing, sharing, Bluetooth
 * sending, deleting, renaming, sorting and filtering them. onViewCreated builds a MusicScanTask
 * from the STORAGE_PATHS and show_hidden arguments; when it finishes, the task installs a
 * MusicListAdapter, which every other handler reads back through getListAdapter or getAdapter and
 * casts. Context-menu actions work on the single long-pressed entry, and options-menu actions work
 * on the entries the adapter reports as selected. Deletes run through BaseScanTask, behind a
 * confirmation dialog when deleteConfirmation is set.
 */
package app.music;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import app.filetransfer.FileTypeFilter;
import app.filetransfer.ShareDialog;
import app.model.TransferEntry;
import app.search.FileSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;

public class MusicListFragment extends BaseFileFragment {

    /**
     * Opens the sort dialog on the current adapter, passing the mode held by the application
     * object.
     */
    private void showSortDialog() {
        MusicListAdapter adapter = (MusicListAdapter) getListAdapter();

        // The cast throws ClassCastException unless the application object is a BtFileTransferApp.
        FileTransferApp app = (BtFileTransferApp) getActivity().getApplication();

        // The sort mode comes from the application and is passed to the sort dialog.
        int sortingMode = app.getMode();

        SortDialog sortDialog = new SortDialog(getActivity(), adapter, sortingMode);
        sortDialog.buildSortDialog().show();
    }

    /**
     * A tap opens the tapped file in an external audio player; before the scan has installed an
     * adapter, taps do nothing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MusicListAdapter adapter = (MusicListAdapter) getListAdapter();

        if (adapter != null) {

            TransferEntry entry = adapter.getItem(position);

            if (entry != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                Uri uri = FileUtils.getShareUri(getActivity(), entry.file);

                intent.setDataAndType(uri, "audio/*");
                // The read-permission flag lets the receiving player open the URI it is given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No Music player installed on this device!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Context-menu item ids are the plain numbers 1 to 6, not resource ids; any other id returns
     * false so the event is passed on. The adapter is not null-checked here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        MusicListAdapter adapter = (MusicListAdapter) getListAdapter();

        // menuInfo.position is the position of the long-pressed row in the adapter.
        TransferEntry entry = adapter.getItem(menuInfo.position);

        RenameDialog renameDialog;
        switch (item.getItemId()) {
            case 2:
                ShareHelper shareHelper = new ShareHelper(getActivity());

                shareHelper.shareFile(entry.file, "audio/*", "Content");

                break;
            // Id 1 sends the file over Bluetooth.
            case 1:

                // send on the bluetooth

                FileUtils.shareFileViaBluetooth(getActivity(), entry.file, "audio/*");

                break;

            // Id 3 deletes the file; the delete task takes a list, so the single entry is wrapped
            // in one.
            case 3:
                // delete file

                List<TransferEntry> list = new ArrayList<TransferEntry>();
                list.add(entry);

                BaseScanTask deleteTask = new BaseScanTask(this, list);

                if (deleteConfirmation) {
                    // This single-file path passes a null adapter to confirmDelete, while the
                    // options-menu delete passes the adapter.
                    FileUtils.confirmDelete(getActivity(), null, deleteTask);
                } else {
                    deleteTask.execute();
                }
                break;
            // Id 4 renames, giving the dialog the row position and the file's parent directory.
            case 4:
                renameDialog = new RenameDialog(this, menuInfo.position, entry, entry.file.getParentFile());
                renameDialog.showRenameDialog().show();
                break;
            // Id 6 shows the properties dialog for the entry's path.
            case 6:
                // show properties

                PropertiesDialog dialog = new PropertiesDialog(getActivity());
                dialog.showProperties(entry.getPath()).show();
                break;

            // Id 5 behaves the same as tapping the row.
            case 5:
                // play file
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileUtils.getShareUri(getActivity(), entry.file);
                intent.setDataAndType(uri, "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No Music player installed on this device!", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_send_bluetooth:

                MusicListAdapter adapter = (MusicListAdapter) getListAdapter();
                if (adapter != null) {
                    // Only checked entries are sent; a null or empty selection shows a toast
                    // instead of the share dialog.
                    List<TransferEntry> list = adapter.getSelectedItems();
                    if (list != null && list.size() > 0) {
                        ShareDialog shareDialog = new ShareDialog(getActivity(), "audio/*", list, "Music", "Music");
                        shareDialog.buildDialog().show();
                    } else {
                        Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                    }
                }

                return true;

            case R.id.action_delete:

                adapter = (MusicListAdapter) getListAdapter();
                if (adapter != null) {

                    // An empty selection shows a toast; otherwise every selected entry goes to one
                    // delete task.
                    List<TransferEntry> list = adapter.getSelectedItems();

                    if (list != null && list.size() > 0) {
                        BaseScanTask deleteTask = new BaseScanTask(MusicListFragment.this, list);
                        if (deleteConfirmation) {
                            FileUtils.confirmDelete(getActivity(), adapter, deleteTask);
                        } else {
                            deleteTask.execute();
                        }
                    } else {
                        Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                    }
                }
                return true;

            case R.id.action_select:

                adapter = (MusicListAdapter) getListAdapter();
                if (adapter != null) {
                    // Acts as a toggle: when every entry is selected, it clears them all and shows
                    // the unchecked icon; otherwise, including after a partial selection, it
                    // selects them all.
                    if (adapter.isAllSelected()) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        adapter.deselectAll();
                    } else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        adapter.selectAll();
                    }
                    // Redraws the rows so their checkboxes follow the new selected flags.
                    adapter.notifyDataSetChanged();
                }
                return true;

            case R.id.action_sort_music:
                showSortDialog();
                return true;
            // Checks the "all" menu item and restores the full, unfiltered list through
            // restoreItems.
            case R.id.all:
                item.setChecked(true);

                FileSelection selection = getAdapter();
                if (selection != null) {
                    selection.restoreItems();
                    selection.notifyDataSetChanged();
                }
                return true;

            // Checks the "downloaded" menu item and narrows the list to download and Bluetooth
            // folders; the cast assumes the adapter is a MusicListAdapter.
            case R.id.downloaded:
                item.setChecked(true);
                MusicListAdapter musicAdapter = (MusicListAdapter) getAdapter();
                if (musicAdapter != null) {
                    musicAdapter.filterDownloadedOnly();
                    musicAdapter.notifyDataSetChanged();
                }
                return true;
        }
        // Ids not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set the dividerheight
        getListView().setDividerHeight(2);

        setEmptyText("No Music Found");

        registerForContextMenu(getListView());

        List<File> list = new ArrayList<File>();

        // The fragment needs a STORAGE_PATHS argument; if the key is missing, getStringArrayList
        // returns null and the loop throws NullPointerException.
        List<String> paths = getArguments().getStringArrayList("STORAGE_PATHS");
        for (String path : paths) {
            list.add(new File(path));
        }

        // A missing show_hidden argument reads as false.
        boolean showHidden = getArguments().getBoolean("show_hidden");

        FileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        // Scans the roots for files passing the audio filter, sorted by the application's current
        // mode; the scan is stored in the inherited task field.
        task = new MusicScanTask(this, list, app.getThumbnailLoader(), showHidden, FileTypeFilter.AUDIO_FILTER, app.getMode());
        task.execute(AppStateStore.ALL);

    }

}
