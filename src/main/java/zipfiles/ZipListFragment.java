/*
 * Screen listing archive files found under the storage paths passed in the fragment arguments.
 * onViewCreated starts a ZipScanTask that later installs a ZipFileAdapter as the list adapter. The
 * menu handlers depend on that adapter. Tapping a row opens an open-with chooser. The long-press
 * menu acts on one entry: Bluetooth send, share, delete, rename, open with and properties. The
 * options menu acts on the checked entries or on the whole list: delete, send, select all, sort,
 * and show all or only downloaded files.
 */
package zipfiles;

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
import app.search.FileSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;
import app.model.TransferEntry;

public class ZipListFragment extends BaseFileFragment
{

    /**
     * The sort dialog is given the adapter together with the app's current mode.
     */
    private void showSortDialog() {
        ZipFileAdapter adapter = (ZipFileAdapter) getListAdapter();
        FileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        SortDialog dialog = new SortDialog(getActivity(), adapter, app.getMode());
        dialog.buildSortDialog().show();

    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {

        // The adapter is null until the scan task has finished, and taps before that do nothing.
        FileSelection adapter = (ZipFileAdapter) getListAdapter();
        if (adapter != null) {
            TransferEntry entry = adapter.getItem(position);
            if (entry != null) {

                FileUtils.showOpenWithDialog(getActivity(), entry);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ZipFileAdapter adapter = (ZipFileAdapter) getListAdapter();
        // The context menu position indexes straight into the adapter's current items.
        TransferEntry entry = adapter.getItem(menuInfo.position);
        switch (item.getItemId()) {
            case 1:
                // Case 1 sends the single file over Bluetooth with a generic application MIME
                // type.
                FileUtils.shareFileViaBluetooth(getActivity(), entry.file, "application/*");
                return true;
            case 2:
                ShareHelper helper = new ShareHelper(getActivity());
                String mime="application/*";
                // The suffix test is case-sensitive, so only ".zip" and ".ZIP" get
                // application/zip. Tar and jar files, and names like ".Zip", go as application/*.
                if(entry.file.getName().endsWith(".zip") || entry.file.getName().endsWith(".ZIP")){
                    mime="application/zip";
                }
                helper.shareFile(entry.file,mime,"Content");
                return true;
            // Case 3 deletes just this entry, wrapping it in a one-item list for ZipLoadTask. With
            // deleteConfirmation the user confirms first; otherwise the task runs at once.
            case 3:
                List<TransferEntry> selected = new ArrayList<TransferEntry>();
                selected.add(entry);
                ZipLoadTask task = new ZipLoadTask(this, selected);
                if (deleteConfirmation)
                    FileUtils.confirmDelete(getActivity(), null, task);
                else
                    task.execute();
                return true;
            case 4:
                // The rename dialog gets the list position and the entry's parent folder, where
                // the renamed file stays.
                RenameDialog dlg = new RenameDialog(this, menuInfo.position, entry, entry.file.getParentFile());
                dlg.showRenameDialog().show();
                return true;
            case 5:
                FileUtils.showOpenWithDialog(getActivity(), entry);
                return true;
            case 6:
                // Case 6 shows the properties of the entry's path.
                PropertiesDialog dialog = new PropertiesDialog(getActivity());
                dialog.showProperties(entry.getPath()).show();
                return true;
        }
        // Unknown item ids are reported as not handled.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                FileSelection adapter = (ZipFileAdapter) getListAdapter();
                if (adapter != null) {
                    // Only checked entries are deleted; an empty or null selection shows a toast
                    // instead. Unlike the context-menu delete, the confirm dialog here also
                    // receives the adapter.
                    List<TransferEntry> items = adapter.getSelectedItems();
                    if (items != null && items.size() > 0) {
                        ZipLoadTask task = new ZipLoadTask(this, items);
                        if (deleteConfirmation)
                            FileUtils.confirmDelete(getActivity(), adapter, task);
                        else
                            task.execute();
                    } else {
                        Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            case R.id.action_sort_zip_files:
                showSortDialog();
                return true;
            case R.id.action_select:
                adapter = (ZipFileAdapter) getListAdapter();
                if (adapter != null) {
                    // The menu item toggles: when everything is already selected it clears the
                    // selection, otherwise it selects all, and the icon and checked state follow.
                    if (adapter.isAllSelected()) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        adapter.deselectAll();
                    } else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        adapter.selectAll();
                    }
                    adapter.notifyDataSetChanged();
                }
                return true;
            case R.id.action_send_bluetooth:
                adapter = (ZipFileAdapter) getListAdapter();
                if (adapter != null) {
                    List<TransferEntry> items = adapter.getSelectedItems();
                    if (items != null && items.size() > 0) {
                        // The share dialog gets every checked entry under a generic application
                        // MIME type.
                        ShareDialog dlg = new ShareDialog(getActivity(), "application/*", items, "Zip Files", "Zip Files");
                        dlg.buildDialog().show();
                    } else {
                        Toast.makeText(getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            case R.id.all:
                item.setChecked(true);
                // "All" brings back the full list after a filter, through the adapter's
                // restoreItems.
                adapter = getAdapter();
                if (adapter != null) {
                    adapter.restoreItems();
                    adapter.notifyDataSetChanged();
                }
                return true;
            case R.id.downloaded:
                item.setChecked(true);
                // "Downloaded" keeps only files under download or bluetooth folders; see
                // ZipFileAdapter.filterDownloaded.
                ZipFileAdapter zipAdapter = (ZipFileAdapter) getAdapter();
                if (zipAdapter != null) {
                    zipAdapter.filterDownloaded();
                    zipAdapter.notifyDataSetChanged();
                }
                return true;

        }
        // Ids not handled here go to the base fragment.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        getListView().setDividerHeight(2);
        setEmptyText("No Zip Files Found");
        registerForContextMenu(getListView());

        List<File> basePaths = new ArrayList<File>();

        // The arguments must hold a "STORAGE_PATHS" string list; each path becomes a root for the
        // scan.
        ArrayList<String> lstPaths = getArguments().getStringArrayList("STORAGE_PATHS");

        for (String path : lstPaths) {
            basePaths.add(new File(path));
        }
        boolean hidden = getArguments().getBoolean("show_hidden");
        FileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        // The scan is limited to archive file names by ARCHIVE_FILTER and honours the show_hidden
        // argument. It is kept in the inherited task field.
        task = new ZipScanTask(this, basePaths,
                app.getThumbnailLoader(), hidden,
                FileTypeFilter.ARCHIVE_FILTER, app.getMode());
        task.execute(new AppStateStore[]{AppStateStore.ALL});
    }

}
