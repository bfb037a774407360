/*
 * Runs the app's launcher activity once under Robolectric with native graphics, prints its class,
 * title and on-screen texts, and writes the drawn window as a PNG. main runs the same test through
 * JUnitCore so it can start as a program, and exits with 0 only if it passed.
 */
package de.sollazo.SollazoAndroid.run;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: runs the launcher activity under Robolectric, prints what the screen shows and saves target/launch.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.out.println("LaunchApp: " + (r.wasSuccessful() ? "started" : "failed"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Activity a = AppStart.start(AppStart.launcherIntent()).get();
        View root = a.getWindow().getDecorView();
        System.out.println("activity: " + a.getClass().getName());
        System.out.println("title: " + a.getTitle());
        System.out.println("texts:\n" + AppStart.screenTexts(root));
        // At least one pixel each way, as createBitmap rejects a zero size from a window not yet
        // laid out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The system property screenshot overrides the output path.
        String out = System.getProperty("screenshot", "target/launch.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out);
    }
}
