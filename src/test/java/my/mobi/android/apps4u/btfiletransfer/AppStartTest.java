/*
 * Builds MainActivity through its full lifecycle and reads the shortcut titles from the rendered
 * list rows. It then draws the whole window into a bitmap and writes it out as a PNG.
 */
package my.mobi.android.apps4u.btfiletransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: MainActivity comes up through the manifest's Application and shows the seven
 * shortcuts. Run alone (see README) it is the app's start command: it prints the titles on screen and
 * saves a screenshot of the home screen to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStartTest {

    @Test
    public void homeScreenShowsTheSevenShortcuts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Proves that the Application class from the manifest is the one the runner created.
        assertTrue(app instanceof BtFileTransferApp);
        // Storage is granted before the activity starts, so its start-up finds access already
        // given.
        AppTestSupport.grantStorage();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        ListView list = (ListView) activity.findViewById(R.id.item_list).findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        // getChildCount counts only the rows the ListView has laid out, so the screen size set in
        // @Config must fit all seven.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.shortcutTitle)).getText().toString());
        }
        System.out.println("Home screen shortcuts: " + String.join(", ", titles));
        assertEquals(Arrays.asList("Files", "Photos", "Videos", "Music", "Documents", "Zip Files", "Apps"), titles);

        // The bitmap takes the decor view's laid-out size; in NATIVE graphics mode, draw produces
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the PNG lands in the target folder under the working directory.
        File png = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
