/*
 * Draws each search-result row: icon, name, last-modified date, a size for files, and a checkbox
 * bound to the entry's selected flag. Lists, filtering and sorting come from FileSelection. Rows
 * are recycled through ViewHolder tags. Image, video and APK entries also get thumbnails from the
 * shared ThumbnailLoader.
 */
package app.search;

import android.app.Activity;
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

import java.util.Date;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

public class SearchResultAdapter extends FileSelection {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TransferEntry entry;

        SearchResultAdapter.ViewHolder holder;
        // A new row is inflated and its holder cached in the tag; a recycled row reuses the cached
        // holder.
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_search_items, parent, false);
            holder = new SearchResultAdapter.ViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.file_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.file_name);
            holder.sizeView = (TextView)convertView.findViewById(R.id.file_size);
            holder.dateView = (TextView)convertView.findViewById(R.id.file_lastmodified);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultAdapter.ViewHolder)convertView.getTag();
        }

        entry = this.getItem(position);
        // getItem returns null for a position out of range, and the bare row is returned unfilled.
        if(entry == null) {
            return convertView;
        }

        final TableRow row = (TableRow)convertView.findViewById(R.id.item_row_layout);
        // The listener is replaced before setChecked runs below. That way the call fires this
        // entry's listener and reapplies its own state. Setting it afterwards would let the
        // recycled row's old listener change the previous entry's flag.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    // Only the entry flag and the background change; FileSelection's all-selected
                    // flag is left as it is.
                    entry.selected = true;
                    row.setBackgroundResource(R.color.color_list_item_selected);
                } else {
                    row.setBackgroundResource(0);
                    entry.selected = false;
                }
            }
        });
        String fileName = entry.getName();
        holder.nameView.setText(fileName);
        // A file that no longer exists reports 0 and shows the epoch date.
        Date date = new Date(entry.file.lastModified());
        holder.dateView.setText(this.dateFormat.format(date));
        if(entry.isDirectory()) {
            holder.iconView.setImageBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.directory_icon));
            // INVISIBLE, unlike GONE, keeps the space the size takes in the row.
            holder.sizeView.setVisibility(View.INVISIBLE);
        } else {
            FileUtils.setFileIcon(holder.iconView, fileName);
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(FileUtils.formatSize(entry.getSize()));
        }

        // Set for every row, replacing any path a recycled row still carried.
        holder.iconView.setTag(entry.getPath());
        if(entry.selected) {
            row.setBackgroundResource(R.color.color_list_item_selected);
            holder.checkBox.setChecked(true);
        } else {
            row.setBackgroundResource(0);
            holder.checkBox.setChecked(false);
        }

        // The three loader calls differ only in the second argument, true for video, and the
        // fifth, true for APK files.
        if(FileUtils.isImage(fileName)) {
            holder.iconView.setTag(entry.getPath());
            this.thumbnailLoader.load(entry.file, false, holder.iconView, this.iconSize, false, this.activity);
        } else if(FileUtils.isVideo(fileName)) {
            holder.iconView.setTag(entry.getPath());
            this.thumbnailLoader.load(entry.file, true, holder.iconView, this.iconSize, false, this.activity);
        } else if(FileUtils.isApk(fileName)) {
            holder.iconView.setTag(entry.getPath());
            this.thumbnailLoader.load(entry.file, false, holder.iconView, this.iconSize, true, this.activity);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The sorting mode is handed on to FileSelection, which sorts the caller's list in place.
     */
    public SearchResultAdapter(Activity activity, ThumbnailLoader thumbnailLoader, List<TransferEntry> fileList, int sortingMode) {
        super(activity, thumbnailLoader, fileList, sortingMode);
    }
}
