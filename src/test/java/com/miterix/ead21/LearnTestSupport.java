package com.miterix.ead21;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * What the tests of the learning screens share: the host's part (a battery state, audio on
 * Robolectric's shadows, the app's hosts on the stand-in server) and finding and using views as a
 * user sees them.
 */
final class LearnTestSupport {
    /**
     * Started once per test run and shared; each test points its new app at it again.
     */
    static StandInServer server;

    /**
     * Every test starts the app as a new process on the host a phone gives it: a battery state,
     * a network, audio on Robolectric's shadows, the app's hosts on the stand-in server.
     */
    static Application host() throws Exception {
        RefTestSupport.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network, so the app's checks for a network pass.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Every source the app plays reports 300 ms of audio and no preparation delay, so the
        // shadow player can play any sound file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The standin.files system property must name the directory of files the server serves.
        if (server == null) server = StandInServer.start(new File(System.getProperty("standin.files")));
        server.pointAppAt(app);
        return app;
    }

    /** The app's own start-up, for a test that reads the dictionary before opening a screen. */
    static void init() {
        // A bare Activity is enough as the context for the app's start-up.
        Initialise.init(Robolectric.buildActivity(Activity.class).get());
    }

    static void stop(ActivityController<?> controller) {
        // The same order as a screen closing on a phone, then the posted work runs.
        controller.pause().stop().destroy();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time (timers, background tasks, the server) and the looper's clock run together. */
    static void until(String what, BooleanSupplier done) {
        // Gives up after 20 s. Each round sleeps 20 ms of real time and then moves the looper's
        // clock by the same 20 ms, so main-thread timers keep pace with background threads.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static <T extends View> List<T> views(Activity a, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // A view that is not VISIBLE hides its whole subtree, gone and invisible alike.
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** The shown text view whose text is exactly s, or null. */
    static TextView text(Activity a, String s) {
        // The first match in tree order; a view must match the whole text.
        for (TextView t : views(a, TextView.class)) if (t.getText().toString().equals(s)) return t;
        return null;
    }

    static boolean shows(Activity a, String part) {
        for (TextView t : views(a, TextView.class)) if (t.getText().toString().contains(part)) return true;
        return false;
    }

    /** The shown icon drawn with Image's picture number image, or null. */
    static ImageView icon(Activity a, int image) {
        // The icon is found by Bitmap identity (==), so a match needs Image to hand out the same
        // Bitmap object for a picture number each time.
        ImageView probe = new ImageView(a);
        Image.setImage(probe, image, 10);
        Bitmap picture = ((BitmapDrawable) probe.getDrawable()).getBitmap();
        for (ImageView v : views(a, ImageView.class))
            if (v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() == picture)
                return v;
        return null;
    }

    static void click(View v) {
        // Refuses a hidden or disabled view, so a test never presses what a user could not.
        assertTrue("not shown or not enabled", v.isShown() && v.isEnabled());
        v.performClick();
        idle();
    }

    /** The spinner whose label reads label. */
    static Spinner spinner(Activity a, int label) {
        for (Spinner sp : views(a, Spinner.class)) {
            View shown = sp.getSelectedView();
            // The label is read from the spinner's selected view, so a spinner with no selection
            // never matches; label is a string resource id.
            TextView l = shown == null ? null : (TextView) shown.findViewById(R.id.spinner_label);
            if (l != null && l.getText().toString().equals(a.getString(label))) return sp;
        }
        fail("no spinner " + a.getString(label));
        return null;
    }

    static void choose(Spinner sp, int position) {
        sp.setSelection(position);
        idle();
    }
}
