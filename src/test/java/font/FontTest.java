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

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontTest {

    private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    private final Application app = RuntimeEnvironment.getApplication();
    private final FontFileCompat fonts = new FontFileCompat();

    private static FontInfo font(int weight, boolean italic) {
        return new FontInfo(Uri.EMPTY, 0, weight, italic, 0);
    }

    private void assertNoTempFileLeft() {
        assertArrayEquals(new String[0], app.getCacheDir().list((dir, name) -> name.startsWith(".font")));
    }

    @Test
    public void findBestFontPicksByWeightThenItalic() {
        FontInfo regularItalic = font(400, true);
        FontInfo bold = font(700, false);
        FontInfo boldItalic = font(700, true);
        FontInfo medium = font(500, false);
        FontInfo[] faces = {medium, boldItalic, bold, regularItalic};
        assertSame(regularItalic, fonts.findBestFont(faces, Typeface.NORMAL));
        assertSame(regularItalic, fonts.findBestFont(faces, Typeface.ITALIC));
        assertSame(bold, fonts.findBestFont(faces, Typeface.BOLD));
        assertSame(boldItalic, fonts.findBestFont(faces, Typeface.BOLD_ITALIC));
        assertSame(medium, fonts.findBestFont(new FontInfo[]{medium, font(300, false)}, Typeface.NORMAL));
    }

    @Test
    public void createFromStreamAndResourcesLoadARealFontFile() throws IOException {
        assertNotNull(fonts.createFromStream(app, new FileInputStream(FONT)));
        assertNoTempFileLeft();
        assertNull(fonts.createFromStream(app, new InputStream() {
            @Override public int read() throws IOException {
                throw new IOException("unreadable");
            }
        }));
        assertNoTempFileLeft();
        Resources resources = new Resources(app.getAssets(), null, null) {
            @Override public InputStream openRawResource(int id) {
                return id == 1 ? open() : super.openRawResource(id);
            }
        };
        assertNotNull(fonts.createFromResources(app, resources, 1, FONT, Typeface.NORMAL));
        assertNull(fonts.createFromResources(app, resources, 2, FONT, Typeface.NORMAL));
        assertNoTempFileLeft();
    }

    private static InputStream open() {
        try {
            return new FileInputStream(FONT);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
