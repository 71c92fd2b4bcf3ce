/*
 * Streams bytes from an input to an output through a fixed buffer, optionally closing both
 * streams, and collects a whole stream into a byte array by copying it into memory.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.annotation.Nullable;

@Deprecated
public final class IoUtils {
    @Deprecated
    public static long copy(InputStream input, OutputStream output) throws IOException {
        return copy(input, output, false, 1024);
    }

    @Deprecated
    public static long copy(InputStream input, OutputStream output, boolean closeStreams,
                            int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long count = 0;
        int n = 0;
        try {
            // Each read may return fewer bytes than the buffer holds, so only the n bytes read are
            // written and counted; the loop ends when read returns -1.
            while (-1 != (n = input.read(buffer, 0, bufferSize))) {
                count += n;
                output.write(buffer, 0, n);
            }
        } finally {
            // Runs in finally so both streams are closed even when a read or write throws; close
            // errors are swallowed so they cannot hide the original exception.
            if (closeStreams) {
                closeQuietly(input);
                closeQuietly(output);
            }
        }
        return count;
    }

    @Deprecated
    public static byte[] readBytes(InputStream input, boolean closeStreams) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The whole stream is held in memory, so the returned array is as large as everything
        // read.
        copy(input, output, closeStreams, 1024);
        return output.toByteArray();
    }

    /**
     * Closes 'closeable', ignoring any checked exceptions. Does nothing if 'closeable' is null.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
