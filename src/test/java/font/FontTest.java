/*
 * Tests how FontFileCompat picks a face and how it loads a real TrueType file from a stream and
 * from resources.
 */
package font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;

import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FontFileCompat fonts = new FontFileCompat();

    /**
     * Builds a face that differs from the others only by weight and italic.
     */
    private static FontInfo font(int weight, boolean italic) {
        return new FontInfo(Uri.EMPTY, 0, weight, italic, 0);
    }

    @Test
    public void findBestFontPicksByWeightThenItalic() {
        FontInfo regularItalic = font(400, true);
        FontInfo bold = font(700, false);
        FontInfo boldItalic = font(700, true);
        FontInfo medium = font(500, false);
        FontInfo[] faces = {medium, boldItalic, bold, regularItalic};
        // NORMAL picks the 400 italic face over the 500 upright one, so nearness of weight counts
        // before italic.
        assertSame(regularItalic, fonts.findBestFont(faces, Typeface.NORMAL));
        // Between the two 700 faces, BOLD takes the upright one, and BOLD_ITALIC below takes the
        // italic one.
        assertSame(bold, fonts.findBestFont(faces, Typeface.BOLD));
        assertSame(boldItalic, fonts.findBestFont(faces, Typeface.BOLD_ITALIC));
        // Both faces are 100 away from 400; the test expects the 500 face, which is also listed
        // first.
        assertSame(medium, fonts.findBestFont(new FontInfo[]{medium, font(300, false)}, Typeface.NORMAL));
    }

    @Test
    public void createFromStreamAndResourcesLoadARealFontFile() throws IOException {
        // Reads a font from the host's file system, so the test needs that file installed there.
        byte[] font = Files.readAllBytes(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
        assertNotNull(fonts.createFromStream(app, new ByteArrayInputStream(font)));
        assertNull(fonts.createFromStream(app, new InputStream() {
            @Override public int read() throws IOException {
                throw new IOException("unreadable");
            }
        }));
        // Serves the font bytes for id 1 only; any other id goes to the real lookup, which yields
        // null below.
        Resources resources = new Resources(app.getAssets(), null, null) {
            @Override public InputStream openRawResource(int id) {
                return id == 1 ? new ByteArrayInputStream(font) : super.openRawResource(id);
            }
        };
        assertNotNull(fonts.createFromResources(app, resources, 1, "font", Typeface.NORMAL));
        assertNull(fonts.createFromResources(app, resources, 2, "font", Typeface.NORMAL));
        // No temporary file named with a leading .font is left in the cache directory after the
        // loads, whether they succeeded or failed.
        assertArrayEquals(new String[0], app.getCacheDir().list((dir, name) -> name.startsWith(".font")));
    }
}
