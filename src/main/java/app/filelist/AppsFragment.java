/*
 * Lists APK files found under the storage paths passed in the fragment arguments, and acts on them
 * through a per-row context menu and an options menu for the selected set. onCreate reads the
 * delete-confirmation preference, onViewCreated starts FileLoaderTask, and the task later sets a
 * FileListAdapter with setListAdapter. Until then getListAdapter returns null, which the tap and
 * options handlers check. Every action reads TransferEntry objects from that adapter.
 */
package app.filelist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import app.filebrowser.FileUtils;
import app.filebrowser.FragmentHost;
import app.filebrowser.PropertiesDialog;
import app.filebrowser.RenameDialog;
import app.filebrowser.ShareHelper;
import app.filebrowser.SortDialog;
import app.filetransfer.DeleteTask;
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

public class AppsFragment extends ListFragment implements FragmentHost {


    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private FileLoaderTask loadTask;
    /**
     * Read once in onCreate from the delete_confirmation preference, default false; when true,
     * deletes go through a confirmation dialog instead of running at once.
     */
    private boolean confirmDelete = false;

    @Override
    public FileSelection getAdapter() {
        // Null until the loader task has set an adapter.
        return (FileSelection) getListAdapter();
    }

    @Override
    public Activity getHostActivity() {
        throw new UnsupportedOperationException("This Operation is not yet supported");
    }

    private void showSortDialog() {
        FileListAdapter adapter = (FileListAdapter) getListAdapter();
        SortDialog dialog = new SortDialog(getActivity(), adapter, 0);
        dialog.buildSortDialog().show();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A tap installs the tapped file; a null adapter or entry does nothing.
        FileSelection adapter = (FileListAdapter) getListAdapter();
        if (adapter != null) {
            TransferEntry entry = adapter.getItem(position);
            if (entry != null) {
                FileUtils.installApk(getActivity(), entry.file);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The context menu is registered on the list view, so menuInfo carries the long-pressed
        // row position.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        FileListAdapter adapter = (FileListAdapter) getListAdapter();
        TransferEntry entry = adapter.getItem(menuInfo.position);
        // Ids 1 to 6 match those added in onCreateContextMenu; unknown ids return false so other
        // handlers may take the item.
        switch (item.getItemId()) {

            case 1:
                FileUtils.shareFileViaBluetooth(getActivity(), entry.file, "image/*");
                return true;

            case 2:
                new ShareHelper(getActivity()).shareFile(entry.file, "image/*", "Image");
                return true;

            case 3:
                // DeleteTask takes a list, so the single entry is wrapped; with confirmation on,
                // the dialog here gets no adapter.
                List<TransferEntry> entries = new ArrayList<TransferEntry>();
                entries.add(entry);
                DeleteTask deleteTask = new DeleteTask(this, entries);
                if (confirmDelete) {
                    FileUtils.confirmDelete(getActivity(), null, deleteTask);
                } else {
                    deleteTask.execute();
                }
                return true;

            case 4:
                new RenameDialog(this, menuInfo.position, entry, entry.file.getParentFile()).showRenameDialog().show();
                return true;

            case 5:
                FileUtils.installApk(getActivity(), entry.file);
                return true;

            case 6:
                new PropertiesDialog(getActivity()).showProperties(entry.getPath()).show();
                return true;

            default:

                return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's action items would not appear and onOptionsItemSelected
        // would not be called.
        setHasOptionsMenu(true);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        confirmDelete = pref.getBoolean("delete_confirmation", false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The first item has order Menu.NONE (0) and the others Menu.FIRST plus an offset (1 to
        // 5), so they show in id order.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, 1, Menu.NONE, "Send Via Bluetooth");
        menu.add(Menu.NONE, 2, Menu.FIRST, "Share");
        menu.add(Menu.NONE, 3, Menu.FIRST + 1, "Delete");
        menu.add(Menu.NONE, 4, Menu.FIRST + 2, "Rename");
        menu.add(Menu.NONE, 5, Menu.FIRST + 3, "Install");
        menu.add(Menu.NONE, 6, Menu.FIRST + 4, "Properties");
    }

    @Override
    public void onDestroy() {
        // Only a running task is cancelled; a cancelled AsyncTask does not deliver onPostExecute,
        // so no adapter is set on a destroyed fragment.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Toggles between select all and deselect all based on the adapter's current state,
            // flipping the action's icon and checked state to match.
            case R.id.action_select:
                FileListAdapter adapter = (FileListAdapter) getListAdapter();
                if (adapter != null) {
                    if (adapter.isAllSelected()) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        adapter.deselectAll();
                    } else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        adapter.selectAll();
                    }
                    // Redraws the rows so checkboxes and backgrounds show the new selection flags.
                    adapter.notifyDataSetChanged();
                }
                return true;


            case R.id.action_delete:
                FileSelection deleteAdapter = (FileListAdapter) getListAdapter();
                if (deleteAdapter != null) {
                    // Only entries whose selected flag is set are deleted; a null or empty
                    // selection shows a toast instead.
                    List<TransferEntry> selectedItems = deleteAdapter.getSelectedItems();
                    if (selectedItems != null && selectedItems.size() > 0) {
                        DeleteTask deleteTask = new DeleteTask(this, selectedItems);
                        if (confirmDelete) {
                            // Unlike the context-menu delete, the adapter is handed to the
                            // confirmation dialog here.
                            FileUtils.confirmDelete(getActivity(), deleteAdapter, deleteTask);
                        } else {
                            deleteTask.execute();
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Photos Selected", Toast.LENGTH_LONG).show();
                    }
                }
                return true;

            case R.id.action_send_bluetooth:
                FileSelection sendAdapter = (FileListAdapter) getListAdapter();
                if (sendAdapter != null) {
                    List<TransferEntry> itemsToSend = sendAdapter.getSelectedItems();
                    if (itemsToSend != null && itemsToSend.size() > 0) {
                        // Selected files go to a share dialog; with none selected a toast is shown
                        // and nothing is sent.
                        new ShareDialog(getActivity(), "image/*", itemsToSend, "Apk Files", "Apk Files").buildDialog().show();
                    } else {
                        Toast.makeText(getActivity(), "No Apk Files Selected", Toast.LENGTH_LONG).show();
                    }
                }
                return true;

            case R.id.action_sort_apkfiles:
                showSortDialog();
                return true;

            case R.id.action_install_apkfiles:
                FileSelection installAdapter = (FileListAdapter) getListAdapter();
                if (installAdapter != null) {
                    List<TransferEntry> itemsToInstall = installAdapter.getSelectedItems();
                    if (itemsToInstall != null && itemsToInstall.size() > 0) {
                        // One install call is made per selected file, in selection order.
                        for (TransferEntry entry : itemsToInstall) {
                            FileUtils.installApk(getActivity(), entry.file);
                        }
                    } else {
                        Toast.makeText(getActivity(), "No Apk Files Selected", Toast.LENGTH_LONG).show();
                    }
                }
                return true;

            default:
                break;
        }

        // Ids not handled above fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Divider height is given in pixels.
        getListView().setDividerHeight(2);
        setEmptyText("No Apk Files Found");

        registerForContextMenu(getListView());

        // The arguments must hold a STORAGE_PATHS string list and may hold show_hidden, which
        // defaults to false.
        ArrayList<String> storagePaths = getArguments().getStringArrayList("STORAGE_PATHS");
        List<File> paths = new ArrayList<>();
        for (String storagePath : storagePaths)
            paths.add(new File(storagePath));
        boolean showHidden = getArguments().getBoolean("show_hidden");
        // The application object supplies the shared thumbnail loader and the mode value passed as
        // the task's int argument.
        FileTransferApp app = (BtFileTransferApp) getActivity().getApplication();
        loadTask = new FileLoaderTask(this, paths, app.getThumbnailLoader(), showHidden, FileTypeFilter.APK_FILTER, app.getMode());
        // Starts the background scan; FileLoaderTask.onPostExecute then sets the list adapter.
        loadTask.execute(AppStateStore.ALL);
    }
}
