/*
 * Wraps an installed application's ApplicationInfo with the AppStateStore value it was loaded
 * under and a mutable selection flag, giving entries value equality and hashing by package name,
 * plus helpers for the display label and the system flag.
 */
package app.filelist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppEntry {

    public final ApplicationInfo info;
    private final AppStateStore source;
    /**
     * Selection is part of equals and hashCode, so toggling it changes the entry's hash while it
     * sits in a hash-based collection.
     */
    public boolean selected = false;

    public AppEntry(ApplicationInfo info, AppStateStore source ) {
        this.info = info ;
        this.source = source;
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
        AppEntry other = (AppEntry) obj;
        // Two entries are equal only when selection, package name and source all match; the enum
        // source is compared by identity.
        if (selected != other.selected) {
            return false;
        }
        if (info == null) {
            if (other.info != null) {
                return false;
            }
        } else if (!info.packageName.equals(other.info.packageName)) {
            return false;
        }
        if (source != other.source) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (selected ? 1231 : 1237);
        result = prime * result + 1231;
        result = prime * result + ((info == null) ? 0 : info.packageName.hashCode());
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        return result;
    }

    public String getLabel(PackageManager pm) {
        return info.loadLabel(pm).toString();
    }

    /**
     * Tests the FLAG_SYSTEM bit of the argument, not of this entry's own info.
     */
    public boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


}
