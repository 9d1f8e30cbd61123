/*
 * Builds MainActivity through its full lifecycle and pumps the main looper 100 times with 30 ms
 * sleeps, about three seconds, before reading the result from the decor view. printTexts walks
 * that tree depth first. The same view is then drawn into an ARGB bitmap the size of the screen
 * and encoded as PNG.
 */
package com.jalvilix.tikloader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The app's start on this machine, where Robolectric is its host: not a test, and left out of
 * plain `mvn test`. Run with `mvn -q test -Dtest=Launch` while the API server stand-in runs.
 * MyApplication starts from the manifest and MainActivity goes through its lifecycle; once the
 * network settles, the screen's texts are printed and a picture of it is written to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pumping runs for a fixed time rather than until a condition holds, so any request
        // still pending afterwards is not on the picture.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead; a view with neither is left out.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            // Continuation lines get the same two-space indent as the first line.
            if (text != null && text.length() > 0)
                System.out.println("  " + text.toString().replace("\n", "\n  "));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
