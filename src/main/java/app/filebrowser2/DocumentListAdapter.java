/*
 * Binds document entries to list rows that show an icon, name, size, last-modified date and a
 * checkbox tied to each entry's selected flag, and narrows the shown list to one document family.
 * Each of the four filter methods rebuilds items from the inherited allItems, so filters replace
 * one another rather than stack. Callers must then call notifyDataSetChanged, as DocumentsFragment
 * does, before the list redraws.
 */
package app.filebrowser2;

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
import app.model.TransferEntry;
import app.search.FileSelection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

class DocumentListAdapter extends FileSelection {


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are looked up only when a row is first inflated; a recycled row gets them
        // back from its tag.
        ViewHolder2 holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_docs, parent, false);
            holder = new ViewHolder2();
            holder.icon = (ImageView) convertView.findViewById(R.id.docs_icon);
            holder.name = (TextView) convertView.findViewById(R.id.docs_name);
            holder.size = (TextView) convertView.findViewById(R.id.docs_size);
            holder.lastModified = (TextView) convertView.findViewById(R.id.docs_lastmodified);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        final TableRow row = (TableRow) convertView.findViewById(R.id.item_row_layout);

        final TransferEntry entry = getItem(position);
        // With no entry at this position, the view comes back without any binding.
        if(entry == null) {
            return convertView;
        }

        // The listener is replaced before setChecked below, so that call reaches this entry's
        // listener. Otherwise a recycled row's old listener would fire and change the selection of
        // the entry that row showed before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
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
        FileUtils.setFileIcon(holder.icon, name);
        holder.size.setText(FileUtils.formatSize(entry.getSize()));
        // File.lastModified gives 0 for a missing file, which formats as the epoch date.
        Date date = new Date(entry.file.lastModified());
        String formattedDate = dateFormat.format(date);
        holder.lastModified.setText(formattedDate);
        // Background and checkbox are set on every bind, because a recycled row still carries the
        // previous entry's state.
        if(entry.selected) {
            row.setBackgroundResource(R.color.color_list_item_selected);
            holder.checkBox.setChecked(true);
        } else {
            row.setBackgroundResource(0);
            holder.checkBox.setChecked(false);
        }

        return convertView;
    }

    public void filterWordDocs() {
        List<TransferEntry> filteredList = new ArrayList<TransferEntry>();

        // Names are lowercased before the suffix test, so Notes.DOCX matches while report.doc.txt
        // does not.
        for(TransferEntry entry : allItems) {
            String fileName = entry.getName().toLowerCase();
            if(fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                filteredList.add(entry);
            }
        }

        // The new list replaces items, and nothing redraws until notifyDataSetChanged is called.
        items.clear();
        items = filteredList;
    }

    /**
     * Same pattern for .pdf; a filter that matches nothing leaves items empty.
     */
    public void filterPdfDocs() {
        List<TransferEntry> filteredList = new ArrayList<TransferEntry>();

        for(TransferEntry entry : allItems) {
            String fileName = entry.getName().toLowerCase();
            if(fileName.endsWith(".pdf")) {
                filteredList.add(entry);
            }
        }

        items.clear();
        items = filteredList;
    }

    public void filterPresentations() {
        List<TransferEntry> filteredList = new ArrayList<TransferEntry>();

        for(TransferEntry entry : allItems) {
            String fileName = entry.getName().toLowerCase();
            if(fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
                filteredList.add(entry);
            }
        }

        items.clear();
        items = filteredList;
    }

    public void filterSpreadsheets() {
        List<TransferEntry> filteredList = new ArrayList<TransferEntry>();

        for(TransferEntry entry : allItems) {
            String fileName = entry.getName().toLowerCase();
            if(fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                filteredList.add(entry);
            }
        }

        items.clear();
        items = filteredList;
    }

    DocumentListAdapter(Activity activity, ThumbnailLoader thumbnailLoader, List<TransferEntry> items, int sortingMode) {
        super(activity, thumbnailLoader, items, sortingMode);
    }
}
