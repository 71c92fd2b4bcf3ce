package app.archive;

import java.security.cert.Certificate;
import java.util.jar.Attributes;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.q_2;

/**
 * Entry type handed out by ZipReader; both fields are final and stay null for every instance.
 */
public class JarZipEntry extends q_2 {
    private final Attributes attributes = null;
    private final Certificate[] certificates = null;

    public JarZipEntry(q_2 ze) throws ZipException { super(ze); }

    public JarZipEntry(String name) { super(name); }
}
