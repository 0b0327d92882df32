/*
 * Robolectric tests of the word screen reached from the dictionary list. It shows a word's forms,
 * translations and its "n of N" place in the list, and horizontal swipes move to the next or
 * previous word. A long-press menu opens other screens or adds the word to the personal list, and
 * similar words load in the background. Render.highlight's handling of nested brackets in notes is
 * checked as well.
 */
package com.miterix.ead21;

import static com.miterix.ead21.RefTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Word: a word opened from a list, with its translations, forms, notes, position and menu. */
@RunWith(RobolectricTestRunner.class)
public class WordActivityTest {
    @Before
    public void freshApp() throws Exception {
        newProcess();
    }

    @Test
    public void wordFromTheDictionaryShowsItsDetailsAndSwipesToTheNext() throws Exception {
        Activity word = openWord("ho", "house");
        String shown = screen(word);
        // "house" sits 14th of 32 in the English dictionary list, with its forms and translations
        // shown as separate cells.
        assertTrue(shown, shown.contains("Dictionary: English|  14 of 32  |"));
        assertTrue(shown, shown.contains("|Forms|") && shown.contains("|houses|"));
        assertTrue(shown, shown.contains("|Translations|") && shown.contains("|Also: home.|"));
        // Dragging from x 600 to 100 moves to the next word, "I"; two drags the other way go back
        // past "house" to the 13th word, "hello".
        swipe(word, 600, 100);
        assertTrue(screen(word), screen(word).contains("|  15 of 32  |I|"));
        swipe(word, 100, 600);
        swipe(word, 100, 600);
        assertTrue(screen(word), screen(word).contains("|  13 of 32  |hello|"));
    }

    @Test
    public void longPressMenuOpensEachScreen() throws Exception {
        Activity word = openWord("wr", "write");
        contextMenu(text(word, "write"), "Word details");
        // Each menu entry starts its screen with id 17052 in the WordId extra; "Add to vocabulary"
        // asks first, and its positive button stores the word in PersDb.
        assertEquals(17052, started(word, WordActivity.class).getIntExtra("WordId", 0));
        contextMenu(text(word, "write"), "Verb tables");
        assertEquals(17052, started(word, VerbActivity.class).getIntExtra("WordId", 0));
        contextMenu(text(word, "write"), "Examples of use");
        assertEquals(17052, started(word, ExampleActivity.class).getIntExtra("WordId", 0));
        contextMenu(text(word, "write"), "Add to vocabulary");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        PersDb personal = new PersDb();
        assertTrue(personal.isPresent(17052));
        personal.close();
    }

    @Test
    public void similarWordsFoundLateGoToTheirOwnWordAndScreenOnly() throws Exception {
        Activity word = openWord("ho", "house");
        List<Runnable> held = new ArrayList<>();
        // Background tasks are held, so the similar-word searches finish late, after two swipes
        // and after another word's screen has been opened.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        swipe(word, 600, 100);
        swipe(word, 600, 100);
        contextMenu(text(word, "in"), "Word details");
        Activity other = next(word, WordActivity.class);
        // Running the held tasks at once must send each result only to the screen and word it was
        // started for: the first screen stays on word 16, and each screen lists a single Similar
        // words section.
        for (Runnable r : held) r.run();
        idle();
        assertTrue(screen(word), screen(word).contains("|  16 of 32  |"));
        for (Activity shown : new Activity[] {word, other}) {
            String texts = screen(shown);
            assertTrue(texts, texts.contains("|Similar words|"));
            assertEquals(texts, texts.indexOf("|Similar words|"), texts.lastIndexOf("|Similar words|"));
        }
    }

    @Test
    public void noteWithTwoOpenersBeforeOneCloserKeepsItsText() {
        android.text.SpannableString shown = Render.highlight("(see (also) this)");
        // Every letter of the note must survive with one bracket pair still in the text, and
        // exactly one span must be applied.
        assertEquals("see (also this)", shown.toString());
        assertEquals(1, shown.getSpans(0, shown.length(), Object.class).length);
    }

    private static void swipe(Activity activity, float fromX, float toX) {
        // The same three-event gesture runs at a fixed y of 400 with 20 ms steps, and idle() lets
        // the word change settle before the screen is read.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 400, 0));
        idle();
    }
}
