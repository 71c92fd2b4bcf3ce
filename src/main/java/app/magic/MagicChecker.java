/*
 * Tests whether the start of a byte buffer matches the 7z signature in magic, comparing each
 * signature byte in order and stopping at the first mismatch.
 */
package app.magic;

import java.io.Closeable;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

public class MagicChecker implements Closeable {

    // 7z archive signature
    static final byte[] magic = new byte[] { '7', 'z', (byte) 0xbc, (byte) 0xaf, '\'', (byte) 0x1c };

    private static final CharsetEncoder utf16Encoder = StandardCharsets.UTF_16LE.newEncoder();

    public static boolean startsWithMagic(byte[] buffer, int bufferSize) {
        // A buffer too short for the signature, such as bufferSize 4 against its 6 bytes, returns
        // false before any indexing.
        if (bufferSize < magic.length) {
            return false;
        }
        int i;

        for (i = 0; i < magic.length; i++) {
            if (buffer[i] != magic[i])
                return false;
        }

        return true;
    }

    @Override
    public void close() {
    }

}
