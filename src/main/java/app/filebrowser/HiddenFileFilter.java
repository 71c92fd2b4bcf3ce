/*
 * Implements a FileFilter that keeps only the entries File.isHidden reports as not hidden; the
 * shared instance holds no state.
 */
package app.filebrowser;

import java.io.File;
import java.io.FileFilter;

public class HiddenFileFilter implements FileFilter {
    public static final HiddenFileFilter instance = new HiddenFileFilter();
    @Override
    public boolean accept(File pathname) {
        return !pathname.isHidden();
    }
}
