/*
 * List adapter for archive files, extending the shared FileSelection adapter with its own row
 * layout. For each row, getView shows the name, type icon, formatted size and last-modified date,
 * and ties the row's checkbox to the entry's selected flag and background colour. filterDownloaded
 * narrows the shown items to files under download or bluetooth folders.
 */
package zipfiles;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import app.filebrowser.FileUtils;
import app.filebrowser.ThumbnailLoader;
import app.search.FileSelection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;
import app.model.TransferEntry;

class ZipFileAdapter  extends FileSelection {

    ZipFileAdapter(Activity activity, ThumbnailLoader thumbnailLoader,
                           List<TransferEntry> items, int sortingMode) {
        super(activity, thumbnailLoader, items, sortingMode);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FileSelection.ViewHolder2 holder;

        // Recycled rows reuse the ViewHolder2 kept in the view tag, so the child views are looked
        // up only when a row is first inflated.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_zipfiles, parent, false);
            holder = new FileSelection.ViewHolder2();
            holder.icon = (ImageView) convertView.findViewById(R.id.zip_icon);
            holder.name = (TextView) convertView.findViewById(R.id.zip_name);
            holder.size = (TextView) convertView.findViewById(R.id.zip_size);
            holder.date = (TextView) convertView.findViewById(R.id.zip_file_lastmodified);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);

        } else {
            holder = (FileSelection.ViewHolder2) convertView.getTag();
        }

        final TableRow row = (TableRow) convertView.findViewById(R.id.item_row_layout);

        final TransferEntry entry = getItem(position);

        // A position with no entry returns the row unfilled.
        if (entry == null)
            return convertView;

        // The listener is replaced on every bind before setChecked runs below. The checkbox change
        // that setChecked fires therefore updates this entry, not the one the recycled row showed
        // before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    entry.selected = true;
                    row.setBackgroundResource(R.color.color_list_item_selected);
                } else {
                    row.setBackgroundResource(0);
                    entry.selected = false;
                }
            }
        });

        String filename = entry.getName();
        holder.name.setText(filename);

        FileUtils.setFileIcon(holder.icon, filename);

        holder.size.setText(FileUtils.formatSize(entry.getSize()));

        // The date comes from the file on disk rather than from the entry object.
        Date date = new Date(entry.file.lastModified());

        holder.date.setText(dateFormat.format(date));

        // Background and checkbox are set in both branches, so a recycled row never keeps the
        // previous entry's selection look.
        if (entry.selected) {
            row.setBackgroundResource(R.color.color_list_item_selected);
            holder.checkBox.setChecked(true);
        } else {
            row.setBackgroundResource(0);
            holder.checkBox.setChecked(false);
        }

        return convertView;
    }

    /**
     * Keeps items whose path contains "/download", "/bluetooth" or "/Download" anywhere. The test
     * is case-sensitive: "/sdcard/Download/a.zip" and "/x/downloads/b.tar" match,
     * "/DOWNLOAD/c.zip" does not. The scan runs over allItems, so repeated calls filter from the
     * full set, not from the last result.
     */
    public void filterDownloaded() {
        List<TransferEntry> filteredItems = new ArrayList<TransferEntry>();
        for (TransferEntry item : allItems) {
            String path = item.getPath();
            if (item.getPath().contains("/download") || path.contains("/bluetooth") || path.contains("/Download")) {
                filteredItems.add(item);
            }
        }
        // The old list is emptied only after the loop has finished reading allItems.
        items.clear();
        items = filteredItems;
    }

}
