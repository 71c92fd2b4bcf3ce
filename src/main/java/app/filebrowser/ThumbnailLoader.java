/*
 * Loads file thumbnails on one background thread and caches them by absolute path. load serves a
 * cached, unrecycled bitmap at once and otherwise queues a request. Once startWorker has run, the
 * worker waits on the shared queue and takes requests first in first out. It builds each bitmap
 * from a video frame, an APK's icon or a downsampled image, stores it in the LruCache and posts it
 * to the ImageView on the UI thread. A result is shown only while the view's tag still equals the
 * file's absolute path, so callers must tag each view with that path before calling load.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

public class ThumbnailLoader {
    /**
     * Shared between load callers and the worker; adds and polls hold its monitor, and enqueue's
     * notifyAll wakes the worker when it is waiting on an empty queue.
     */
    private final LinkedList<ThumbnailLoader.LoadRequest> queue = new LinkedList();
    private final LruCache<String, Bitmap> cache;
    /**
     * Created along with the loader but not started until startWorker is called.
     */
    private final ThumbnailLoader.WorkerThread worker = new ThumbnailLoader.WorkerThread();

    public ThumbnailLoader(int priority, LruCache<String, Bitmap> lruCache) {
        // A null cache is rejected here, at construction, instead of surfacing later when the
        // worker stores its first bitmap.
        if (lruCache == null) {
            throw new NullPointerException("lruCache is null");
        } else {
            // Thread.setPriority throws IllegalArgumentException for values outside MIN_PRIORITY
            // to MAX_PRIORITY, that is 1 to 10.
            this.worker.setPriority(priority);
            this.cache = lruCache;
        }
    }

    private Bitmap decodeSampled(File file, int requiredSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions, so no pixel memory is allocated before
            // the sample size is known.
            options.inJustDecodeBounds = true;

            FileInputStream stream = new FileInputStream(file);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            int width = options.outWidth;
            int height = options.outHeight;
            // Worked example: a 4000x3000 image with requiredSize 500 halves to 2000x1500 (sample
            // 2), then to 1000x750 (sample 4), then stops because 750/2 is below 500, so it
            // decodes at sample size 4, about 1000x750.
            int sampleSize = 1;

            // halve while both sides stay at or above the requested size
            while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
                width /= 2;
                height /= 2;
                sampleSize *= 2;
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            // The file is opened again because the bounds pass has already read and closed the
            // first stream.
            stream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
            stream.close();
            return bitmap;
        } catch (IOException e) {
            // A missing or unreadable file gives null, which the worker treats as no thumbnail.
            return null;
        }
    }

    /**
     * Chooses the source by flag, checking video first, so a request marked both video and APK is
     * treated as video; size is used only for plain images.
     */
    private Bitmap loadThumbnail(File file, boolean isVideo, int size, boolean isApk, Context context) {
        Bitmap thumbnail;
        if (isVideo) {
            thumbnail = loadVideoThumbnail(file);
        } else if (isApk) {
            try {
                String absolutePath = file.getAbsolutePath();
                PackageInfo packageArchiveInfo = context.getPackageManager()
                        .getPackageArchiveInfo(absolutePath, PackageManager.GET_ACTIVITIES);
                if (packageArchiveInfo != null) {
                    ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                    // loadIcon resolves resources through these paths, so pointing them at the
                    // archive lets it read the icon from an APK file that is not installed.
                    applicationInfo.sourceDir = absolutePath;
                    applicationInfo.publicSourceDir = absolutePath;
                    Drawable loadIcon = applicationInfo.loadIcon(context.getPackageManager());
                    if (loadIcon instanceof BitmapDrawable) {
                        thumbnail = ((BitmapDrawable) loadIcon).getBitmap();
                    } else {
                        // Drawables that are not bitmaps are drawn onto a new ARGB_8888 bitmap at
                        // their intrinsic size; a drawable with no intrinsic size makes
                        // createBitmap throw, and the catch below turns that into null.
                        Bitmap createBitmap = Bitmap.createBitmap(loadIcon.getIntrinsicWidth(), loadIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(createBitmap);
                        loadIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        loadIcon.draw(canvas);
                        thumbnail = createBitmap;
                    }
                } else {
                    thumbnail = null;
                }
            } catch (Throwable th) {
                th.printStackTrace();
                thumbnail = null;
            }
        } else {
            thumbnail = decodeSampled(file, size);
        }
        return thumbnail;
    }

    private Bitmap loadVideoThumbnail(File videoFile) {
        Bitmap bitmap = null;
        try {
            // MICRO_KIND requests the small thumbnail; a file with no decodable frame gives null.
            bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
                    MediaStore.Video.Thumbnails.MICRO_KIND);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return bitmap;
    }

    private void enqueue(File file, boolean isVideo, ImageView imageView, int size, boolean isApk, Context context) {
        ThumbnailLoader.LoadRequest loadRequest = new ThumbnailLoader.LoadRequest(file, isVideo, imageView, size, isApk, context);
        synchronized (this.queue) {
            // Equality ignores the view and context. A second request for the same file, size and
            // flags, made while the first is still queued, adds nothing, and the worker only
            // updates the first request's view; a later load call will find the bitmap in the
            // cache.
            if (!this.queue.contains(loadRequest)) {
                this.queue.add(loadRequest);
                this.queue.notifyAll();
            }
        }
    }

    public void load(File thumbnailFile, boolean isVideo, ImageView imageView, int size, boolean isApk, Context context) {
        // The key is the absolute path alone, so one file requested at different sizes shares a
        // single cached bitmap.
        Bitmap cached = this.cache.get(thumbnailFile.getAbsolutePath());
        // A recycled bitmap can no longer be drawn, so it counts as a miss and is loaded again.
        if (cached == null || cached.isRecycled()) {
            this.enqueue(thumbnailFile, isVideo, imageView, size, isApk, context);
        } else {
            imageView.setImageBitmap(cached);
        }
    }

    public void startWorker() {
        // Only a thread in NEW state can be started, so later calls do nothing and an ended worker
        // is not restarted; as a daemon, the worker does not keep the process alive.
        if (this.worker.getState() == Thread.State.NEW) {
            this.worker.setDaemon(true);
            this.worker.start();
        }
    }

    private class LoadRequest {
        private final int size;
        private final ImageView view;
        private final boolean apk;
        private final boolean video;
        private final File file;
        private final Context context;

        LoadRequest(File file, boolean video, ImageView view, int size, boolean apk, Context context) {
            this.file = file;
            this.video = video;
            this.view = view;
            this.size = size;
            this.apk = apk;
            this.context = context;
        }

        /**
         * Two requests match when they belong to the same loader and have equal file, size, apk
         * and video values; view and context are left out.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null) {
                return false;
            } else if (this.getClass() != o.getClass()) {
                return false;
            } else {
                ThumbnailLoader.LoadRequest other = (ThumbnailLoader.LoadRequest) o;
                if (!this.getOwner().equals(other.getOwner())) {
                    return false;
                } else {
                    if (this.file == null) {
                        if (other.file != null) {
                            return false;
                        }
                    } else if (!this.file.equals(other.file)) {
                        return false;
                    }

                    if (this.size != other.size) {
                        return false;
                    } else if (this.apk != other.apk) {
                        return false;
                    } else {
                        return this.video == other.video;
                    }
                }
            }
        }

        /**
         * Built from the same fields as equals, using 1231 and 1237 for true and false as
         * Boolean.hashCode does, so equal requests hash alike.
         */
        public int hashCode() {
            int result = 1;
            result = 31 * result + this.getOwner().hashCode();
            result = 31 * result + (this.file == null ? 0 : this.file.hashCode());
            result = 31 * result + this.size;
            result = 31 * result + (this.apk ? 1231 : 1237);
            result = 31 * result + (this.video ? 1231 : 1237);
            return result;
        }

        private ThumbnailLoader getOwner() {
            return ThumbnailLoader.this;
        }
    }

    class WorkerThread extends Thread {
        public void run() {
            try {
                while (true) {
                    // The emptiness check and the wait sit under the queue's monitor, as
                    // Object.wait requires.
                    synchronized (ThumbnailLoader.this.queue) {
                        if (ThumbnailLoader.this.queue.size() == 0) {
                            ThumbnailLoader.this.queue.wait();
                        }
                    }

                    // Checked again after waking, so the loop goes round once more when nothing
                    // was queued.
                    if (ThumbnailLoader.this.queue.size() != 0) {
                        ThumbnailLoader.LoadRequest request;
                        synchronized (ThumbnailLoader.this.queue) {
                            // poll removes the oldest request, which keeps processing first in
                            // first out.
                            request = (ThumbnailLoader.LoadRequest) ThumbnailLoader.this.queue.poll();
                        }

                        Bitmap bitmap = ThumbnailLoader.this.loadThumbnail(request.file, request.video, request.size, request.apk, request.context);
                        String key = request.file.getAbsolutePath();
                        // A null bitmap is neither cached nor shown, so the view keeps whatever
                        // image it already had.
                        if (bitmap != null && ThumbnailLoader.this.cache != null) {
                            ThumbnailLoader.this.cache.put(key, bitmap);

                            Object tag = request.view.getTag();
                            // If the ImageView has since been bound to another file, its tag holds
                            // a different path; in that case the bitmap is cached but not shown,
                            // so a reused list row never gets the wrong image.
                            if (tag != null && tag.equals(key)) {
                                BitmapDisplayer display = new BitmapDisplayer(bitmap, request.view);
                                // The request's context must be an Activity for this cast to
                                // succeed, since runOnUiThread is how the display reaches the UI
                                // thread.
                                Activity activity = (Activity) request.context;
                                activity.runOnUiThread(display);
                            }
                        }
                    }

                    // Thread.interrupted clears the flag as it checks it. An interrupt that
                    // arrives during wait comes instead as the InterruptedException below, and
                    // either path ends the worker.
                    if (Thread.interrupted()) {
                        return;
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    class BitmapDisplayer implements Runnable {
        final Bitmap bitmap;
        final ImageView view;

        BitmapDisplayer(Bitmap b, ImageView v) {
            this.bitmap = b;
            this.view = v;
        }

        /**
         * Runs on the UI thread through runOnUiThread; the worker posts only non-null bitmaps, and
         * the null check guards any other caller.
         */
        public void run() {
            if (this.bitmap != null) {
                this.view.setImageBitmap(this.bitmap);
            }

        }
    }
}
