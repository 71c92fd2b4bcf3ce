/*
 * Zip entry type that either copies an existing commons-compress entry or starts from a bare name;
 * ZipReader wraps every entry it reads in one.
 */
package app.archive;

import java.security.cert.Certificate;
import java.util.jar.Attributes;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class JarZipEntry extends ZipArchiveEntry {
    private final Attributes attributes = null;
    private final Certificate[] certificates = null;

    public JarZipEntry(ZipArchiveEntry ze) throws ZipException { super(ze); }

    public JarZipEntry(String name) { super(name); }
}
