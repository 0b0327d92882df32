package com.miterix.ead21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test support for the screen tests: each test starts the app as a new process would (the app keeps
 * its set-up in static fields, and Robolectric gives every test a new files folder but keeps the
 * loaded classes), runs AsyncTasks in line, has no network, as the screens are tested on the
 * shipped dictionary alone, and has the battery state a phone always has.
 */
final class RefTestSupport {
    /**
     * Each non-final static field of the app's classes, with its value from the first call. It is
     * filled once per JVM, since the loaded classes outlive each test.
     */
    private static Map<Field, Object> processStart;

    /** Puts every static field of the app's classes back to its value at class load time. */
    static void newProcess() throws Exception {
        // The values are recorded only on the first call, before any test has changed a static.
        // Later calls only restore them.
        if (processStart == null) {
            processStart = new HashMap<>();
            ClassLoader loader = DictDb.class.getClassLoader();
            // The class names come from the folder that holds DictDb.class. If the classes were
            // loaded from a jar, new File would throw on the jar URI.
            File dir = new File(loader.getResource("com/miterix/ead21/DictDb.class").toURI()).getParentFile();
            for (String name : dir.list()) {
                // The generated R classes are skipped: their fields are resource ids, not app
                // state.
                if (!name.endsWith(".class") || name.startsWith("R$") || name.equals("R.class")) continue;
                // Passing true runs each static initialiser now, so the recorded values are the
                // class-load values and not the type defaults.
                Class<?> c = Class.forName("com.miterix.ead21." + name.replace(".class", ""), true, loader);
                for (Field f : c.getDeclaredFields()) {
                    // Final fields are left alone, because they can't be set back.
                    if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                    f.setAccessible(true);
                    // Arrays are recorded as copies, so writes a test makes into an array don't
                    // reach the recorded value.
                    processStart.put(f, copy(f.get(null)));
                }
            }
        }
        // Each restore hands out a fresh copy too, so one test's writes into an array never carry
        // into the next test.
        for (Map.Entry<Field, Object> e : processStart.entrySet()) e.getKey().set(null, copy(e.getValue()));
        // AsyncTasks run on the calling thread instead of a pool, so no test has to wait on
        // another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the app finds itself offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // a phone always holds the battery state as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * This copies one level only: elements of nested arrays and all other objects stay shared, so
     * changes inside them are not undone by newProcess.
     */
    private static Object copy(Object value) {
        if (value == null || !value.getClass().isArray()) return value;
        int n = Array.getLength(value);
        Object copy = Array.newInstance(value.getClass().getComponentType(), n);
        System.arraycopy(value, 0, copy, 0, n);
        return copy;
    }

    /** Starts the activity an intent names, as the system would, and lets the main looper settle. */
    static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component; an implicit intent has a null component
        // here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // setup() takes the activity through resume; idle() then runs what its callbacks posted to
        // the main looper.
        idle();
        return activity;
    }

    /** The launcher's start of the app. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens a word as a user does: Search, the Dictionary button, a start word typed, the word tapped. */
    static Activity openWord(String startAt, String word) throws Exception {
        Activity search = launch();
        // The Dictionary button sits in the action bar's custom view, not in the activity's
        // content.
        tap(search.getActionBar().getCustomView().findViewById(R.id.dictionary));
        Activity dictionary = next(search, DictionaryActivity.class);
        // The start-word field is taken to be the first EditText in depth-first order.
        EditText edit = views(dictionary.getWindow().getDecorView(), EditText.class).get(0);
        edit.setText(startAt);
        // This acts as the keyboard's Search key would; idle() then lets the list fill before the
        // word is looked for.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        tap(text(dictionary, word));
        return next(dictionary, WordActivity.class);
    }

    /** Starts the activity that the given one asked for last, which must be of the given class. */
    static Activity next(Activity from, Class<?> expected) throws Exception {
        Intent intent = started(from, expected);
        return start(intent);
    }

    static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off the queue, so a second call gives the next
        // intent or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a view, then the time for its flash (Keyboard.feedback) and what it posted. */
    static void tap(View view) {
        assertTrue("not enabled", view.isEnabled());
        view.performClick();
        // This advances 250 ms of main-looper time, which runs the flash and anything posted with
        // a delay up to that. Longer delays still wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** A long press on a view, then the entry of its context menu with the given title. */
    static void contextMenu(View view, String entry) {
        // Fails unless a long-click listener handled the press.
        assertTrue(view.performLongClick());
        idle();
        // The menu is taken as the latest AlertDialog; if none newer appeared, an older dialog
        // would be used.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = shadowOf(menu).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Entries match on the adapter item's toString, exactly.
            if (items.getItem(i).toString().equals(entry)) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + entry + " in the menu");
    }

    /** The texts of the shown text views under a view, in screen order. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, View.class)) {
            // Empty text views are left out, so screen() joins only texts that have content.
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
                out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    static String screen(Activity activity) {
        // Tests look for "|word|", which finds a whole text and not part of a longer one, and
        // never the first or the last text.
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }

    /** The shown views of a class under a view, depth first. */
    static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> out = new ArrayList<>();
        // The root itself counts when it matches, and each parent comes before its children.
        if (cls.isInstance(root)) out.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(views(g.getChildAt(i), cls));
        }
        return out;
    }

    /** The first shown text view whose text is the given one. */
    static TextView text(Activity activity, String text) {
        for (TextView v : views(activity.getWindow().getDecorView(), TextView.class)) {
            // Hidden views with the same text are passed over.
            if (v.isShown() && v.getText().toString().equals(text)) return v;
        }
        // The message lists the whole screen, to show what was there instead.
        throw new AssertionError("no \"" + text + "\" in " + screen(activity));
    }
}
