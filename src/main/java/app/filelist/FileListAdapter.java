/*
 * Builds each file-list row: name, icon, size, date and a checkbox bound to the entry's selected
 * flag. Rows are recycled through a ViewHolder stored as the view tag. Image, video and APK icons
 * are filled by the shared ThumbnailLoader after the icon view's tag is set to the file path. The
 * inflater, date format, activity, loader and icon size are inherited fields.
 */
package app.filelist;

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
import app.search.FileSelection;

import java.util.Date;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

public class FileListAdapter extends FileSelection {

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are removed or re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new view is inflated and its child views looked up once; recycled views reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_files, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
            holder.dateView = (TextView) convertView.findViewById(R.id.file_lastmodified);
            holder.divider = convertView.findViewById(R.id.vertical_line);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TableRow row = (TableRow) convertView.findViewById(R.id.item_row_layout);

        final TransferEntry entry = getItem(position);
        // A null item leaves a recycled view showing whatever it held before.
        if (entry == null) {
            return convertView;
        }
        // The listener is replaced before setChecked runs below, so that call fires this entry's
        // listener rather than one left from the row's previous entry, and it only rewrites the
        // same selected value.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                if (isChecked) {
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
        // Directories get a fixed folder icon and hide size and divider; files show a formatted
        // size.
        if (entry.isDirectory()) {
            holder.iconView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.directory_icon));
            holder.sizeView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            FileUtils.setFileIcon(holder.iconView, fileName);
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.sizeView.setText(FileUtils.formatSize(entry.getSize()));
        }
        // lastModified returns 0 for a missing file, which shows as the epoch date.
        Date d = new Date(entry.file.lastModified());
        holder.dateView.setText(dateFormat.format(d));

        if (entry.selected) {
            row.setBackgroundResource(R.color.color_list_item_selected);
            holder.checkBox.setChecked(true);
        } else {
            row.setBackgroundResource(0);
            holder.checkBox.setChecked(false);
        }

        // The path tag is set on every row, so a recycled view never keeps the previous file's
        // path.
        holder.iconView.setTag(entry.getPath());
        if (FileUtils.isImage(fileName)) {
            holder.iconView.setTag(entry.getPath());
            // The flags differ by type: the second argument is true only for video, the fifth only
            // for APK files.
            thumbnailLoader.load(entry.file, false, holder.iconView, iconSize, false, activity);
        } else if (FileUtils.isVideo(fileName)) {
            holder.iconView.setTag(entry.getPath());
            thumbnailLoader.load(entry.file, true, holder.iconView, iconSize, false, activity);
        } else if (FileUtils.isApk(fileName)) {
            holder.iconView.setTag(entry.getPath());
            thumbnailLoader.load(entry.file, false, holder.iconView, iconSize, true, activity);
        }
        return convertView;
    }

    FileListAdapter(Activity activity, ThumbnailLoader thumbnailLoader, List<TransferEntry> entries, int iconSize) {
        super(activity, thumbnailLoader, entries, iconSize);
    }

    static class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
        TextView dateView;
        CheckBox checkBox;
        View divider;
    }
}
