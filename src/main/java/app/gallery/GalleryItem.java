/*
 * Immutable pair of a uri and a display name; the gallery decodes the image from the uri and shows
 * the name as the title.
 */
package app.gallery;

/**
 * One image handed to the gallery: its uri ("file://" + path for local files) and the name shown
 * as the title.
 */
public class GalleryItem {
    private final String uri;
    private final String name;

    public GalleryItem(String uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }
}
