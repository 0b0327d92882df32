/*
 * Drives the Thesaurus screen, opened from Search's action-bar button, by choosing spinner entries
 * by position and checking the word lists in the shown texts. One test collects AsyncTask work in
 * a list instead of running it in line. A stretch gesture and a spinner choice then both happen
 * while a search is pending, and the held work is run afterwards. Touch events are built by hand,
 * with one or two pointers placed around a fixed centre. Forms and colour options are set through
 * Pref after launch to test the expand button.
 */
package com.miterix.ead21;

import static com.miterix.ead21.RefTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Thesaurus: sections and categories from the spinners, the words of a category, a word opened. */
@RunWith(RobolectricTestRunner.class)
public class ThesaurusActivityTest {
    @Before
    public void freshApp() throws Exception {
        newProcess();
    }

    @Test
    public void categoriesListTheirWordsAndOpenOne() throws Exception {
        Activity search = launch();
        tap(search.getActionBar().getCustomView().findViewById(R.id.thesaurus));
        Activity thesaurus = next(search, ThesaurusActivity.class);
        // Spinners 0, 1 and 2 in layout order, with an idle after each so its listener's work is
        // done before the next choice.
        select(thesaurus, 0, 1);
        select(thesaurus, 1, 2);
        select(thesaurus, 2, 1);
        String shown = screen(thesaurus);
        assertTrue(shown, shown.contains("|Daily life|") && shown.contains("|Time|") && shown.contains("|bukra|"));
        // A word from another category must not be listed.
        assertFalse(shown, shown.contains("|akl|"));
        tap(text(thesaurus, "bukra"));
        Activity word = next(thesaurus, WordActivity.class);
        String opened = screen(word);
        // The heading names the chosen section and category and gives bukra's place among the
        // category's three words.
        assertTrue(opened, opened.startsWith("Thesaurus: Daily life: Time|  1 of 3  |bukra|"));
        assertTrue(opened, opened.contains("|tomorrow|"));
    }

    @Test
    public void aChoiceMadeWhileASearchRunsIsSearchedAndAStretchWaitsForIt() throws Exception {
        Activity search = launch();
        List<Runnable> held = new ArrayList<>();
        // This replaces newProcess's in-line executor: from here on, tasks wait in held until the
        // loop below runs them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tap(search.getActionBar().getCustomView().findViewById(R.id.thesaurus));
        Activity thesaurus = next(search, ThesaurusActivity.class);
        // The stretch and the choice both arrive while the first search is held; once the held
        // tasks run, the list must be the chosen category (mother), not the first one (door).
        stretch(thesaurus);
        select(thesaurus, 2, 1);
        for (Runnable r : held) r.run();
        idle();
        String shown = screen(thesaurus);
        assertTrue(shown, shown.contains("|Family|") && shown.contains("|mother|"));
        assertFalse(shown, shown.contains("|door|"));
    }

    @Test
    public void alwaysExpandedWordContractsFromItsButton() throws Exception {
        Activity search = launch();
        // Set after launch, so the thesaurus opens with forms always expanded and colour scheme 0.
        Pref.setExpandForms(LayoutWord.EXPAND_FORMS_ALWAYS);
        Pref.setColourScheme(0);
        tap(search.getActionBar().getCustomView().findViewById(R.id.thesaurus));
        Activity thesaurus = next(search, ThesaurusActivity.class);
        assertTrue(screen(thesaurus), screen(thesaurus).contains("|door|") && screen(thesaurus).contains("|doors|"));
        for (ImageView button : views(thesaurus.getWindow().getDecorView(), ImageView.class)) {
            // The first ImageView with id 102 is checked for the collapse icon and then tapped.
            if (button.getId() == 102) {
                // the black scheme's own contract icon
                assertEquals(R.drawable.black_ic_action_collapse, org.robolectric.Shadows.shadowOf(
                        ((android.graphics.drawable.BitmapDrawable) button.getDrawable()).getBitmap()).getCreatedFromResId());
                tap(button);
                break;
            }
        }
        assertTrue(screen(thesaurus), screen(thesaurus).contains("|door|"));
        // After the tap the headword stays and its plural form row is gone.
        assertFalse(screen(thesaurus), screen(thesaurus).contains("|doors|"));
    }

    /** Two fingers drawn apart, as a user stretches the text. */
    private static void stretch(Activity activity) {
        // Pointer 0 goes down first, then pointer index 1 joins; gap is the distance between the
        // two x positions.
        touch(activity, MotionEvent.ACTION_DOWN, 1, 200);
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200);
        // Ten moves widen the gap from 210 to 300 in steps of 10; then pointer 1 lifts before
        // pointer 0.
        for (int gap = 210; gap <= 300; gap += 10) touch(activity, MotionEvent.ACTION_MOVE, 2, gap);
        touch(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300);
        touch(activity, MotionEvent.ACTION_UP, 1, 300);
        idle();
    }

    private static void touch(Activity activity, int action, int fingers, int gap) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit on either side of x 160: a gap of 200 gives 160 + (-200)/2 = 60 and
            // 160 + 100 = 260.
            coords[i].x = 160 + (i == 0 ? -gap : gap) / 2;
            coords[i].y = 300;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the pointer count is the number of
        // fingers, which matches the pointer index the action carries.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void select(Activity activity, int spinner, int position) {
        // Same layout-order lookup as in the Search test, with idle so the choice's work finishes.
        views(activity.getWindow().getDecorView(), Spinner.class).get(spinner).setSelection(position);
        idle();
    }
}
