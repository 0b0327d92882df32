/*
 * Robolectric tests of the writing screen. A word found by a background search is shown after the
 * copy_word label, and the user types it on the letter keys. The key expected next carries the
 * HINT colour, and a wrong letter appears marked with a span in the written text. setUp sets both
 * keyboards, manual sound, a shown word and constant hints, so each test starts from these unless
 * it changes one. The tests cover rotation, Next, timed and key-triggered hiding, and keys pressed
 * before the first word. The after, hintKey, marked and start helpers are also used by
 * ReadOptionsActivityTest.
 */
package com.miterix.ead21;

import static com.miterix.ead21.LearnTestSupport.*;
import static com.miterix.ead21.ReadLearnActivityTest.keys;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ReadWriteActivityTest {
    /**
     * The hinted key is found by an exact match with this light green text colour.
     */
    static final int HINT = Color.rgb(127, 255, 127);

    @Before
    public void setUp() throws Exception {
        host();
        Pref.setReadKeyboard(ReadOptionsActivity.IDO_KEYBOARD_BOTH);
        Pref.setReadSound(ReadOptionsActivity.IDO_SOUND_MANUAL);
        Pref.setReadWord(ReadOptionsActivity.IDO_WORD_SHOW);
        Pref.setReadHint(ReadOptionsActivity.IDO_HINT_ALWAYS);
    }

    /** The text after the label: the word to copy, or what the user has written so far. */
    static TextView after(Activity a, int label) {
        List<TextView> all = views(a, TextView.class);
        int i = all.indexOf(text(a, a.getString(label)));
        // Returns the TextView that follows the label in view order, or null when the label is
        // missing or is the last TextView.
        return i >= 0 && i + 1 < all.size() ? all.get(i + 1) : null;
    }

    static TextView hintKey(Activity a) {
        for (TextView k : keys(a)) if (k.getCurrentTextColor() == HINT) return k;
        return null;
    }

    static boolean marked(TextView t) {
        CharSequence s = t.getText();
        // Any span at all counts as a mark, not only colour spans.
        return s instanceof Spanned && ((Spanned) s).getSpans(0, s.length(), Object.class).length > 0;
    }

    /**
     * Waits for the start_typing prompt, which appears once the first word's search has finished.
     */
    static ActivityController<ReadWriteActivity> start() {
        ActivityController<ReadWriteActivity> c = Robolectric.buildActivity(ReadWriteActivity.class).setup();
        Activity a = c.get();
        until("a word", () -> shows(a, a.getString(R.string.start_typing)));
        return c;
    }

    @Test
    public void wordIsSpokenTypedAndMarkedLetterByLetter() {
        AtomicInteger players = new AtomicInteger();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        // Automatic sound speaks the word without a press, so a MediaPlayer must be created.
        Pref.setReadSound(ReadOptionsActivity.IDO_SOUND_AUTO);
        ActivityController<ReadWriteActivity> c = start();
        ReadWriteActivity a = c.get();
        until("the word spoken", () -> players.get() > 0);
        String word = after(a, R.string.copy_word).getText().toString();
        assertFalse(word.isEmpty());

        // a wrong first letter is marked, backspace takes it away
        TextView hint = hintKey(a);
        // Key list index i holds position i+1, so index 4 is position 5. If the hint is at
        // position 5, index 5 (position 6) is used instead, so the click is always wrong.
        TextView wrong = keys(a).get(hint.getId() == 5 ? 5 : 4);
        click(wrong);
        assertTrue(marked(after(a, R.string.your_word)));
        // Index count + 1 lies past the letter keys; by the comment above, this is backspace.
        click(keys(a).get(DictLetter.count() + 1));
        // Removing the wrong letter brings the hint back to the same key.
        assertEquals(hint.getId(), hintKey(a).getId());

        // Presses each hinted key until none is left. The cap of 30 presses stops a hint that
        // never clears from looping forever.
        for (int n = 0; n < 30 && (hint = hintKey(a)) != null; n++) click(hint);
        assertNull(hintKey(a));
        TextView written = after(a, R.string.your_word);
        assertFalse(marked(written));
        assertEquals(word, written.getText().toString());
        stop(c);
    }

    @Test
    public void qaafSaidAsHamzaIsHintedAtTheQaafKeyThatIsAccepted() {
        Bundle saved = new Bundle(); // the state a rotation keeps, on the word قَهوَة (S1Z\1[)
        saved.putInt("formId", 2019);
        saved.putString("writing", "");
        saved.putString("markedWriting", "");
        saved.putBoolean("ShowWord", true);
        // setup(saved) restores the word from the bundle, as after a rotation, so no search is
        // needed.
        ActivityController<ReadWriteActivity> c = Robolectric.buildActivity(ReadWriteActivity.class).setup(saved);
        TextView hint = hintKey(c.get());
        // The hint must sit on the key of the letter Arabic.inter(34).
        assertEquals(DictLetter.findByInter(Arabic.inter(34)).getKeyPos(), hint.getId());
        click(hint);
        // Pressing that key is accepted without a mark, and the hint moves to another key.
        assertFalse(marked(after(c.get(), R.string.your_word)));
        assertNotEquals(hint.getId(), hintKey(c.get()).getId());
        stop(c);
    }

    @Test
    public void writingSurvivesRotationAndNextBringsANewWord() {
        ActivityController<ReadWriteActivity> c = start();
        // One correct letter is typed first, so the written text that must survive recreate is not
        // empty.
        click(hintKey(c.get()));
        String word = after(c.get(), R.string.copy_word).getText().toString();
        String written = after(c.get(), R.string.your_word).getText().toString();
        c.recreate();
        assertEquals(word, after(c.get(), R.string.copy_word).getText().toString());
        assertEquals(written, after(c.get(), R.string.your_word).getText().toString());

        click(icon(c.get(), Image.NEXT));
        ReadWriteActivity a = c.get();
        until("the next word", () -> shows(a, a.getString(R.string.start_typing)));
        assertNotNull(hintKey(a));
        stop(c);
    }

    @Test
    public void keysAndPlayBeforeTheFirstWordAreIgnored() {
        List<Runnable> held = new ArrayList<>(); // the first word's search waits until the test runs it
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<ReadWriteActivity> c = Robolectric.buildActivity(ReadWriteActivity.class).setup();
        ReadWriteActivity a = c.get();
        // The first search is still held, so the key press and the play press must both be
        // ignored, and the written slot still reads searching.
        click(keys(a).get(1));
        click(icon(a, Image.PLAY));
        assertEquals(a.getString(R.string.searching), after(a, R.string.your_word).getText().toString());
        held.remove(0).run();
        until("a word", () -> shows(a, a.getString(R.string.start_typing)));
        stop(c);
    }

    @Test
    public void timedWordIsHiddenFiveSecondsAfterItsOwnStart() throws Exception {
        Pref.setReadWord(ReadOptionsActivity.IDO_WORD_TIME);
        List<Runnable> held = new ArrayList<>(); // each search runs when the test says
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<ReadWriteActivity> c = Robolectric.buildActivity(ReadWriteActivity.class).setup();
        ReadWriteActivity a = c.get();
        // Runs the first word's search, then shows that word for one second before pressing Next.
        held.remove(0).run();
        idle();
        Thread.sleep(1000); // the first word has been shown for a second
        icon(a, Image.NEXT).performClick();
        held.remove(0).run();
        // The clock is taken when the second word's search runs. The first word's timer would end
        // about four seconds after this point.
        long next = System.currentTimeMillis();
        until("the next word", () -> shows(a, a.getString(R.string.start_typing)));
        until("the word hidden", () -> a.getString(R.string.your_word).equals(after(a, R.string.copy_word).getText().toString()));
        // At least 5000 ms must pass, so the timer restarted with the new word.
        assertTrue(System.currentTimeMillis() - next >= 5000); // not at the first word's five seconds
        stop(c);
    }

    @Test
    public void wordHiddenAtFirstKeyWhenSoSet() {
        Pref.setReadWord(ReadOptionsActivity.IDO_WORD_KEY);
        ActivityController<ReadWriteActivity> c = start();
        assertNotNull(after(c.get(), R.string.copy_word));
        // With IDO_WORD_KEY the word stays shown until the first key is pressed.
        assertNotEquals(c.get().getString(R.string.your_word), after(c.get(), R.string.copy_word).getText().toString());
        click(hintKey(c.get()));
        // After a key press the copy slot shows the your_word label in place of the word.
        assertEquals(c.get().getString(R.string.your_word), after(c.get(), R.string.copy_word).getText().toString());
        // The HIDDEN icon shows the word again.
        click(icon(c.get(), Image.HIDDEN));
        assertNotEquals(c.get().getString(R.string.your_word), after(c.get(), R.string.copy_word).getText().toString());
        stop(c);
    }
}
