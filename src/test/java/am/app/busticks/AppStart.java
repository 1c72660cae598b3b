/*
 * A smoke run rather than an assertion test. It follows the real launcher path, lets the first
 * tour load finish, prints every visible non-empty text in tree order, and renders the window to a
 * PNG. Native graphics mode lets the Canvas draw real pixels. The qualifiers fix a 360×640 dp
 * screen at xhdpi, twice the baseline density, which is exactly the 720×1280 px used for the
 * layout and bitmap below.
 */
package am.app.busticks;

import static org.robolectric.Shadows.shadowOf;

import am.app.busticks.activities.MainActivity;
import am.app.busticks.activities.SplashActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity, then the activity it
 * opens, against the stub API server. Prints the screen's title and texts and writes
 * target/app-start.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Reusing the intent that Splash started makes MainActivity start exactly as it would from
        // the launcher.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Two seconds gives the asynchronous tour request time to fill the grid before the texts
        // and picture are taken.
        TestSupport.idle(2000);

        View root = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getTitle());
        printTexts(root);

        // The whole window is measured and laid out by hand at the bitmap's size so that
        // everything is positioned before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with all its children, so collapsed parts of the
        // screen print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as Button or EditText, is printed as well, and a view with
        // empty text adds no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
