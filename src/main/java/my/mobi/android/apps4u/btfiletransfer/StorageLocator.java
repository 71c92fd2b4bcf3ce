/*
 * Builds a list of browsable storage roots as FileItem entries the first time it is asked for. The
 * list holds emulated internal storage, a removable card found under /storage on API 24 and later,
 * and the system root, in that order. getStorageList fills the list through addStorageLocations
 * and afterwards returns the same list object without scanning again. getExternalStoragePath
 * returns the primary external storage path ending in a slash.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import app.filebrowser.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageLocator {
    /**
     * Callers receive this list object itself, not a copy.
     */
    private final ArrayList<FileItem> volumes = new ArrayList<>();

    StorageLocator()
    {
        super();
    }

    /**
     * Returns the first entry under /storage that the platform reports as removable, or null;
     * exceptions here, such as a null listing, are caught by the caller. An entry that is no
     * storage volume, such as the emulated parent, makes the check throw and is passed over.
     */
    private File findExternalSdCard()
    {
        final File mntFolder = new File("/storage");
        if (mntFolder.exists())
        {
            for (final File file : mntFolder.listFiles())
            {
                if(file.exists())
                {
                    try {
                        if(Environment.isExternalStorageRemovable(file))
                            return file;
                    } catch (IllegalArgumentException e) {
                        // not a storage volume; the next entry is checked
                    }
                }
            }
        }

        return null;
    }

    private void addStorageLocations(final Context ctx)
    {
        File spath;

        spath = Environment.getExternalStorageDirectory();
        // Internal storage is listed only when the primary external directory is emulated.
        if (spath != null && Environment.isExternalStorageEmulated(spath)) {
            FileItem fileItem = new FileItem(1, "Internal Memory", spath.getAbsolutePath());
            this.volumes.add(fileItem);
        }
        // The card lookup needs API 24 for StorageManager.getStorageVolume(File). Any exception in
        // this block skips only the card entry; the root entry below is still added.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                if(null != (spath = findExternalSdCard()))
                {
                    String uuid = null;
                    String label = "External Memory";

                    // A failure inside this inner block keeps the default label and a null uuid,
                    // but the card is still added.
                    try {
                        StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
                        StorageVolume sv = sm.getStorageVolume(new File(spath.getPath()));

                        if (sv != null) {
                            label = sv.getDescription(ctx);

                            // A null or empty description falls back to the default label.
                            if( label == null || label.isEmpty() )
                                label = "External Memory";

                            uuid = sv.getUuid();
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    FileItem fileItem = new FileItem(2, label, spath.getAbsolutePath());
                    // The card entry is marked hidden, and its volume uuid, which may be null, is
                    // stored through setLabel.
                    fileItem.setHidden(true);
                    fileItem.setLabel(uuid);
                    this.volumes.add(fileItem);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // The root entry is appended in every case, so after the first scan the list is never
        // empty.
        FileItem fileItem = new FileItem(3, "Root", Environment.getRootDirectory().getAbsolutePath());
        this.volumes.add(fileItem);

    }
    
    public String getExternalStoragePath()
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Adds a trailing slash when it is missing, so "/storage/emulated/0" becomes
        // "/storage/emulated/0/".
        if (!path.endsWith("/")) {
            return path.concat("/");
        }
        return path;
    }
    
    public List<FileItem> getStorageList(Context ctx) {
        // Only an empty list triggers a scan, so the context is used on the first call only. A
        // card inserted or removed later does not change the cached list.
        if (this.volumes != null && this.volumes.size() == 0) {
            addStorageLocations(ctx);
        }
        return this.volumes;
    }  
}
