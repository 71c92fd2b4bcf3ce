/*
 * Lets load tasks and receivers reach a fragment's activity and adapter.
 */
package my.mobi.android.apps4u.btfiletransfer.applist;

import android.app.Activity;
import android.widget.BaseAdapter;

interface AdapterFragment {
    Activity getActivity();
    BaseAdapter getAdapter();
}
