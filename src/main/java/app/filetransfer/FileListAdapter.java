/*
 * List adapter for file entries. getView fills a recycled row with name, size, modified date and
 * icon, and keeps each entry's selected flag in step with its checkbox and row highlight. It also
 * asks the thumbnail loader for image, video and apk previews. The two filter methods rebuild the
 * visible items from the full list, keeping only files or only folders.
 */
package app.filetransfer;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.filebrowser.FileUtils;
import app.filebrowser.ThumbnailLoader;
import app.search.FileSelection;
import app.model.TransferEntry;
import my.mobi.android.apps4u.btfiletransfer.R;

public class FileListAdapter extends FileSelection {
    public FileListAdapter(Activity activity, ThumbnailLoader thumbnailLoader, List<TransferEntry> items, int sortingMode) {
        super(activity, thumbnailLoader, items, sortingMode);
    }

    public View getView(final int position, View convertView, ViewGroup viewParent) {
        final ViewHolder vh;
        // A new row is inflated once and its child views are cached in a ViewHolder tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_files, viewParent, false);
            vh = new ViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.file_icon);
            vh.nameView = (TextView) convertView.findViewById(R.id.file_name);
            vh.sizeView = (TextView) convertView.findViewById(R.id.file_size);
            vh.dateView = (TextView) convertView.findViewById(R.id.file_lastmodified);
            vh.divider = convertView.findViewById(R.id.vertical_line);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The row is looked up on each call because the holder doesn't store it.
        final TableRow row = (TableRow) convertView.findViewById(R.id.item_row_layout);

        final TransferEntry item = getItem(position);
        // A null item returns the view without binding anything.
        if (item == null)
            return convertView;

        // The listener is replaced before setChecked further down. That way the setChecked call
        // writes this item's own state back, not the state of whichever item the recycled row
        // showed before.
        vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    item.selected = true;
                    row.setBackgroundResource(R.color.color_list_item_selected);
                } else {
                    row.setBackgroundResource(0);
                    item.selected = false;
                }
            }
        });

        final String name = item.getName();
        vh.nameView.setText(name);

        // A folder gets a fixed icon and hides the size and its divider.
        if (item.isDirectory()) {
            vh.icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.directory_icon));
            vh.sizeView.setVisibility(View.GONE);
            vh.divider.setVisibility(View.GONE);
        } else {
            FileUtils.setFileIcon(vh.icon,name);
            // Size and divider are made visible again because a recycled row may come from a
            // folder that hid them.
            vh.sizeView.setVisibility(View.VISIBLE);
            vh.divider.setVisibility(View.VISIBLE);
            vh.sizeView.setText(FileUtils.formatSize(item.getSize()));
        }

        // The date comes from the file's modification time and is formatted with the adapter's
        // shared dateFormat.
        Date lastModDate = new Date(item.file.lastModified());
        vh.dateView.setText(dateFormat.format(lastModDate));

        // The highlight and checkbox are restored from item.selected, so a recycled row never
        // keeps the previous item's look.
        if (item.selected) {
            row.setBackgroundResource(R.color.color_list_item_selected);
            vh.checkBox.setChecked(true);
        } else {
            row.setBackgroundResource(0);
            vh.checkBox.setChecked(false);
        }

        // The icon tag is set to this item's path for every row, so a recycled icon never keeps
        // the previous item's path.
        vh.icon.setTag(item.getPath());
        // Only images, videos and apks get a loaded preview; other files keep the icon from
        // setFileIcon. The second argument is true only for video and the fifth only for apk.
        if (FileUtils.isImage(name) ) {
            vh.icon.setTag(item.getPath());
            thumbnailLoader.load(item.file, false, vh.icon, iconSize, false, activity);
        } else if (FileUtils.isVideo(name)) {
            vh.icon.setTag(item.getPath());
            thumbnailLoader.load(item.file, true, vh.icon, iconSize, false, activity);
        } else if (FileUtils.isApk(name)) {
            vh.icon.setTag(item.getPath());
            thumbnailLoader.load(item.file, false, vh.icon, iconSize, true, activity);
        }

        return convertView;
    }

    /**
     * Keeps the entries of allItems that are files, always starting from the full list, so
     * repeated filtering doesn't narrow the result further.
     */
    public void filterSelected() {
        List<TransferEntry> listToFilter = allItems;
        List<TransferEntry> _list = new ArrayList<>();
        for (TransferEntry myItem : listToFilter) {
            if (myItem.isFile())
                _list.add(myItem);
        }
        // The new list replaces items, but the view changes only after the caller calls
        // notifyDataSetChanged.
        items.clear();
        items = _list;
    }

    /**
     * Same as filterSelected, but keeps folders from allItems.
     */
    public void filterDirectories() {
        List<TransferEntry> listToFilter = allItems;
        List<TransferEntry> _list = new ArrayList<>();
        for (TransferEntry myItem : listToFilter) {
            if (myItem.isDirectory())
                _list.add(myItem);
        }
        items.clear();
        items = _list;
    }

    static class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
        View divider;
        CheckBox checkBox;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are sorted or filtered.
        return position;
    }
}
