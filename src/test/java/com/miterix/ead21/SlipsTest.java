/*
 * Runs one narrow check per test, each after newProcess, mostly by building activities directly
 * with open() rather than through Search. Options are set straight through Pref, after
 * Initialise.init on a bare Activity where a screen needs it, and are then read back from the
 * option screens' widgets. Two checks reach private members by reflection, the Form field and
 * nextWord, so renaming either breaks them. The shared LearnTestSupport helpers find views,
 * spinners and texts, and click them.
 */
package com.miterix.ead21;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Rules the jobs rest on that the first commit had slipped on: the Arabic index sorts by the form
 * shown, similar words take the interchangeable letters, screens keep their word and show the
 * stored options, and the vocabulary player steps and cycles as its controls and options say.
 */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    @Before
    public void start() throws Exception {
        RefTestSupport.newProcess();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        // setup runs create, start, resume and visible, and idle then runs what those steps
        // posted.
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        RefTestSupport.idle();
        return c;
    }

    @Test
    public void arabicIndexSortsByTheShownForm() {
        Language eg = new Language("EG", "Egyptian", "", "EG", "eg", true);
        // Option 10 holds the Roman-letters choice, and the default collation key for EG follows
        // it: 2 when pronounced, 1 when transliterated.
        Pref.setIntOption(10, Pref.EU_PRONOUNCED);
        assertEquals(2, Collate.getDefault(eg));   // key_EG2, the pronounced spelling
        Pref.setIntOption(10, Pref.EU_TRANSLITERATED);
        assertEquals(1, Collate.getDefault(eg));   // key_EG1, the transliteration
    }

    @Test
    public void similarWordsTakeTheInterchangeableLetters() {
        // letter 2 (alif) and 30 (ain) stand for each other; letter 20 (d) is no stand-in
        SimilarWord2 similar = new SimilarWord2("2=>", 5, true);
        similar.tryWord("D=>", 0, 1);
        similar.tryWord("N=>", 0, 2);
        assertArrayEquals(new int[] {2, 1}, similar.getBestWords());
    }

    @Test
    public void writingPracticeKeepsItsWordOnRecreate() {
        ActivityController<ReadWriteActivity> c = open(ReadWriteActivity.class);
        // The word is read, the screen is recreated, and the new instance must show the same word
        // rather than picking another.
        String word = wordToCopy(c.get());
        c.recreate();
        RefTestSupport.idle();
        assertEquals(word, wordToCopy(c.get()));
    }

    private static String wordToCopy(Activity a) {
        List<String> texts = RefTestSupport.texts(a.getWindow().getDecorView());
        // The word to copy is taken as the text right after the copy_word label, in depth-first
        // order.
        return texts.get(texts.indexOf(a.getString(R.string.copy_word)) + 1);
    }

    @Test
    public void pronunciationKeepsTheChosenFormOnRecreate() throws Exception {
        ActivityController<PronunciationActivity> c = open(PronunciationActivity.class);
        android.view.View row = null;
        for (android.widget.LinearLayout l : RefTestSupport.views(c.get().getWindow().getDecorView(),
                android.widget.LinearLayout.class))
            if (l.getId() > 0 && l.hasOnClickListeners()) { row = l; break; }
        assertNotNull(row);
        LearnTestSupport.click(row);
        c.recreate();
        RefTestSupport.idle();
        // Form is private, so reflection reads it from the recreated instance.
        java.lang.reflect.Field form = PronunciationActivity.class.getDeclaredField("Form");
        form.setAccessible(true);
        assertEquals(row.getId(), ((Dictword) form.get(c.get())).getFormId());
    }

    @Test
    public void optionScreensShowTheStoredValues() {
        // Initialise.init runs on a bare Activity so Pref can be set before any option screen
        // opens.
        Initialise.init(Robolectric.buildActivity(Activity.class).get());
        Pref.setAskTime(4);
        Pref.setAnswerTime(7);
        Pref.setReadGroup(3);
        Activity vocab = open(VocabOptionsActivity.class).get();
        List<SeekBar> bars = LearnTestSupport.views(vocab, SeekBar.class);
        // The bars show one less than the stored values: ask time 4 at progress 3, answer time 7
        // at 6.
        assertEquals(3, bars.get(0).getProgress());
        assertEquals(6, bars.get(1).getProgress());

        Activity read = open(ReadOptionsActivity.class).get();
        Spinner group = LearnTestSupport.spinner(read, R.string.hint_group);
        // Group 3 is shown at position 2, and choosing position 4 stores 5, the same offset of one
        // in both directions.
        assertEquals(2, group.getSelectedItemPosition());
        LearnTestSupport.choose(group, 4);
        assertEquals(5, Pref.getReadGroup());

        Activity learn = open(ReadLearnActivity.class).get();
        // The learn screen's first spinner shows the stored group 5 at position 4.
        assertEquals(4, LearnTestSupport.views(learn, Spinner.class).get(0).getSelectedItemPosition());
    }

    @Test
    public void vocabPlayerStepsForwardAndStopsAfterItsCycles() throws Exception {
        Initialise.init(Robolectric.buildActivity(Activity.class).get());
        DictDb dict = new DictDb();
        // The first three ids of the English index fill the vocabulary, and one cycle is allowed.
        int[] ids = dict.getWordIndex("EN", 0);
        dict.close();
        PersDb pers = new PersDb();
        for (int i = 0; i < 3; i++) pers.addVocabWord(ids[i]);
        pers.close();
        Pref.setMaxVocabCycles(1);

        ActivityController<VocabPlayerActivity> c = open(VocabPlayerActivity.class);
        c.pause();
        VocabPlayerActivity player = c.get();
        String of = player.getString(R.string.of);
        // The counter text has two spaces on each side; it starts at 3 of 3, and NEXT wraps it to
        // 1 of 3.
        assertNotNull(LearnTestSupport.text(player, "  3 " + of + " 3  "));
        LearnTestSupport.click(LearnTestSupport.icon(player, Image.NEXT));
        assertNotNull(LearnTestSupport.text(player, "  1 " + of + " 3  "));

        // the rest of this pass and one whole pass, then the list is read again from its first word
        Method nextWord = VocabPlayerActivity.class.getDeclaredMethod("nextWord");
        nextWord.setAccessible(true);
        // From word 1, two steps finish the pass (3), three make one whole pass, and the sixth
        // wraps to 1 again; nextWord is private and is invoked by reflection.
        for (int i = 0; i < 6; i++) nextWord.invoke(player);
        RefTestSupport.idle();
        assertNotNull(LearnTestSupport.text(player, "  1 " + of + " 3  "));
    }
}
