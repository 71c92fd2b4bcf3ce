/*
 * Renders audio entries as list rows for the music screen and can narrow them to files under
 * download or Bluetooth folders. getView reuses row views through a ViewHolder2 stored in the
 * view's tag, binds the name, size, date and a fixed music icon, and keeps the row checkbox, the
 * row background and the entry's selected flag in step. filterDownloadedOnly reads the inherited
 * allItems and replaces the inherited items list, so the caller has to call notifyDataSetChanged
 * afterwards for the list to redraw.
 */
package app.music;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

class MusicListAdapter extends FileSelection {

    MusicListAdapter(Activity activity, ThumbnailLoader thumbnailLoader, List<TransferEntry> items, int sortingMode) {
        super(activity, thumbnailLoader, items, sortingMode);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder2 holder;
        // A new row view is inflated once and its child views are cached in a holder kept as the
        // view's tag; a recycled view reuses that holder, so findViewById runs only when a view is
        // first created.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_music, parent, false);
            holder = new ViewHolder2();
            holder.icon = (ImageView) convertView.findViewById(R.id.music_icon);
            holder.name = (TextView) convertView.findViewById(R.id.music_name);
            holder.size = (TextView) convertView.findViewById(R.id.music_size);
            holder.date = (TextView) convertView.findViewById(R.id.music_lastmodified);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);

        } else {
            holder = (MusicListAdapter.ViewHolder2) convertView.getTag();
        }

        final TransferEntry entry = getItem(position);

        // A null entry returns the view without binding any of its fields.
        if (entry == null) {
            return convertView;
        }
        final TableRow row = (TableRow) convertView.findViewById(R.id.item_row_layout);

        // The listener is replaced on every bind because a recycled checkbox still carries the
        // listener for its earlier entry; setting it before the setChecked calls below means those
        // calls update this entry and this row, not the previous one.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

        String name = entry.getName();

        holder.name.setText(name);

        // Every row shows the same decoded music drawable; the thumbnail loader is not used for
        // the icon here.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.music);
        holder.icon.setImageBitmap(bitmap);

        holder.size.setText(FileUtils.formatSize(entry.getSize()));

        // File.lastModified gives milliseconds since the epoch, or 0 when the file cannot be read,
        // which prints as the epoch date.
        Date d = new Date(entry.file.lastModified());

        holder.date.setText(dateFormat.format(d));

        // Background and checkbox are set from the entry on each bind so that a recycled row does
        // not keep the selection state of the entry it showed before.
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
     * Keeps entries whose path contains "/download", "/bluetooth" or "/Download" as a
     * case-sensitive substring, so "/storage/emulated/0/Download/a.mp3" is kept while
     * "/Bluetooth/a.mp3" is not; matching also accepts longer names such as "/downloads".
     */
    public void filterDownloadedOnly() {
        List<TransferEntry> list = new ArrayList<TransferEntry>();
        // The source is allItems rather than items, so applying this filter again still starts
        // from the full list.
        for (TransferEntry entry : allItems) {
            String path = entry.getPath();
            if (path.contains("/download") || path.contains("/bluetooth") || path.contains("/Download")) {
                list.add(entry);
            }
        }
        items.clear();
        items = list;
    }

}
