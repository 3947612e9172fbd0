/*
 * Runs MainActivity as the app's first screen and follows the first activity it starts, which is
 * the fund form when no fund is stored, as MainActivityTest shows. It then dumps the visible texts
 * and hints of that screen depth-first and draws its decor view into a bitmap, which native
 * graphics mode makes into real pixels.
 */
package jalriren.jetoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jalriren.jetoon.Activities.MainActivity;
import payservice.PayServiceStandIn;

/**
 * The README's start command: starts the app at its launcher with the web-service stand-in behind
 * the proxy setting, prints the texts of the first screen the user sees and writes a screenshot of
 * it to target/first-screen.png. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sets the proxy properties, so the start's version request reaches the local service.
        PayServiceStandIn standIn = TestSupport.startStandIn();
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        // Builds the started screen from its own Intent, so its extras reach it.
        if (next != null)
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // A condition that holds at once: the main looper is drained once, then the call returns.
        TestSupport.waitUntil(() -> true);
        System.out.println("== " + shown.getClass().getSimpleName() + ": " + shown.getTitle());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // The size comes from the configured 360×640dp xhdpi screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; try-with-resources closes the file even
        // if writing fails.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/first-screen.png");
        standIn.stop();
    }

    private static void printTexts(View view) {
        // Hidden or gone views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Uses the text if it has any, else the hint in parentheses, else an empty string,
            // which is not printed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "" + (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty())
                System.out.println(shown);
        }
        // Children are visited in layout order, so the output follows the view tree.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
