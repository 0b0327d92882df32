/*
 * Robolectric tests of the verb-table screen. A word opened from the dictionary list has a "Verb
 * tables" context-menu entry that starts the table activity, which shows one section per mood with
 * English, transliterated and Arabic-script forms. EnglishVerb produces the English side, and a
 * spinner switches between the English meanings of an Egyptian verb.
 */
package com.miterix.ead21;

import static com.miterix.ead21.RefTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Verb: the conjugation tables of the sample verb, English and Egyptian, by mood. */
@RunWith(RobolectricTestRunner.class)
public class VerbActivityTest {
    @Before
    public void freshApp() throws Exception {
        newProcess();
    }

    @Test
    public void verbTablesOfEveryMood() throws Exception {
        Activity word = openWord("wr", "write");
        contextMenu(text(word, "write"), "Verb tables");
        Activity verb = next(word, VerbActivity.class);
        String shown = screen(verb);
        // Every entry of the mood_name array must appear as a whole cell, bounded by the "|"
        // separators that screen() puts between the texts it gathers.
        for (String mood : verb.getResources().getStringArray(R.array.mood_name))
            assertTrue(mood, shown.contains("|" + mood + "|"));
        assertTrue(shown, shown.contains("|I wrote|ana katabt|أنا كَتَبت|"));
        assertTrue(shown, shown.contains("|He/it(m) writes|huwa biyiktib|"));
        assertTrue(shown, shown.contains("|They will write|humma hayiktibwa|"));
        assertTrue(shown, shown.contains("|(pl) write!|iktibwa|"));
        assertTrue(shown, shown.contains("|She/it(f) is written|hiya maktuuba|"));
        // each mood's help button opens its grammar page
        tap(verb.findViewById(4));
        assertEquals("verbs.html#imperative", started(verb, HelpActivity.class).getStringExtra("Filename"));
    }

    @Test
    public void presentThirdPersonFollowsTheSpellingOfTheVerb() throws Exception {
        launch();
        DictDb db = new DictDb();
        // 17052 is the id the word menu passes for "write"; only the built verb is needed, so the
        // database is closed at once.
        EnglishVerb verb = new EnglishVerb(db, 17052);
        db.close();
        // The private infinitive field is overwritten by reflection, so one EnglishVerb instance
        // checks the spelling rule for each sample infinitive without loading other words.
        java.lang.reflect.Field infinitive = EnglishVerb.class.getDeclaredField("infinitive");
        infinitive.setAccessible(true);
        String[][] forms = {{"have", "has"}, {"kiss", "kisses"}, {"watch", "watches"}, {"fix", "fixes"},
                {"carry", "carries"}, {"play", "plays"}, {"go", "goes"}};
        for (String[] f : forms) {
            infinitive.set(verb, f[0]);
            // getMood(2, 6) must give the present third-person feminine cell, e.g. "carry" becomes
            // "carries" while "play" only adds "s" and "kiss" adds "es".
            assertEquals("She/it(f) " + f[1], verb.getMood(2, 6));
        }
    }

    @Test
    public void meaningSpinnerChoosesTheEnglishOfAnEgyptianVerb() throws Exception {
        Activity word = openWord("dr", "drink");
        contextMenu(text(word, "shirib"), "Verb tables");
        Activity verb = next(word, VerbActivity.class);
        assertTrue(screen(verb), screen(verb).contains("|I drank|ana shiribt|"));
        views(verb.getWindow().getDecorView(), Spinner.class).get(0).setSelection(1);
        idle();
        assertTrue(screen(verb), screen(verb).contains("|smoke|") && screen(verb).contains("|I smoked|ana shiribt|"));
    }
}
