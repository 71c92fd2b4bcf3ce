/*
 * Shows the results of a file-name search started from SearchDialog. When its view is created it
 * reads the query and storage paths from the activity's intent. It then starts BaseFileLoader with
 * a case-sensitive substring SearchFilter and the saved sort mode. A five-item context menu acts
 * on one row, and the options menu acts on the adapter's selected entries. Deletes go through
 * ConfirmDeleteTask, either at once or after a prompt, depending on the delete_confirmation
 * preference read in onCreate. As FragmentHost it gives the tasks the adapter and activity they
 * update.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import app.filebrowser.FileUtils;
import app.filebrowser.FragmentHost;
import app.filebrowser.PropertiesDialog;
import app.filebrowser.SortDialog;
import app.filelist.AppStateStore;
import app.model.TransferEntry;
import app.filetransfer.ShareDialog;
import org.apache.commons.io.IOCase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.BtFileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.FileTransferApp;
import my.mobi.android.apps4u.btfiletransfer.R;

public class SearchResultFragment extends ListFragment implements FragmentHost {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private Activity activity;
    private boolean confirmDelete;

    private void showSortDialog() {
        SearchResultAdapter adapter = (SearchResultAdapter)this.getListAdapter();
        // The application must be a BtFileTransferApp, or this cast throws ClassCastException.
        FileTransferApp appInstance = (BtFileTransferApp)this.getActivity().getApplication();
        SortDialog dialog = new SortDialog(this.getActivity(), adapter, appInstance.getMode());
        dialog.buildSortDialog().show();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SearchResultAdapter adapter = (SearchResultAdapter)this.getListAdapter();
        if(adapter != null) {
            TransferEntry entry = adapter.getItem(position);
            if(entry != null) {
                FileUtils.showOpenWithDialog(this.getActivity(), entry);
            }
        }

    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; any other context leaves the field unchanged.
        if(context instanceof Activity) {
            activity = (Activity)context;
        }

    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        SearchResultAdapter adapter = (SearchResultAdapter)this.getListAdapter();
        TransferEntry entry = adapter.getItem(info.position);
        // Send and Share announce the type that the file extension gives, as Open With does; an
        // unknown extension is sent as any type.
        String type = FileUtils.getMimeType(entry.getName());
        // The cases match the item ids given in onCreateContextMenu.
        switch(item.getItemId()) {
            case 1:
                // Folders are refused with a message rather than sent.
                if(entry.isFile()) {
                    FileUtils.shareFileViaBluetooth(this.getActivity(), entry.file, type);
                } else {
                    Toast.makeText(this.getActivity(), "Could not send folder. Select File to send via bluetooth", Toast.LENGTH_LONG).show();
                }

                return true;
            case 2:
                Uri uri = FileUtils.getShareUri(this.getActivity(), entry.file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType(type);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "File:" + entry.file.getName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Content");

                // If no app handles the share, startActivity throws, and the exception is printed
                // instead of crashing the menu handler.
                try {
                    this.getActivity().startActivity(shareIntent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return true;
            case 3:
                // A one-entry list lets the single-row delete reuse the same task as the bulk
                // delete.
                ArrayList toDelete = new ArrayList();
                toDelete.add(entry);
                ConfirmDeleteTask deleteTask = new ConfirmDeleteTask(this, toDelete);
                if(this.confirmDelete) {
                    // No adapter is passed here, while the options-menu delete passes the adapter.
                    FileUtils.confirmDelete(this.getActivity(), null, deleteTask);
                } else {
                    deleteTask.execute();
                }

                return true;
            case 4:
                FileUtils.showOpenWithDialog(this.getActivity(), entry);
                return true;
            case 5:
                PropertiesDialog dialog = new PropertiesDialog(this.getActivity());
                dialog.showProperties(entry.getPath()).show();
                return true;
            default:
                return false;
        }
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so a row or selection is deleted without a prompt unless the
        // preference is set.
        this.confirmDelete = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("delete_confirmation", false);
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The item ids 1 to 5 are what onContextItemSelected switches on; the order argument fixes
        // the menu order.
        menu.add(0, 1, 0, "Send Via Bluetooth");
        menu.add(0, 2, 1, "Share");
        menu.add(0, 3, 2, "Delete");
        menu.add(0, 4, 3, "Open With...");
        menu.add(0, 5, 4, "Properties");
    }

    public void onDetach() {
        super.onDetach();
        // Cleared so that getHostActivity returns null after detach.
        this.activity = null;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_delete:
                SearchResultAdapter adapter = (SearchResultAdapter)this.getListAdapter();
                if(adapter != null) {
                    // Only entries in the current filtered list are collected.
                    List selectedItems = adapter.getSelectedItems();
                    if(selectedItems != null && selectedItems.size() > 0) {
                        ConfirmDeleteTask task = new ConfirmDeleteTask(this, selectedItems);
                        if(this.confirmDelete) {
                            FileUtils.confirmDelete(this.getActivity(), adapter, task);
                        } else {
                            task.execute();
                        }
                    } else {
                        Toast.makeText(this.getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                    }
                }

                return true;
            case R.id.action_select:
                adapter = (SearchResultAdapter)this.getListAdapter();
                if(adapter != null) {
                    // Follows the adapter's all-selected flag, which only the select-all and
                    // deselect-all actions set. After ticking every row by hand, the first press
                    // still selects all.
                    if(adapter.isAllSelected()) {
                        item.setIcon(android.R.drawable.checkbox_off_background);
                        item.setChecked(false);
                        adapter.deselectAll();
                    } else {
                        item.setIcon(android.R.drawable.checkbox_on_background);
                        item.setChecked(true);
                        adapter.selectAll();
                    }

                    // Needed because selectAll and deselectAll change only flags; the redraw
                    // updates the checkboxes.
                    adapter.notifyDataSetChanged();
                }

                return true;
            case R.id.action_send_bluetooth:
                adapter = (SearchResultAdapter)this.getListAdapter();
                if(adapter != null) {
                    List selectedItems = adapter.getSelectedItems();
                    if(selectedItems != null && selectedItems.size() > 0) {
                        // The wildcard type lets the share target accept the selected files
                        // whatever their kinds.
                        ShareDialog shareDialog = new ShareDialog(this.getActivity(), "*/*", selectedItems, "Files", "Files");
                        shareDialog.buildDialog().show();
                    } else {
                        Toast.makeText(this.getActivity(), "No File Selected", Toast.LENGTH_LONG).show();
                    }
                }

                return true;
            case R.id.action_sort_search_result:
                this.showSortDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.getListView().setDividerHeight(2);
        this.setEmptyText("No Search Result");
        this.registerForContextMenu(this.getListView());
        ArrayList searchPaths = new ArrayList();
        ArrayList storagePaths = this.getActivity().getIntent().getStringArrayListExtra("STORAGE_PATHS");
        String queryString = this.getActivity().getIntent().getStringExtra("queryString");
        // The intent must carry STORAGE_PATHS, as SearchDialog provides, or this iteration throws
        // NullPointerException.
        Iterator iterator = storagePaths.iterator();

        while(iterator.hasNext()) {
            String path = (String)iterator.next();
            searchPaths.add(new File(path));
        }

        FileTransferApp app = (BtFileTransferApp)this.getActivity().getApplication();
        // Case-sensitive substring mode: for example, Img matches Img_2.png but not img_2.png.
        SearchFilter filter = new SearchFilter(queryString, IOCase.SENSITIVE, false);
        BaseFileLoader task = new BaseFileLoader(this, searchPaths, app.getThumbnailLoader(), false, filter, app.getMode());
        task.execute(AppStateStore.ALL);
    }

    /**
     * Used by the delete tasks to reach the list they update; the cast requires a FileSelection
     * adapter.
     */
    public FileSelection getAdapter() {
        return (FileSelection)this.getListAdapter();
    }

    public Activity getHostActivity() {
        return this.activity;
    }

    /**
     * Opting in here means onOptionsItemSelected receives the delete, select, send and sort
     * actions.
     */
    public SearchResultFragment() {
        this.setHasOptionsMenu(true);
    }
}
