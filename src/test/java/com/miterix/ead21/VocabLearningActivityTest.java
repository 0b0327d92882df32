/*
 * Robolectric tests of the vocabulary-learning screen, which steps through stored PersDb words
 * within the date range set in Pref and shows an "n of N" line. The forward icon or a swipe
 * reveals the rating buttons, and a rating stores a score and today's day number. setUp widens the
 * range to all dates so seeded words always show. The helpers here seed the list, read back stored
 * rows, find the position line and rating buttons, and are also used by the add, options and
 * player tests.
 */
package com.miterix.ead21;

import static com.miterix.ead21.LearnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VocabLearningActivityTest {

    @Before
    public void setUp() throws Exception {
        host();
        Pref.setVocabSince(6);   // all
    }

    /** Adds the first n English words to the list, as the word menu and the add screen do. */
    static int[] addWords(int n) {
        init();
        DictDb dict = new DictDb();
        List<Integer> ids = dict.getLanguageWordIds("EN");
        dict.close();
        PersDb pers = new PersDb();
        int[] added = new int[n];
        // Takes ids in the order getLanguageWordIds returns them and hands the same ids back to
        // the caller; asking for more words than exist fails in List.get.
        for (int i = 0; i < n; i++) pers.addVocabWord(added[i] = ids.get(i));
        pers.close();
        return added;
    }

    static List<PersVocab> stored() {
        PersDb pers = new PersDb();
        // Reads back words dated from day 0 to today, so words added during the test show up
        // whatever range Pref holds.
        List<PersVocab> words = pers.getVocabWords(true, 0, DayNumber.today());
        pers.close();
        return words;
    }

    /** The "n of N" line: n, or 0 when none is shown. */
    static int position(Activity a, int of) {
        // Tries each n from 1 to of against the exact text with two spaces on each side; e.g.
        // position(a, 2) looks for "  1 of 2  " and then "  2 of 2  ", and a wrong of never
        // matches and gives 0.
        for (int n = 1; n <= of; n++)
            if (text(a, String.format("  %d %s %d  ", n, a.getString(R.string.of), of)) != null) return n;
        return 0;
    }

    static Button rating(Activity a, int r) {
        // Rating buttons are found by their digit label, so rating(a, 5) is null while the ratings
        // are not shown.
        for (Button b : views(a, Button.class)) if (b.getText().toString().equals("" + r)) return b;
        return null;
    }

    /** A horizontal swipe across view v, right to left. */
    static void swipe(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The swipe runs along the vertical middle of at most the top 200 pixels of v, from 20 px
        // inside its right edge to 20 px inside its left edge.
        float y = at[1] + Math.min(v.getHeight(), 200) / 2f, from = at[0] + v.getWidth() - 20, to = at[0] + 20;
        long t = SystemClock.uptimeMillis();
        // Down, one midway move and up are sent 10 ms apart through the activity, and idle() lets
        // the gesture handling finish.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    @Test
    public void listAsksShowsAndRatingStoresScoreAndDate() {
        int[] ids = addWords(2);
        ActivityController<VocabLearningActivity> c = Robolectric.buildActivity(VocabLearningActivity.class).setup();
        VocabLearningActivity a = c.get();
        assertTrue(position(a, 2) > 0);
        // Before the answer is revealed there are no rating buttons, and the prompt is the
        // what_word text filled with the first word's language name.
        assertNull(rating(a, 5));
        DictDb dict = new DictDb();
        assertNotNull(text(a, String.format(a.getString(R.string.what_word), dict.getWord(ids[0]).getFullLanguage(a))));
        dict.close();

        click(icon(a, Image.FORWARD));
        // Recreating between the reveal and the rating checks that the revealed state survives,
        // since rating(a, 5) must still find its button.
        c.recreate();
        a = c.get();
        click(rating(a, 5));
        int rated = 0;
        for (PersVocab v : stored())
            if (v.getScore() == 50 && v.getLastUpdate() == DayNumber.today()) rated++;
        assertEquals(1, rated);
        assertNull(rating(a, 5));
        stop(c);
    }

    @Test
    public void rangeAndHidingChooseTheWords() {
        int[] ids = addWords(2);
        // Words added today fall outside this range, so the screen shows no_vocab.
        Pref.setVocabSince(1);   // yesterday: none
        ActivityController<VocabLearningActivity> c = Robolectric.buildActivity(VocabLearningActivity.class).setup();
        assertTrue(shows(c.get(), c.get().getString(R.string.no_vocab)));
        stop(c);

        Pref.setVocabSince(0);   // today
        c = Robolectric.buildActivity(VocabLearningActivity.class).setup();
        // The visible icon hides the word on screen, leaving "1 of 1", and the XOR checks that
        // exactly one of the two words is flagged hidden.
        click(icon(c.get(), Image.VISIBLE));
        assertTrue(position(c.get(), 1) > 0);
        PersDb pers = new PersDb();
        assertTrue(pers.isHidden(ids[0]) ^ pers.isHidden(ids[1]));
        pers.close();
        stop(c);

        // With show-hidden on, the hidden word counts again and the line reads "n of 2".
        Pref.setVocabShowHidden(true);
        c = Robolectric.buildActivity(VocabLearningActivity.class).setup();
        assertTrue(position(c.get(), 2) > 0);
        stop(c);
    }

    @Test
    public void swipeRevealsThenRatesWithTheSwipeRating() {
        addWords(1);
        Pref.setVocabSwipeRating(1);
        ActivityController<VocabLearningActivity> c = Robolectric.buildActivity(VocabLearningActivity.class).setup();
        VocabLearningActivity a = c.get();
        View words = views(a, ScrollView.class).get(0).getChildAt(0);
        swipe(a, words);
        assertNotNull(rating(a, 1));
        swipe(a, words);
        // The first swipe only reveals the ratings; the second rates with swipe rating 1, stored
        // as score 10 on the same tenfold scale as 5 to 50.
        assertEquals(10, stored().get(0).getScore());
        stop(c);
    }

    @Test
    public void lastWordJoinsTheWorkingSet() {
        int[] ids = addWords(7);
        PersDb pers = new PersDb();
        for (int i = 0; i < 6; i++) pers.setScore(ids[i], 100);   // known words; the 7th is new
        pers.close();
        ActivityController<VocabLearningActivity> c = Robolectric.buildActivity(VocabLearningActivity.class).setup();
        // The loop stops as soon as "7 of 7" shows and gives up after 12 rounds, so the last word
        // must enter the rotation within that many ratings.
        for (int n = 0; n < 12 && position(c.get(), 7) != 7; n++) {
            click(icon(c.get(), Image.FORWARD));
            click(rating(c.get(), 5));
        }
        assertEquals(7, position(c.get(), 7));
        stop(c);
    }

    /** With two words in play, rates them until the first is shown after the last. */
    static void rateToFirst(Activity a) {
        // There is no round limit here: it returns only once "1 of 2" shows after at least one
        // rating.
        do {
            click(icon(a, Image.FORWARD));
            click(rating(a, 5));
        } while (position(a, 2) != 1);
    }

    static void hide(int id, boolean hidden) {
        PersDb pers = new PersDb();
        pers.setHidden(id, hidden);
        pers.close();
    }

    static void backFromOptions(Activity a) {
        click(icon(a, Image.SETTINGS));
        // The options screen is not run; its started intent is answered with RESULT_OK so the
        // learning screen reacts as on a real return.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idle();
    }

    @Test
    public void previousWordFollowsTheChangedList() {
        int[] ids = addWords(2);
        ActivityController<VocabLearningActivity> c = Robolectric.buildActivity(VocabLearningActivity.class).setup();
        VocabLearningActivity a = c.get();
        rateToFirst(a);
        hide(ids[0], true);
        backFromOptions(a);
        // With the first word hidden in PersDb behind the screen's back, the reloaded list offers
        // no previous word, so the previous icon is gone.
        assertNull(icon(a, Image.PREVIOUS));

        hide(ids[0], false);
        backFromOptions(a);
        rateToFirst(a);
        click(icon(a, Image.VISIBLE));
        // After hiding the shown word on screen, previous must land on the remaining word, now "1
        // of 1".
        click(icon(a, Image.PREVIOUS));
        assertEquals(1, position(a, 1));
        stop(c);
    }
}
