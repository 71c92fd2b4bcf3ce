package app.archive;

import java.io.InputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * Zip input stream that hands out its entries as {@link JarZipEntry} objects.
 */
public class ZipReader extends ZipArchiveInputStream {

    public ZipReader(InputStream in) {
        super(in);
    }

    public ZipReader(InputStream in, String charsetName) {
        super(in, charsetName);
    }

    /**
     * Returns the next entry wrapped in a {@link JarZipEntry},
     * or null when there is no further entry.
     */
    public JarZipEntry nextJarEntry() throws IOException {
        // A null from getNextZipEntry is passed back as is instead of being wrapped, so callers can
        // loop until null.
        ZipArchiveEntry zipEntry = getNextZipEntry();
        return zipEntry == null ? null : new JarZipEntry(zipEntry);
    }

    /**
     * Overriding getNextEntry makes callers that use the generic entry method receive JarZipEntry
     * objects as well.
     */
    @Override public JarZipEntry getNextEntry() throws IOException {
        return nextJarEntry();
    }

    /**
     * Delegates to the signature check of the base stream.
     *
     * @param signature the bytes to check
     * @param length length of the signature array
     */
    public static boolean isZipHeader(byte[] signature, int length) {
        return ZipArchiveInputStream.matches(signature, length);
    }
}
