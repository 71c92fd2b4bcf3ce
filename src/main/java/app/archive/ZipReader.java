package app.archive;

import java.io.InputStream;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.q_2;
import org.apache.commons.compress.archivers.zip.r_2;

import archivers.ArchiveEntry;

/**
 * Zip input stream that hands out its entries as {@link JarZipEntry} objects.
 */
public class ZipReader extends r_2 {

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
    public JarZipEntry nextJarEntry() throws ZipException {
        // A null from k0 is passed back as is instead of being wrapped, so callers can loop until
        // null.
        q_2 zipEntry = k0();
        return zipEntry == null ? null : new JarZipEntry(zipEntry);
    }

    /**
     * Overriding W makes callers that use the generic entry method receive JarZipEntry objects as
     * well.
     */
    @Override public ArchiveEntry W() throws ZipException {
        return nextJarEntry();
    }

    /**
     * Delegates to the signature check of the base stream.
     *
     * @param signature the bytes to check
     * @param length length of the signature array
     */
    public static boolean isZipHeader(byte[] signature, int length) {
        return r_2.n0(signature, length);
    }
}
