/*
 * Shows the fixed shortcut items in a single-choice list and hands a tapped item to the hosting
 * activity, which must implement ShortcutSelectedListener. The first row is checked once the
 * adapter is set. A tap checks its row, then either requests storage permissions or, when write
 * permission is already granted, passes the item to the listener. The listener is bound in
 * onAttach and set to null in onDetach.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import androidx.appcompat.content.res.AppCompatResources;

import app.filebrowser.ShortcutItem;

public class ShortcutListFragment extends ListFragment {

    /**
     * Starts as a no-op listener so a selection made before attachment does nothing. onDetach sets
     * the field to null, not back to this default.
     */
    private ShortcutSelectedListener listener = DEFAULT_LISTENER;

    private static final ShortcutSelectedListener DEFAULT_LISTENER = new ShortcutSelectedListener() {

        @Override
        public void onShortcutSelected(ShortcutItem shortcutItem) {

        }

    };

    private void checkItem(final int index) {

        try
        {
            // Any failure, such as the list view not yet existing, is printed rather than thrown.
            getListView().setItemChecked(index, true);
        } catch (final Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id)
    {
        super.onListItemClick(l, v, position, id);

        checkItem(position);

        final ShortcutAdapter adapter = (ShortcutAdapter) getListAdapter();
        final ShortcutItem item = adapter.getItem(position);
        adapter.notifyDataSetChanged();


        // Only write permission is checked, but both read and write are requested with request
        // code 100. In that branch this method does not pass the item to the listener.
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            getActivity().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            listener.onShortcutSelected(item);
        }

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(new ShortcutAdapter(getActivity(), ShortcutItem.ITEMS));
        // Preselecting the first row works here because onViewCreated, which sets single-choice
        // mode, has already run before onActivityCreated.
        checkItem(0);
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        if (!(activity instanceof ShortcutSelectedListener))
        {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        // The check above guarantees that this cast succeeds.
        listener = (ShortcutSelectedListener) activity;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setBackground(AppCompatResources.getDrawable(getContext(), R.drawable.background_card));
        getListView().setDividerHeight(3);
        // Single-choice mode lets setItemChecked highlight only one row at a time.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

}
