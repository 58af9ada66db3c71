/*
 * Walks through the screens the app opens by itself, starting from its launcher entry. After the
 * backend and providers start, it launches the splash activity, saves a PNG of the activity's
 * window, then waits up to three seconds for another activity to be started and repeats. The walk
 * ends when nothing new starts in that time, after an interrupt, or after ten screens. Each file
 * is named from the screen's number and class name, and a line with its title and path is printed.
 */
package com.daldavik.carlo_customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.daldavik.carlo_customer.views.CarloUser.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its launcher does, under Robolectric, against the stand-in backend. It
 * follows the screens the app opens by itself, prints each one and writes a PNG of it to
 * target/screens/. Run it with the README's start command (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws IOException {
        TestApp.startBackend();
        TestApp.startProviders();
        System.out.println("Backend: " + System.getProperty("api.base.url"));
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setClass(TestApp.context(), SplashScreenActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        // The limit of 10 ends the walk even if the app keeps starting activities.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity = TestApp.launch(intent);
            String name = activity.getClass().getSimpleName();
            File png = new File(dir, screen + "-" + name + ".png");
            writePng(activity, png);
            System.out.println("Screen " + screen + ": " + name
                    + (activity.getTitle() == null ? "" : " \"" + activity.getTitle() + "\"") + " -> " + png);
            // Null here ends the loop, meaning the last screen waits for input.
            intent = waitForNextScreen();
        }
        System.out.println("The app waits for the user here.");
    }

    private static Intent waitForNextScreen() {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            // Runs what is queued on the main looper, so any activity start it posts is recorded
            // before the check below.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the walk the same way as a timeout.
                return null;
            }
        }
        return null;
    }

    private static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, which a decor view not yet laid out
        // reports. The minimum of 1 avoids that.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
