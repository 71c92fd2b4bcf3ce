/*
 * The host is called for the first page shown and again on every page change.
 */
package imagegallery;

/**
 * Implemented by the activity that hosts a GalleryFragment; the fragment sets the title of the
 * image shown.
 */
public interface ActionTitleListener {
    void setActionBarTitle(String title);
}
