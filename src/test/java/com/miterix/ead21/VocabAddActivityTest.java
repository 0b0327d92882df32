/*
 * Robolectric tests of the screen that finds candidate words and adds the ticked ones to the
 * personal vocabulary list. The search runs as an AsyncTask, so start() and found() wait until the
 * "searching" text is gone before any tick box is read. The add icon stores the ticked ids in
 * PersDb with today's day number. The refresh icon, each spinner change and a return from settings
 * each start a new search.
 */
package com.miterix.ead21;

import static com.miterix.ead21.LearnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VocabAddActivityTest {

    @Before
    public void setUp() throws Exception {
        host();
    }

    static ActivityController<VocabAddActivity> start() {
        // setup() drives the activity through create, start and resume before waiting for its
        // first search to end.
        ActivityController<VocabAddActivity> c = Robolectric.buildActivity(VocabAddActivity.class).setup();
        found(c.get());
        return c;
    }

    static void found(Activity a) {
        // The search counts as finished once the screen no longer shows the "searching" string.
        until("the words found", () -> !shows(a, a.getString(R.string.searching)));
    }

    /** The word ids listed, from their tick boxes (the select-all box is id 0). */
    static List<Integer> listed(Activity a) {
        List<Integer> ids = new ArrayList<>();
        for (CheckBox b : views(a, CheckBox.class)) if (b.getId() != 0) ids.add(b.getId());
        return ids;
    }

    static List<Integer> vocabToday() {
        PersDb pers = new PersDb();
        // The range today to today returns only the words stored during this test.
        List<Integer> ids = pers.getVocabWordIds(true, DayNumber.today(), DayNumber.today());
        pers.close();
        return ids;
    }

    @Test
    public void tickedWordsAreStoredWithTodaysDateAndShowInTheList() {
        ActivityController<VocabAddActivity> c = start();
        VocabAddActivity a = c.get();
        List<Integer> ids = listed(a);
        assertEquals(5, ids.size());
        // Box 0 is the select-all box, so unticking box 2 drops the second listed word,
        // ids.get(1); five listed minus one leaves four stored.
        views(a, CheckBox.class).get(2).setChecked(false);
        click(icon(a, Image.ADD));
        assertTrue(shows(a, a.getString(R.string.words_added)));
        List<Integer> stored = vocabToday();
        assertEquals(4, stored.size());
        assertFalse(stored.contains(ids.get(1)));
        assertTrue(ids.containsAll(stored));

        // the next search leaves out the words already in the list
        click(icon(a, Image.REFRESH));
        found(a);
        for (int id : listed(a)) assertFalse(stored.contains(id));
        stop(c);

        // A since-value of 0 limits the learning screen to today's words, and position(..., 4) > 0
        // checks that its "n of 4" line counts exactly the four added.
        Pref.setVocabSince(0);
        ActivityController<VocabLearningActivity> list = Robolectric.buildActivity(VocabLearningActivity.class).setup();
        assertTrue(VocabLearningActivityTest.position(list.get(), 4) > 0);
        stop(list);
    }

    @Test
    public void wordsByElementAndByThesaurusCategory() {
        ActivityController<VocabAddActivity> c = start();
        VocabAddActivity a = c.get();
        // Selection item 2 searches by element and item 1 by thesaurus category; each spinner
        // change starts a new search, so found() is awaited before the next change or any check.
        choose(spinner(a, R.string.selection), 2);
        found(a);
        choose(spinner(a, R.string.element), 5);
        found(a);
        DictDb dict = new DictDb();
        assertFalse(listed(a).isEmpty());
        for (int id : listed(a)) assertEquals(5, dict.getWord(id).getElement());

        choose(spinner(a, R.string.selection), 1);
        found(a);
        choose(spinner(a, R.string.category), 1);
        found(a);
        assertFalse(listed(a).isEmpty());
        // Every word found must carry the category id that DictThesaurus holds after category 1 is
        // chosen.
        for (int id : listed(a)) assertEquals(DictThesaurus.getCategoryId(), dict.getWord(id).getThesaurusId());
        dict.close();
        stop(c);
    }

    @Test
    public void nothingTickedAddsNothing() {
        ActivityController<VocabAddActivity> c = start();
        VocabAddActivity a = c.get();
        // Words start out ticked, so clicking the select-all box clears them all, and adding then
        // toasts no_words_selected and stores nothing.
        click(views(a, CheckBox.class).get(0));
        click(icon(a, Image.ADD));
        assertEquals(a.getString(R.string.no_words_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(vocabToday().isEmpty());
        stop(c);
    }

    @Test
    public void beforeTheFirstSearchEndsTheScreenWaitsForIt() {
        List<Runnable> held = new ArrayList<>();
        // Tasks sent to AsyncTask are held in this list instead of run, so the first search stays
        // unfinished until they are run by hand.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<VocabAddActivity> c = Robolectric.buildActivity(VocabAddActivity.class).setup();
        VocabAddActivity a = c.get();
        click(views(a, CheckBox.class).get(0));
        click(icon(a, Image.ADD));
        // While the search is held, add must report that no words are selected, and a RESULT_OK
        // return from settings starts another search that still shows "searching".
        assertEquals(a.getString(R.string.no_words_selected), ShadowToast.getTextOfLatestToast());
        click(icon(a, Image.SETTINGS));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        idle();
        assertTrue(shows(a, a.getString(R.string.searching)));

        // turned while searching: the new screen finds its own words
        c.recreate();
        a = c.get();
        held.forEach(Runnable::run);
        found(a);
        click(icon(a, Image.ADD));
        assertTrue(shows(a, a.getString(R.string.words_added)));
        assertEquals(5, vocabToday().size());
        stop(c);
    }
}
