/*
 * Serves as the base for list fragments that browse files. On creation it reads the
 * delete-confirmation and root-explorer switches from the default shared preferences. It keeps the
 * attached Activity so that RenameDialog and RenameTask can reach it through FragmentHost. It
 * builds the long-press menu of file actions, makes the filter submenu single-choice and checks
 * its 'all' entry once, and cancels a still-running loader task when destroyed. getAdapter casts
 * the list adapter to FileSelection, so the adapter installed on the list must be of that type.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.ListFragment;

import app.search.BaseFileLoader;
import app.search.FileSelection;
import my.mobi.android.apps4u.btfiletransfer.R;

public class BaseFileFragment extends ListFragment implements FragmentHost {
    protected boolean deleteConfirmation = false;
    protected boolean rootExplorer = false;
    /**
     * Set true in onCreate and cleared in onPrepareOptionsMenu once the 'all' filter item has been
     * checked, so the default check is applied only the first time the menu is prepared and a
     * later user choice is left alone.
     */
    protected boolean needsInitialCheck;
    /**
     * Cancelled in onDestroy only while its status is RUNNING; a pending or finished task is left
     * as it is.
     */
    protected BaseFileLoader task;
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only for Activity contexts. onDetach clears it, so getHostActivity returns null
        // once detached.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // Both preferences read as false when they were never stored.
        this.deleteConfirmation = prefs.getBoolean("delete_confirmation", false);
        this.rootExplorer = prefs.getBoolean("root_explorer", false);
        needsInitialCheck = true;
    }

    @Override
    public void onDestroy() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            // Passing true lets AsyncTask interrupt the background thread if it is mid-run, not
            // just skip onPostExecute.
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu.NONE is 0, so the order values run 0 to 5 and keep the items in the order listed;
        // the ids 1 to 6 are what a context-item handler has to match on.
        menu.add(Menu.NONE, 0x00000001, Menu.NONE, "Send Via Bluetooth");
        menu.add(Menu.NONE, 0x00000002, Menu.NONE +1, "Share");
        menu.add(Menu.NONE, 0x00000003, Menu.NONE +2, "Delete");
        menu.add(Menu.NONE, 0x00000004, Menu.NONE +3, "Rename");
        menu.add(Menu.NONE, 0x00000005, Menu.NONE +4, "Open With...");
        menu.add(Menu.NONE, 0x00000006, Menu.NONE +5, "Properties");

    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        if (filterItem != null) {
            Menu filterMenu = filterItem.getSubMenu();
            if (filterMenu != null) {
                // Group 0 is made exclusive, so checking one filter unchecks the others; the
                // filter items must sit in group 0 for this to apply to them.
                filterMenu.setGroupCheckable(0, true, true);
                if (needsInitialCheck) {
                    MenuItem allItem = filterMenu.findItem(R.id.all);
                    if (allItem != null) {
                        allItem.setChecked(true);
                        needsInitialCheck = false;
                    }
                }
            }
        }
    }

    @Override
    public FileSelection getAdapter() {
        // Returns null before any adapter is set, and throws ClassCastException if the installed
        // adapter is not a FileSelection.
        return (FileSelection) this.getListAdapter();
    }

    @Override
    public Activity getHostActivity() {
        return this.activity;
    }
}
