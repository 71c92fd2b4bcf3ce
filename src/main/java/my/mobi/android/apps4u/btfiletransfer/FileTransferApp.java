/*
 * Abstract Application that owns shared image state and a few app-wide values. The image state is
 * a bitmap LRU cache bounded in bytes and used by both the thumbnail loader and the app icon
 * loader; the other values are a StorageLocator and an integer mode. onCreate creates the loaders
 * and the locator, so their getters return null before it runs. Each loader getter starts its
 * loader before returning it.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import app.filebrowser.ThumbnailLoader;
import app.filelist.ImageLoader;

public abstract class FileTransferApp extends Application {

	private int mode = 0;

	private ThumbnailLoader thumbnailLoader;
	private ImageLoader appIconLoader;
	private StorageLocator storage;

	public ImageLoader getAppIconLoader() {
		appIconLoader.start();
		return appIconLoader;
	}

	private final long maxMemory = Runtime.getRuntime().maxMemory();

	/**
	 * One eleventh of the maximum heap. With a 256 MiB limit, the cache holds about 23.3 MiB of
	 * bitmaps.
	 */
	private final int cacheSize = (int) (maxMemory / 11);

	private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(
			cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// The cache size will be measured in bytes rather than number
			// of items.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}

		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);
		}

	};

	public ThumbnailLoader getThumbnailLoader() {

		thumbnailLoader.startWorker();
		return thumbnailLoader;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		storage = new StorageLocator();
		thumbnailLoader = new ThumbnailLoader(5, bitmapCache);
		this.appIconLoader = new ImageLoader(bitmapCache, getPackageManager());
	}

	public int getMode() {
		return mode;
	}

	public StorageLocator getStorage() {
		return storage;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
