/*
 * Runs the app from a plain main method. JUnit runs the nested Start test under Robolectric, which
 * builds MainActivity, follows the first activity it starts, prints that screen's class and
 * visible texts, and saves a PNG of it. Failures are printed, and the process exits with 1, or
 * with 0 on success.
 */
package com.ralrerio.mca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): runs the app under Robolectric, its host here, against the stand-in servers, prints the
 * screen that shows (activity and visible texts) and saves a picture of it to target/screen.png.
 */
public class Launcher {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics and a fixed 360 by 640 dp xhdpi screen give the decor view a real size and
     * real drawing, which the bitmap needs.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Start {
        @Test
        @SuppressWarnings("unchecked")
        public void start() throws Exception {
            TestSupport.servers();
            // MainActivity starts the next screen; when it does, that screen is built from the
            // started intent and shown instead.
            Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                shown = Robolectric.buildActivity(type, next).setup().get();
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("Screen: " + shown.getClass().getSimpleName());
            printTexts(root);
            // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
            // alpha.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        }

        private static void printTexts(View view) {
            // Hidden views are skipped along with their subtree, so only visible text prints.
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
