/*
 * Process-wide holder of the list the gallery pages through. Every method locks the single
 * instance, and setItems refills the existing list instead of swapping it, so a reader already
 * holding it sees the new content.
 */
package app.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the image list to the gallery instead of the intent. Filled by the screens that open the
 * gallery, possibly from a worker thread, and read by the gallery fragment.
 */
public class GalleryHolder {
    private static final GalleryHolder instance = new GalleryHolder();
    private final List<GalleryItem> items = new ArrayList<GalleryItem>();

    public static GalleryHolder getInstance() {
        return instance;
    }

    public synchronized void clear() {
        items.clear();
    }

    /**
     * Replaces the content with the given items.
     */
    public synchronized void setItems(List<GalleryItem> newItems) {
        items.clear();
        // A null newItems throws here, after the old content has already been cleared.
        items.addAll(newItems);
    }

    /**
     * The held list itself, so items the gallery removes stay removed while it is shown.
     */
    public synchronized List<GalleryItem> getItems() {
        return items;
    }
}
