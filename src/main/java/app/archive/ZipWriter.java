package app.archive;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.zip.q_2;
import org.apache.commons.compress.archivers.zip.s_2;

import archivers.ArchiveEntry;
import zipextra.MarkerField;

public class ZipWriter extends s_2 {

    /**
     * Set after the first entry, so the marker field is added once per writer, not once per entry.
     */
    private boolean headerWritten;

    public ZipWriter(OutputStream destination) {
        super(destination);
    }

    public ZipWriter(OutputStream destination, String encoding) {
        // The one-argument super constructor is used, and the encoding is then handed to v0.
        super(destination);
        v0(encoding);
    }

    /**
     * Adds the marker extra field to the first entry written to the archive.
     */
    @Override
    public void X(ArchiveEntry entry) throws IOException {
        if (!headerWritten) {
            ((q_2)entry).a(MarkerField.getInstance());
            headerWritten = true;
        }
        super.X(entry);
    }
}
