/*
 * Round-trips two entries through ZipWriter and ZipReader in memory. It checks that only the first
 * entry carries a JarMarker extra field, that both reading calls return entries in order, and that
 * isZipHeader tells the written bytes apart from short or foreign input.
 */
package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.compress.archivers.zip.JarMarker;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.junit.Test;

public class ArchiveTest {

    @Test
    public void zipWriterMarksTheFirstEntryAndZipReaderReadsJarEntries() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipWriter writer = new ZipWriter(out)) {
            for (String name : new String[]{"a.txt", "b/c.txt"}) {
                writer.putArchiveEntry(new ZipArchiveEntry(name));
                writer.write(name.getBytes(StandardCharsets.UTF_8));
                writer.closeArchiveEntry();
            }
        }
        // Taken only after the try block has closed the writer, so whatever it writes on close is
        // part of the bytes read back.
        byte[] jar = out.toByteArray();
        try (ZipReader reader = new ZipReader(new ByteArrayInputStream(jar))) {
            JarZipEntry first = reader.getNextEntry();
            assertEquals("a.txt", first.getName());
            assertTrue(first.getExtraFields()[0] instanceof JarMarker);
            assertEquals("a.txt", new String(reader.readAllBytes(), StandardCharsets.UTF_8));
            JarZipEntry second = reader.nextJarEntry();
            assertEquals("b/c.txt", second.getName());
            assertNull(second.getExtraField(JarMarker.getInstance().getHeaderId()));
            // Past the second entry, the reader reports the end with null.
            assertNull(reader.getNextEntry());
        }
        assertTrue(ZipReader.isZipHeader(jar, jar.length));
        // Three bytes are too few for isZipHeader to accept, even though they start a valid
        // archive.
        assertFalse(ZipReader.isZipHeader(Arrays.copyOf(jar, 3), 3));
        assertFalse(ZipReader.isZipHeader(new byte[]{'7', 'z', (byte) 0xbc, (byte) 0xaf, 0x27, 0x1c}, 6));
    }
}
