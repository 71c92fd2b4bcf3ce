package app.archive;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.zip.JarMarker;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZipWriter extends ZipArchiveOutputStream {

    /**
     * Set after the first entry, so the marker field is added once per writer, not once per entry.
     */
    private boolean headerWritten;

    public ZipWriter(OutputStream destination) {
        super(destination);
    }

    public ZipWriter(OutputStream destination, String encoding) {
        // The one-argument super constructor is used, and the encoding is then handed to setEncoding.
        super(destination);
        setEncoding(encoding);
    }

    /**
     * Adds the marker extra field to the first entry written to the archive.
     */
    @Override
    public void putArchiveEntry(ZipArchiveEntry entry) throws IOException {
        if (!headerWritten) {
            entry.addAsFirstExtraField(JarMarker.getInstance());
            headerWritten = true;
        }
        super.putArchiveEntry(entry);
    }
}
