/*
 * Adapts the shared shortcut list to list rows that show each item's title and icon.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.filebrowser.ShortcutItem;

import java.util.List;

class ShortcutAdapter extends ArrayAdapter<ShortcutItem> {

    public ShortcutAdapter(final Context context, final List<ShortcutItem> shortcutList) {

        // Passes resource id 0 because getView inflates its own row layout instead of using a
        // default text view resource.
        super(context, 0, shortcutList);

    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {

        // A new row is inflated on every call and convertView is ignored. The cast requires the
        // adapter's context to be an Activity.
        final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        final View retView = inflater.inflate(R.layout.shortcut_list_item, parent, false);

        final ShortcutItem shortcutItem = getItem(position);

        final TextView title = (TextView) retView.findViewById(R.id.shortcutTitle);
        title.setText(shortcutItem.getTitle());

        final ImageView icon = (ImageView) retView.findViewById(R.id.shortcuticon);
        icon.setImageResource(shortcutItem.getIconId());

        return retView;
    }

}
