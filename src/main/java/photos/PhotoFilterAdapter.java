/*
 * Narrows the adapter's visible list by testing each entry path for fixed, case-sensitive
 * substrings. Each filter replaces the items field with a new list, and callers must then call
 * notifyDataSetChanged, as the photo fragment does. The camera filter starts from getItems(),
 * while the downloaded filter always starts from allItems.
 */
package photos;

import android.app.Activity;
import android.content.res.Resources;

import app.filebrowser.ThumbnailLoader;
import app.model.TransferEntry;
import app.search.FileSelection;

import java.util.ArrayList;
import java.util.List;

import my.mobi.android.apps4u.btfiletransfer.R;

class PhotoFilterAdapter extends FileSelection {

    PhotoFilterAdapter(Activity activity, ThumbnailLoader loader,
                       List<TransferEntry> fileList, int sortingMode) {
        super(activity, loader, fileList, sortingMode);

        Resources res = activity.getResources();
        // The thumbnail size for list rows comes from an integer resource.
        iconSize = res.getInteger(R.integer.list_item_image);
    }

    public void filterCameraPhotos() {
        List<TransferEntry> items = getItems();
        List<TransferEntry> filteredItems = new ArrayList<TransferEntry>();

        for (TransferEntry entry : items) {
            String path = entry.getPath();
            // For example, "/storage/emulated/0/DCIM/Camera/a.jpg" matches, but a lowercase
            // "/dcim/" folder does not.
            if (path.contains("/DCIM")) {
                filteredItems.add(entry);
            }
        }
        this.items.clear();
        this.items = filteredItems;
    }

    public void filterDownloadedPhotos() {
        List<TransferEntry> filteredItems = new ArrayList<TransferEntry>();
        for (TransferEntry entry : this.allItems) {
            String path = entry.getPath();
            // Both capitalisations of the download folder are accepted, but only lowercase
            // "/bluetooth".
            if (path.contains("/download") || path.contains("/bluetooth") || path.contains("/Download")) {
                filteredItems.add(entry);
            }
        }
        this.items.clear();
        this.items = filteredItems;
    }
}
