package com.miterix.ead21;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start: runs the app in its host, Robolectric, as a phone would open it. Starts the stand-in
 * server and points the app's host options at it, launches the manifest's launcher activity (and
 * whatever it hands on to), lets the main looper settle, prints the screen's visible texts and
 * writes a PNG of the window (path in -Dstart.png).
 */
public class Start {

    /**
     * Runs Launch through JUnit so that Robolectric's runner sets up the app. The exit code is 0
     * only if it passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes drawing the window produce real pixels for the PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            // kept here, since the app's CaptureLog redirects System.out while some screens are open
            PrintStream console = System.out;
            // The standin.files property must be set; if it is missing, new File throws
            // NullPointerException.
            StandInServer server = StandInServer.start(new File(System.getProperty("standin.files")));
            // The server is stopped in finally, so it ends even when a screen fails.
            try {
                // This is done before launching, so the first screen already sees the server's
                // address.
                server.pointAppAt(RuntimeEnvironment.getApplication());
                Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
                Activity activity = launch(intent);
                // follow what the launcher hands on to (e.g. the first-run download)
                Intent next;
                // Each started activity is launched in turn. The loop ends on the first one that
                // starts nothing, and that screen is printed and drawn.
                while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                    activity = launch(next);
                }
                View root = activity.getWindow().getDecorView();
                console.println("== " + activity.getClass().getSimpleName());
                printTexts(root, console);
                // The size comes from the laid-out decor view; a zero width or height makes
                // createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // Without -Dstart.png the file is start.png in the working folder.
                String png = System.getProperty("start.png", "start.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                console.println("== screen written to " + png);
            } finally {
                server.stop();
            }
        }

        private static Activity launch(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        }

        private static void printTexts(View view, PrintStream console) {
            // A hidden view is skipped together with everything under it.
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                console.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), console);
            }
        }
    }
}
