/*
 * Prints rather than checks: it goes from the splash to a loaded home screen through AppTest's
 * launcher flow and lays out the home window at 720 by 1280 pixels. It then prints every visible
 * non-empty text in view-tree order and writes a PNG screenshot under target. NATIVE graphics mode
 * makes drawing produce real pixels, and the qualifiers give a 360 by 640 dp screen at xhdpi,
 * which is twice that in pixels.
 */
package ir.gardatia.aghleshgh;

import activity.app.ActHome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the server stand-in and the app as Android's launcher
 * does, then prints what the home screen shows and saves a screenshot of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends AppTest {

    @Test
    public void launch() throws Exception {
        ActHome home = home();
        View screen = home.getWindow().getDecorView();
        // Measures and lays out by hand with exact sizes, so the view tree has bounds before it is
        // drawn into the bitmap of the same size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        System.out.println("Home screen shows:");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View v) {
        // A hidden or gone view skips its whole subtree, so texts inside hidden containers are not
        // printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
