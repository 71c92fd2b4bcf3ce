/*
 * Single shared LruCache of decoded gallery bitmaps that evicts the least recently used entries
 * once their byte total passes the limit.
 */
package imagegallery;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Images decoded by the gallery, keyed by uri. Sizes are in bytes, up to an eighth of the heap
 * limit.
 */
public final class GalleryCache {
    private static final GalleryCache instance = new GalleryCache();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    public static GalleryCache getInstance() {
        return instance;
    }

    public Bitmap get(String uri) {
        return cache.get(uri);
    }

    public void put(String uri, Bitmap bitmap) {
        cache.put(uri, bitmap);
    }

    public void clear() {
        cache.evictAll();
    }
}
