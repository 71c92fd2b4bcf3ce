/*
 * Builds and unpacks zip, tar and jar archives with Apache Commons Compress through one shared
 * ArchiveStreamFactory. To write, createArchiveOutputStream opens a stream for the chosen type.
 * addDirectory then walks a folder tree, calling addToArchive, which turns each file or folder
 * into an entry from createArchiveEntry and writes file bodies through addFileEntry.
 * extractArchive detects the format from the file's contents, and isInsideDirectory checks that
 * each entry lands under the target folder.
 */
package zipfiles;

import app.archive.JarZipEntry;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import util.IoUtils;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class ArchiveManager {

    /**
     * Single shared instance; the private constructor gives it the factory that all methods use.
     */
    public static final ArchiveManager INSTANCE = new ArchiveManager();
    private final ArchiveStreamFactory factory;

    private ArchiveManager() {
        factory=new ArchiveStreamFactory();
    }

    /**
     * With addDirEntry the entry is written with no body, which is how folder entries are stored;
     * otherwise the file's bytes follow the entry.
     */
    public void addToArchive(ArchiveOutputStream out, File filetoAdd, String filename, ArchiveType type, boolean addDirEntry) throws IOException {

        ArchiveEntry entry = createArchiveEntry(type, filetoAdd, filename);
        if (entry != null) {
            if (addDirEntry) {
                out.putArchiveEntry(entry);
                out.closeArchiveEntry();
            } else {
                addFileEntry(out, entry, filetoAdd);
            }
        }
    }

    public void addDirectory(ArchiveOutputStream out, File directory, String baseName, ArchiveType type) throws IOException {

        // Entry names always use "/" whatever the platform separator. Example: baseName "docs" and
        // subfolder "img" give a folder entry "docs/img/", and the walk recurses with "docs/img",
        // so a file a.txt inside becomes "docs/img/a.txt".
        for (File f : directory.listFiles()) {
            if (f.isDirectory() && f.getName().length() > 0) {
                String dirName = baseName + "/" + f.getName();
                addToArchive(out, f, dirName + "/", type, true);
                // now recurse
                addDirectory(out, f, dirName, type);

            } else if (f.isFile()) {
                // A path that is neither a folder nor a regular file is left out.
                addToArchive(out, f, (baseName + "/" + f.getName()), type, false);
            }
        }

    }

    /**
     * Entries whose resolved path falls outside outputDirectory are skipped. An existing file is
     * replaced only when overwrite is true. An I/O error or a corrupt archive is thrown to the
     * caller once the streams are closed; the entries extracted before it stay.
     */
    public void extractArchive(String outputDirectory, File archive, boolean overwrite) throws IOException, ArchiveException {
        // The factory detects the format by peeking at the stream's first bytes and needs
        // mark/reset for that, which the BufferedInputStream supplies.
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(archive));
             ArchiveInputStream archiveInputStream = factory.createArchiveInputStream( inputStream)) {

            File baseDir = new File(outputDirectory, "");
            ArchiveEntry entry;
            while ((entry = archiveInputStream.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    String path = outputDirectory + "/" + entry.getName();
                    File dir = new File(path);
                    // A folder entry such as "../x" that resolves outside the target is dropped,
                    // and the loop moves to the next entry.
                    if (!isInsideDirectory(baseDir, dir)) {
                        continue;
                    }
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {
                    // Extract file
                    File outputFile = new File(outputDirectory, entry.getName());
                    if (!isInsideDirectory(baseDir, outputFile)) {
                        continue;
                    }
                    // An archive need not hold an entry for each folder above a file.
                    outputFile.getParentFile().mkdirs();

                    // An existing file with overwrite false is left as it is; getNextEntry then
                    // moves past the unread entry data.
                    if (outputFile.exists()) {
                        if (outputFile.exists() && overwrite) {
                            try (OutputStream outputStream = new FileOutputStream(new File(outputDirectory, entry.getName()))) {
                                IoUtils.copy(archiveInputStream, outputStream);
                            }
                        }
                    } else {
                        try (OutputStream outputStream = new FileOutputStream(new File(outputDirectory, entry.getName()))) {
                            IoUtils.copy(archiveInputStream, outputStream);
                        }
                    }
                }

            }
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. The trailing
     * separator stops a sibling folder from passing: base "/out" accepts "/out/a" but not
     * "/outside/a".
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Tar and jar entries get their size from the file length before any data is written; the tar
     * header stores the size. Zip entries are left for the output stream to size.
     */
    public ArchiveEntry createArchiveEntry(ArchiveType type, File file, String entryName) {

        ArchiveEntry entry = null;
        switch (type) {
            case zip:
                entry = new ZipArchiveEntry(entryName);
                break;
            case tar:
                entry = new TarArchiveEntry(entryName);
                ((TarArchiveEntry) entry).setSize(file.length());
                break;
            case jar:
                entry = new JarZipEntry(entryName);
                ((JarZipEntry) entry).setSize(file.length());
                break;

        }
        return entry;
    }

    /**
     * Each type maps to the factory's format name of the same spelling.
     */
    public ArchiveOutputStream createArchiveOutputStream(ArchiveType type, OutputStream dest) throws ArchiveException {

        ArchiveOutputStream outputStream = null;
        switch (type) {
            case zip:
                outputStream = factory.createArchiveOutputStream("zip", dest);
                break;
            case tar:
                outputStream = factory.createArchiveOutputStream("tar", dest);
                break;
            case jar:
                outputStream = factory.createArchiveOutputStream("jar", dest);
                break;

        }
        return outputStream;
    }

    public void addFileEntry(ArchiveOutputStream out, ArchiveEntry entry, File file) throws IOException {
        // The entry is closed only after the copy succeeds. The input file is closed in finally
        // whether or not the copy fails.
        out.putArchiveEntry(entry);
        InputStream input = new FileInputStream(file);
        try {
            IoUtils.copy(input, out);
            out.closeArchiveEntry();
        } finally {
            input.close();
        }
    }
}
