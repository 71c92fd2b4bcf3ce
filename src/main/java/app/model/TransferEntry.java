/*
 * Is itself a File with the wrapped file's path, so it can go wherever a File is expected; getSize
 * gives 0 for a missing file.
 */
package app.model;

import java.io.File;

/** One listed file: the File it wraps plus the row's checkbox state. */
public class TransferEntry extends File {
    public final File file;
    public boolean selected;

    public TransferEntry(File file, boolean selected) {
        super(file.getPath());
        this.file = file;
        this.selected = selected;
    }

    /** Shown through FileUtils.formatSize. */
    public long getSize() { return file.length(); }
}
