/*
 * Robolectric tests of the timed vocabulary player, which moves through the stored words by
 * itself, holding each for the ask time and answer time from Pref and fetching and playing their
 * sounds. setUp sets both times to 1, turns examples off and widens the range to all words, so
 * each test waits only briefly.
 */
package com.miterix.ead21;

import static com.miterix.ead21.LearnTestSupport.*;
import static com.miterix.ead21.VocabLearningActivityTest.addWords;
import static com.miterix.ead21.VocabLearningActivityTest.position;
import static org.junit.Assert.*;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VocabPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        host();
        Pref.setVocabSince(6);   // all
        Pref.setAskTime(1);
        Pref.setAnswerTime(1);
        Pref.setVocabPlayExamples(false);
    }

    @Test
    public void timedCycleAsksAnswersAndPlaysTheWordsSounds() {
        addWords(3);
        AtomicInteger players = new AtomicInteger();
        // Every MediaPlayer that Robolectric creates is counted; the getsound request count is
        // taken before the player starts so that only new requests are compared.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        int asked = server.requests("/online/getsound.php");
        ActivityController<VocabPlayerActivity> c = Robolectric.buildActivity(VocabPlayerActivity.class).setup();
        VocabPlayerActivity a = c.get();
        until("the first word", () -> position(a, 3) == 1);
        until("the second word", () -> position(a, 3) == 2);
        assertTrue(players.get() > 0);
        assertTrue(server.requests("/online/getsound.php") > asked);

        click(icon(a, Image.PAUSE));
        assertNotNull(icon(a, Image.PLAYER));
        c.recreate();
        // Pausing shows the play icon, and after recreate the player must still be paused on the
        // second word.
        assertEquals(2, position(c.get(), 3));
        assertNotNull(icon(c.get(), Image.PLAYER));
        stop(c);
    }

    @Test
    public void playsAtMostTheWordsPerCycle() {
        addWords(7);
        Pref.setMaxVocabCycleWords(5);
        ActivityController<VocabPlayerActivity> c = Robolectric.buildActivity(VocabPlayerActivity.class).setup();
        // Seven words are stored but at most five play per cycle, so the position line reads "n of
        // 5".
        assertTrue(position(c.get(), 5) > 0);
        stop(c);
    }

    static int saved(ActivityController<?> c, String key) {
        Bundle state = new Bundle();
        // Reads one int from the state the activity saves; a key missing from the bundle reads as
        // 0.
        c.saveInstanceState(state);
        return state.getInt(key);
    }

    @Test
    public void theRereadAfterTheLastCycleAsksItsFirstWordAndStopsWithNone() {
        int[] ids = addWords(1);
        Pref.setMaxVocabCycles(1);
        ActivityController<VocabPlayerActivity> c = Robolectric.buildActivity(VocabPlayerActivity.class).setup();
        // CycleNo reaches 1 for the single allowed cycle and goes back to 0 for the reread that
        // follows, and the saved state must then not be 3.
        until("a cycle", () -> saved(c, "CycleNo") == 1);
        until("the reread", () -> saved(c, "CycleNo") == 0);
        assertNotEquals(3, saved(c, "State"));   // not the examples of the last word
        // Hiding the only word leaves the next reread empty, so the player shows no_vocab and
        // drops its pause icon.
        VocabLearningActivityTest.hide(ids[0], true);
        until("the next reread", () -> shows(c.get(), c.get().getString(R.string.no_vocab)));
        assertNull(icon(c.get(), Image.PAUSE));
        stop(c);
    }
}
