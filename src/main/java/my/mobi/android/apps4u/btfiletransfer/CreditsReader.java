/*
 * Loads the bundled CREDITS asset as text, appending a newline after each line read. Any I/O
 * failure while opening or reading gives an empty result instead of an exception. The reader is
 * closed in every case through closeQuietly, whether reading succeeded or not.
 */
package my.mobi.android.apps4u.btfiletransfer;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class CreditsReader {

    protected static CharSequence readCredits(final Activity activity) {

        final StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("CREDITS")));

            // do reading, usually loop until end of file reading
            String line;
            while ((line = reader.readLine()) != null)
            {
                stringBuilder.append(line)
                        .append('\n');
            }
        } catch (final IOException e)
        {
            // return we didnt find credits
            return "";

        } finally
        {
            closeQuietly(reader);
        }

        // The builder itself is returned as the CharSequence, so no separate String is made.
        return stringBuilder;
    }

    /**
     * Accepts null, which covers an open that failed before the reader was assigned, and discards
     * any close error so it cannot replace the method's result.
     */
    private static void closeQuietly(final Closeable closeable) {

        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
        } catch (final IOException ioe)
        {
            // swallow exception as per quiet contract
        }
    }

}
