/*
 * Robolectric tests of the letter-learning screen. Its keyboard is made of TextView keys in
 * TableRows, each key's id being its key position. Tapping a key shows the letter's name, its
 * forms and notes, and sample words found by a background search. Horizontal swipes step through
 * the letters and wrap through a "no letter" state at both ends. A spinner stores the read group
 * in Pref and colours that group's keys red. Some tests hold background searches in a list so they
 * can let a search's results arrive after the user has moved on.
 */
package com.miterix.ead21;

import static com.miterix.ead21.LearnTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ReadLearnActivityTest {

    @Before
    public void setUp() throws Exception {
        host();
    }

    /**
     * Finds the key for position pos, which is the TextView in a TableRow whose id equals pos, or
     * returns null if there is none.
     */
    static TextView key(Activity a, int pos) {
        for (TextView t : views(a, TextView.class))
            if (t.getId() == pos && t.getParent() instanceof TableRow) return t;
        return null;
    }

    static List<TextView> keys(Activity a) {
        List<TextView> out = new ArrayList<>();
        for (TextView t : views(a, TextView.class)) if (t.getParent() instanceof TableRow) out.add(t);
        return out;
    }

    /**
     * Sends a down, move and up over 250 px in 20 ms at height 200. Leftwards runs from 280 to 30.
     * idle() afterwards lets the screen's posted work run.
     */
    static void swipe(Activity a, boolean leftwards) {
        long t = SystemClock.uptimeMillis();
        float from = leftwards ? 280 : 30, to = leftwards ? 30 : 280;
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 200, 0));
        idle();
    }

    @Test
    public void tappedLetterShowsItsFormsNotesAndWords() {
        // The read group is stored as 1 before the activity starts.
        Pref.setReadGroup(1);
        ActivityController<ReadLearnActivity> c = Robolectric.buildActivity(ReadLearnActivity.class).setup();
        ReadLearnActivity a = c.get();
        assertTrue(shows(a, a.getString(R.string.select_letter)));
        // There is one key per letter.
        assertEquals(DictLetter.count(), keys(a).size());

        DictLetter baa = DictLetter.findByKeyPos(2);
        click(key(a, 2));
        assertNotNull(text(a, baa.getName()));
        // The letter is placed at the start, between two inter(52) letters and at the end, and
        // each of the three forms must appear as Arabic text.
        char c0 = (char) baa.getInter(), mid = Arabic.inter(52), end = Arabic.inter(67);
        assertNotNull(text(a, Arabic.interToArabic("" + c0 + mid + end, 1)));
        assertNotNull(text(a, Arabic.interToArabic("" + mid + c0 + mid, 1)));
        assertNotNull(text(a, Arabic.interToArabic("" + mid + c0, 1)));
        assertTrue(shows(a, baa.getNotes()));
        // Sample words come from a search, so the test waits for the searching text to go before
        // checking the translation.
        until("sample words", () -> !shows(a, a.getString(R.string.searching)));
        assertTrue(shows(a, baa.getTrans()));
        stop(c);
    }

    @Test
    public void swipingWrapsBetweenNoLetterAndBothEnds() {
        ActivityController<ReadLearnActivity> c = Robolectric.buildActivity(ReadLearnActivity.class).setup();
        ReadLearnActivity a = c.get();
        // The last letter sits at key position DictLetter.count().
        String last = DictLetter.findByKeyPos(DictLetter.count()).getName();
        // From no letter, a rightward swipe goes to the last letter and a leftward one comes back.
        // Another leftward swipe reaches the first letter, and two rightward swipes pass back
        // through no letter to the last.
        swipe(a, false);
        assertNotNull(text(a, last));
        swipe(a, true);
        assertTrue(shows(a, a.getString(R.string.select_letter)));
        swipe(a, true);
        assertNotNull(text(a, DictLetter.findByKeyPos(1).getName()));
        swipe(a, false);
        swipe(a, false);
        assertNotNull(text(a, last));
        stop(c);
    }

    @Test
    public void groupIsStoredMarksItsKeysAndSurvivesRotation() {
        Pref.setReadGroup(1);
        ActivityController<ReadLearnActivity> c = Robolectric.buildActivity(ReadLearnActivity.class).setup();
        // Spinner position 2 stores group 3, so positions are groups minus one. The restore check
        // later relies on this.
        choose(spinnerAt(c.get(), 0), 2);
        assertEquals(3, Pref.getReadGroup());
        for (TextView k : keys(c.get())) {
            int group = DictLetter.findByKeyPos(k.getId()).getKeyGroup();
            // A key must be red exactly when its letter's group is 3.
            assertEquals(group == 3, k.getCurrentTextColor() == Color.RED);
        }
        c.recreate();
        assertEquals(2, spinnerAt(c.get(), 0).getSelectedItemPosition());
        stop(c);
    }

    @Test
    public void lettersChosenDuringASearchShowTheirOwnWords() {
        List<Runnable> held = new ArrayList<>(); // searches wait until the test runs them
        // Searches are queued into held instead of running, so the test decides when their results
        // arrive.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<ReadLearnActivity> c = Robolectric.buildActivity(ReadLearnActivity.class).setup();
        ReadLearnActivity a = c.get();
        click(key(a, 1));
        swipe(a, false); // back to no letter before alif's words come
        // Runs each held search in order, idling after each so its results are posted. Alif's late
        // words must not replace the no-letter view.
        while (!held.isEmpty()) { held.remove(0).run(); idle(); }
        assertTrue(shows(a, a.getString(R.string.select_letter)));

        click(key(a, 13)); // shiin, then ghein before shiin's words come
        click(key(a, 19));
        while (!held.isEmpty()) { held.remove(0).run(); idle(); }
        assertTrue(shows(a, "Sughayyar")); // صُغَيَّر has a ghein and no shiin
        stop(c);
    }

    @Test
    public void sampleWordFlaggedImpoliteIsHiddenInArabicUnlessAllowed() {
        ActivityController<ReadLearnActivity> c = Robolectric.buildActivity(ReadLearnActivity.class).setup();
        DictDb db = new DictDb();
        // Form 2048 is read from the dictionary and the database is closed again before the word
        // is used.
        Dictword ghabi = db.getForm(2048);   // غَبي, flagged impolite
        db.close();
        ghabi.setMaker(new Maker(c.get()));
        char ghein = ghabi.getWord().charAt(0);
        // By default the flagged word is masked as ***. After setShowImpolite(true), the real
        // marked word is shown.
        assertEquals("***", ghabi.makeMarkedWordAR(2, ghein).getText().toString());
        Pref.setShowImpolite(true);
        assertNotEquals("***", ghabi.makeMarkedWordAR(2, ghein).getText().toString());
        stop(c);
    }

    /**
     * Returns the n-th Spinner in view order.
     */
    static android.widget.Spinner spinnerAt(Activity a, int n) {
        return views(a, android.widget.Spinner.class).get(n);
    }
}
