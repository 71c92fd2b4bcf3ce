/*
 * Backs a file list view with two lists: items, which the view shows, and allItems, the full set.
 * Filtering replaces items with a matching subset of allItems, and restoreItems copies allItems
 * back. add, remove, removeItems and replaceItem change both lists under one lock. sort reorders
 * only items on a worker thread, taking the same lock. The constructor orders the incoming list by
 * a saved mode. Selection is kept as a flag on each entry, and subclasses supply the row views.
 */
package app.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.filebrowser.FileUtils;
import app.filebrowser.ThumbnailLoader;
import app.model.TransferEntry;
import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.ExtensionFileComparator;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.comparator.SizeFileComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import my.mobi.android.apps4u.btfiletransfer.FileTransferApp;

public abstract class FileSelection extends ArrayAdapter<TransferEntry> {
    private Filter filter;
    /**
     * Set only by selectAll and deselectAll; ticking rows one by one does not change it.
     */
    private boolean allSelected = false;
    /**
     * Guards structural changes to items and allItems between the UI thread, the filter thread and
     * the sort thread.
     */
    private final Object lock = new Object();
    /**
     * Starts as its own list holding the same entries as allItems; publishResults later swaps in
     * the filter's result list.
     */
    protected List<TransferEntry> items = new ArrayList();
    protected List<TransferEntry> allItems = new ArrayList();
    protected final Activity activity;
    protected final LayoutInflater inflater;
    protected final ThumbnailLoader thumbnailLoader;
    /**
     * Passed to the thumbnail loader as the requested icon size.
     */
    protected int iconSize = 48;
    /**
     * Abbreviated month, day, year and 12-hour time with an AM/PM marker, in the device locale.
     */
    protected final SimpleDateFormat dateFormat;

    /**
     * Inserts at index 0 of both lists so a new entry shows first. If a filter is active, the
     * entry is shown even when its name does not match. The notify happens outside the lock, and
     * any failure is only printed.
     */
    public void add(TransferEntry entry) {
        try {
            synchronized(this.lock) {
                this.items.add(0, entry);
                this.allItems.add(0, entry);
            }
            this.notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Collects the displayed entries whose names FileUtils.isImage accepts.
     */
    public List<TransferEntry> getImages() {
        ArrayList images = new ArrayList();
        Iterator iterator = this.getItems().iterator();

        while(iterator.hasNext()) {
            TransferEntry entry = (TransferEntry)iterator.next();
            if(FileUtils.isImage(entry.getName())) {
                images.add(entry);
            }
        }

        return images;
    }

    public List<TransferEntry> getItems() {
        return this.items;
    }

    /**
     * Walks items, so entries hidden by the current filter are left out even if flagged. The new
     * list it returns does not change when items changes later.
     */
    public List<TransferEntry> getSelectedItems() {
        ArrayList list = new ArrayList();
        Iterator iterator = this.items.iterator();

        while(iterator.hasNext()) {
            TransferEntry item = (TransferEntry)iterator.next();
            if(item.selected) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Built once and reused, so every filter call goes through the same instance.
     */
    public Filter getFilter() {
        if(this.filter == null) {
            this.filter = new Filter() {
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the displayed list rather than copying into it, so later changes to
                    // items act on the filter's result list. A count of 0 invalidates the view
                    // instead of only notifying a change.
                    FileSelection.this.items = (List)results.values;
                    if(results.count > 0) {
                        FileSelection.this.notifyDataSetChanged();
                    } else {
                        FileSelection.this.notifyDataSetInvalidated();
                    }

                }

                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults oResults = new FilterResults();
                    // Matching is a case-insensitive substring test. For example, IMG matches
                    // holiday_img1.jpg. An empty constraint matches every entry.
                    String filterString = constraint.toString().toLowerCase();
                    if(FileSelection.this.allItems == null) {
                        synchronized(FileSelection.this.lock) {
                            FileSelection.this.allItems = new ArrayList(FileSelection.this.items);
                        }
                    }

                    List values;
                    // Copies under the lock, which add and remove also take, so that filtering on
                    // the filter's worker thread iterates a snapshot.
                    synchronized(FileSelection.this.lock) {
                        values = new ArrayList(FileSelection.this.allItems);
                    }

                    int count = values.size();
                    ArrayList newValues = new ArrayList();

                    for(int i = 0; i < count; ++i) {
                        TransferEntry entry = (TransferEntry)values.get(i);
                        String entryName = entry.getName();
                        if(entryName.toLowerCase().contains(filterString)) {
                            newValues.add(entry);
                        }
                    }

                    oResults.values = newValues;
                    oResults.count = newValues.size();
                    return oResults;
                }
            };
        }

        return this.filter;
    }

    /**
     * An index out of range yields null instead of throwing; callers check for null.
     */
    public TransferEntry getItem(int position) {
        try {
            return this.items.get(position);
        } catch (Throwable e) {
            return null;
        }
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * The id is the position itself, so ids shift when items are added, removed or re-sorted.
     */
    public long getItemId(int position) {
        return position;
    }

    protected FileSelection(Activity activity, ThumbnailLoader thumbnailLoader, List<TransferEntry> fileList, int sortingMode) {
        super(activity, 0);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.thumbnailLoader = thumbnailLoader;
        this.dateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault());
        // The mode is the Sort By row last chosen, sorted as that row's Ascending button sorts:
        // 0 folders first then by name, 1 by size, 2 by type and 3 by date. Any unknown value
        // keeps the given order. The caller's list is sorted in place.
        switch(sortingMode) {
            case 0:
                Collections.sort(fileList, new CompositeFileComparator(DirectoryFileComparator.DIRECTORY_COMPARATOR, NameFileComparator.NAME_INSENSITIVE_COMPARATOR));
                break;
            default:
                break;
            case 1:
                Collections.sort(fileList, SizeFileComparator.SIZE_COMPARATOR);
                break;
            case 2:
                Collections.sort(fileList, ExtensionFileComparator.EXTENSION_INSENSITIVE_COMPARATOR);
                break;
            case 3:
                Collections.sort(fileList, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
        }

        // Both lists receive the entries in the sorted order, so allItems starts in the same order
        // as items.
        Iterator iterator = fileList.iterator();

        while(iterator.hasNext()) {
            TransferEntry entry = (TransferEntry)iterator.next();
            this.items.add(entry);
            this.allItems.add(entry);
        }

        // The entries also go into ArrayAdapter's own list; getCount and getItem here read items
        // instead.
        this.addAll(this.items);
    }

    public boolean isAllSelected() {
        return this.allSelected;
    }

    /**
     * Copies in place without taking the lock or notifying, so the caller must refresh the view.
     * An empty allItems leaves items as it is.
     */
    public void restoreItems() {
        if(this.allItems.size() > 0) {
            this.items.clear();
            this.items.addAll(this.allItems);
        }

    }

    /**
     * Each entry is removed by equals, first occurrence only, from both lists inside one lock
     * hold. The view is notified once at the end, even if the removal threw.
     */
    public void removeItems(List<TransferEntry> fileList) {
        try {
            Iterator iterator = fileList.iterator();

            synchronized(this.lock) {
                while(iterator.hasNext()) {
                    TransferEntry entry = (TransferEntry)iterator.next();
                    this.items.remove(entry);
                    this.allItems.remove(entry);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.notifyDataSetChanged();
    }

    public void remove(TransferEntry entry) {
        try {
            synchronized(this.lock) {
                this.items.remove(entry);
                this.allItems.remove(entry);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.notifyDataSetChanged();
    }

    /**
     * Flags only the entries currently shown, and does not notify; the fragment refreshes the view
     * afterwards.
     */
    public void selectAll() {
        Iterator iterator = this.items.iterator();

        while(iterator.hasNext()) {
            TransferEntry entry = (TransferEntry)iterator.next();
            entry.selected = true;
        }

        this.allSelected = true;
    }

    public void deselectAll() {
        Iterator iterator = this.items.iterator();

        while(iterator.hasNext()) {
            TransferEntry entry = (TransferEntry)iterator.next();
            entry.selected = false;
        }

        this.allSelected = false;
    }

    /**
     * Sorts only items, on a new thread, then notifies on the UI thread. The sort holds the lock
     * that add and remove take, so they wait for it. allItems keeps its order, so restoreItems and
     * filtering go back to it. If the comparator throws IllegalArgumentException, the mode is not
     * saved and no notice is sent.
     */
    public void sort(final Comparator<? super TransferEntry> comparator, final int order) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    synchronized(FileSelection.this.lock) {
                        Collections.sort(FileSelection.this.items, comparator);
                    }
                    ((FileTransferApp)FileSelection.this.activity.getApplication()).setMode(order);
                    FileSelection.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            FileSelection.this.notifyDataSetChanged();
                        }
                    });
                } catch (IllegalArgumentException e) {
                }

            }
        });
        t.start();
    }

    /**
     * The same position is applied to both lists. It must be in range for each list after the
     * removal, or add throws IndexOutOfBoundsException. The view is not notified.
     */
    public void replaceItem(TransferEntry oldEntry, TransferEntry newEntry, int position) {
        synchronized(this.lock) {
            this.items.remove(oldEntry);
            this.items.add(position, newEntry);
            this.allItems.remove(oldEntry);
            this.allItems.add(position, newEntry);
        }
    }

    /**
     * Caches a row's child views in the row's tag, so getView looks them up only when it inflates
     * a new row.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView dateView;
        public CheckBox checkBox;

        public ViewHolder() {
        }
    }

    public static class ViewHolder2 {
        public ImageView icon;
        public TextView name;
        public TextView size;
        public TextView date;
        public TextView lastModified;
        public TextView modified;
        public CheckBox checkBox;
    }
}
