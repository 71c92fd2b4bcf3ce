/*
 * Builds each row of the photo list by reusing a recycled view through a holder stored in the
 * view's tag. It fills in the name, size, modification date and a placeholder icon, then passes
 * the icon to the thumbnail loader. The row's checkbox and background follow the entry's selected
 * flag in both directions: the flag sets the initial state, and checking or unchecking writes it
 * back.
 */
package photos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import app.filebrowser.FileUtils;
import app.filebrowser.ThumbnailLoader;
import app.model.TransferEntry;
import app.search.FileSelection;

import java.util.Date;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

class PhotoAdapter extends PhotoFilterAdapter {
    PhotoAdapter(Activity activity, ThumbnailLoader loader, List<TransferEntry> fileList, int sortingMode) {
        super(activity, loader, fileList, sortingMode);
    }

    @Override
    public View getView(int position, View cachedView, ViewGroup viewGroup) {
        final TransferEntry entry;
        final TableRow row;
        FileSelection.ViewHolder2 cache = null;
        View view = cachedView;
        // A layout is inflated and its child views looked up only when no recycled view is
        // supplied. Otherwise the holder stored in the view's tag supplies the same child views
        // without another lookup.
        if (view == null) {
            view = inflater.inflate(R.layout.list_photos, viewGroup, false);
            cache = new FileSelection.ViewHolder2();
            cache.icon = (ImageView) view.findViewById(R.id.photo_icon);
            cache.name = (TextView) view.findViewById(R.id.photo_name);
            cache.size = (TextView) view.findViewById(R.id.photo_size);
            cache.modified = (TextView) view.findViewById(R.id.photos_lastmodified);
            cache.checkBox = (CheckBox) view.findViewById(R.id.checkbox);

            view.setTag(cache);
        } else {
            cache = (FileSelection.ViewHolder2) view.getTag();
        }
        entry = getItem(position);
        // With no entry at this position, the view is returned as it was, still showing any
        // recycled content.
        if (entry == null) {
            return view;
        }
        row = (TableRow) view.findViewById(R.id.item_row_layout);

        /* this method is called whenever list item is recycled */
        cache.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    entry.selected = true;
                    row.setBackgroundResource(R.color.color_list_item_selected);
                } else {
                    row.setBackgroundResource(0);
                    entry.selected = false;
                }
            }
        });

        final String fileName = entry.getName();

        cache.name.setText(fileName);

        // The placeholder is decoded again on every bind, so a recycled row never keeps the
        // previous entry's thumbnail while the new one loads.
        Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_action_picture);
        cache.icon.setImageBitmap(bm);
        cache.size.setText(FileUtils.formatSize(entry.getSize()));
        // File.lastModified returns 0 when the file is missing, which formats as the epoch date.
        final Date lastModDate = new Date(entry.file.lastModified());
        final String dateText = dateFormat.format(lastModDate);
        cache.modified.setText(dateText);

        if (entry.selected) {// Mark selected items
            row.setBackgroundResource(R.color.color_list_item_selected);
            cache.checkBox.setChecked(true);
        } else {
            row.setBackgroundResource(0);
            cache.checkBox.setChecked(false);
        }

        // The icon's tag is set to the current entry's path just before loading, so it always
        // names the entry this row now shows.
        cache.icon.setTag(entry.getPath());
        thumbnailLoader.load(entry.file, false, cache.icon, iconSize, false,
                activity);

        return view;
    }
}
