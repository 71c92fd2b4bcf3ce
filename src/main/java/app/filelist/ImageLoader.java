/*
 * Loads application icons off the UI thread, keyed by package name. display serves a cached bitmap
 * at once or enqueues a request. A single daemon worker, started by start, takes requests from a
 * LinkedList that also serves as its wait monitor, draws the icon through the PackageManager,
 * stores it in the LruCache and posts it to the ImageView only if the view's tag still equals the
 * package name. Callers set that tag before display, and requests are served only after start.
 */
package app.filelist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;

public class ImageLoader {
    /**
     * display needs a non-null cache; the worker only skips caching when it is null.
     */
    private final LruCache<String, Bitmap> cache;
    private final PackageManager packageManager;
    /**
     * Pending requests; the list is also the monitor for enqueue's notifyAll and the worker's
     * wait.
     */
    private final LinkedList<LoadRequest> queue = new LinkedList<LoadRequest>();
    private final WorkerThread worker = new WorkerThread();

    public ImageLoader(LruCache<String, Bitmap> cache,PackageManager packageManager) {
        worker.setPriority(Thread.MAX_PRIORITY);
        this.cache = cache;
        this.packageManager=packageManager;
    }

    class WorkerThread extends Thread {
        @Override
        public void run() {
            try {
                // The worker sleeps while the queue is empty and wakes on enqueue's notifyAll. The
                // check is made under the lock, so a request added just before the wait is not missed.
                while (true) {
                    synchronized (queue) {
                        if (queue.size() == 0) {
                            queue.wait();
                        }
                    }

                    // After waking, one request is polled per pass; an interrupt ends the loop
                    // either through the flag check below or as an InterruptedException from wait.
                    if (queue.size() != 0) {
                        LoadRequest data;
                        synchronized (queue) {
                            data = queue.poll();
                        }
                        // The icon is drawn outside the lock, so enqueue is not blocked meanwhile.
                        Bitmap bmp = loadAppIcon(data.app);
                        if (bmp != null) {
                            if (cache != null) {
                                cache.put(data.app.info.packageName, bmp);
                            }
                            // The view may have been reused for another app since queuing; on a
                            // tag mismatch nothing is shown, but the bitmap stays cached.
                            Object tag = data.view.getTag();
                            // check if the tag is still the same
                            if (tag != null && tag.equals(data.app.info.packageName)) {
                                BitmapDisplayTask displayTask = new BitmapDisplayTask(bmp, data.view);
                                // The context must be an Activity, since the bitmap is posted to
                                // its UI thread.
                                Activity activity = (Activity) data.context;
                                activity.runOnUiThread(displayTask);
                            }
                        }
                    }
                    if (Thread.interrupted()) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    // a request ( to place in a queue) containing its data
    private class LoadRequest {
        /**
         * Requests are equal when they share this loader, an equal AppEntry and the same position;
         * view and context are ignored, so enqueue drops a repeat for the same app and position
         * from another view.
         */
        final AppEntry app;
        final ImageView view;
        final int position;
        final Context context;

        LoadRequest(AppEntry app, ImageView view, int position, Context context) {
            this.app = app;
            this.view = view;
            this.position = position;
            this.context = context;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            LoadRequest other = (LoadRequest) obj;
            if (!getOwner().equals(other.getOwner())) {
                return false;
            }
            if (app == null) {
                if (other.app != null) {
                    return false;
                }
            } else if (!app.equals(other.app)) {
                return false;
            }
            if (position != other.position) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOwner().hashCode();
            result = prime * result + ((app == null) ? 0 : app.hashCode());
            result = prime * result + position;
            return result;
        }

        private ImageLoader getOwner() {
            return ImageLoader.this;
        }
    }

    // display bitmap task
    class BitmapDisplayTask implements Runnable {
        final Bitmap bitmap;
        final ImageView imageView;

        BitmapDisplayTask(Bitmap bitmap, ImageView imageView) {
            this.bitmap = bitmap;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public void display(AppEntry app, ImageView view, int position, Context context) {
        // A cached bitmap that has been recycled is treated as missing and loaded again.
        Bitmap bitmap = cache.get(app.info.packageName);
        if (bitmap != null && !bitmap.isRecycled()) {
            view.setImageBitmap(bitmap);
        } else {
            enqueue(app, view, position, context);
        }
    }

    private void enqueue(AppEntry app, ImageView view, int position, Context context) {
        // queue can not contains duplicated request
        LoadRequest req = new LoadRequest(app, view, position, context);
        synchronized (queue) {
            if (!queue.contains(req)) {
                queue.add(req);
                // Wakes the worker if it is waiting on an empty queue.
                queue.notifyAll();
            }
        }
    }

    public void start() {
        // Only a thread still in state NEW can start, so later calls do nothing; as a daemon it
        // does not keep the process alive.
        if (worker.getState() == Thread.State.NEW) {
            worker.setDaemon(true);
            worker.start();
        }
    }

    private Bitmap loadAppIcon(AppEntry app) {
        Bitmap bm = null;
        try {
            // An unknown package throws NameNotFoundException, caught below, so null is returned.
            PackageInfo info=packageManager. getPackageInfo(app.info.packageName,  PackageManager.GET_ACTIVITIES);
            if (info != null) {
                Drawable dr = info.applicationInfo.loadIcon (packageManager);
                // A BitmapDrawable's own bitmap is reused; other drawables are drawn at intrinsic
                // size into a new ARGB_8888 bitmap, and a size of -1 makes createBitmap throw,
                // giving null.
                if(dr instanceof  BitmapDrawable){
                    bm=  ((BitmapDrawable) dr ).getBitmap();
                }else{
                    bm=  Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    // Create a canvas that will let us draw into our bitmap.
                    Canvas canvas = new Canvas(bm);
                    // Specify bounds we want our drawable to draw itself into.
                    dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    // Ask our drawable to draw itself into the canvas/bitmap.
                    dr.draw(canvas);}
            }
        } catch (Throwable e) {
            // Catching Throwable turns any failure, out-of-memory included, into a null result
            // that the worker skips.
            e.printStackTrace();
        }
        return bm;
    }


}
