package app.filebrowser;

import android.app.Activity;

import app.search.FileSelection;

/**
 * Lets dialogs and tasks reach the fragment's adapter and Activity.
 */
public interface FragmentHost {

    FileSelection getAdapter();

    // implemented by the fragment base class's activity accessor
    Activity getActivity();

    Activity getHostActivity();

}
