/*
 * Robolectric tests of the reading options screen. Choosing the "advanced" preset writes the
 * keyboard, word and hint preferences and checks the matching radio buttons. A radio button click
 * is stored at once. The write icon starts ReadWriteActivity, which is then built and checked
 * against those preferences. A second test opens help from the menu of each of the three reading
 * screens and expects an anchor named after the screen.
 */
package com.miterix.ead21;

import static com.miterix.ead21.LearnTestSupport.*;
import static com.miterix.ead21.ReadLearnActivityTest.keys;
import static com.miterix.ead21.ReadWriteActivityTest.after;
import static com.miterix.ead21.ReadWriteActivityTest.hintKey;
import static com.miterix.ead21.RefTestSupport.started;
import static com.miterix.ead21.SettingsActivityTest.menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadOptionsActivityTest {

    @Before
    public void setUp() throws Exception {
        host();
    }

    /**
     * Reports whether the radio button with this id is checked. A missing button fails the test,
     * and fail throws, so the final return never runs.
     */
    static boolean checked(Activity a, int id) {
        for (RadioButton b : views(a, RadioButton.class)) if (b.getId() == id) return b.isChecked();
        fail("no option " + id);
        return false;
    }

    @Test
    public void presetAndChoicesAreStoredAndUsedByTheWritingScreen() {
        ActivityController<ReadOptionsActivity> c = Robolectric.buildActivity(ReadOptionsActivity.class).setup();
        ReadOptionsActivity a = c.get();
        // The advanced preset stores an Arabic keyboard, a hidden word and no hints.
        click(text(a, a.getString(R.string.advanced)));
        assertEquals(ReadOptionsActivity.IDO_KEYBOARD_ARABIC, Pref.getReadKeyboard());
        assertEquals(ReadOptionsActivity.IDO_WORD_HIDE, Pref.getReadWord());
        assertEquals(ReadOptionsActivity.IDO_HINT_NEVER, Pref.getReadHint());
        assertTrue(checked(a, ReadOptionsActivity.IDO_WORD_HIDE));

        for (RadioButton b : views(a, RadioButton.class))
            if (b.getId() == ReadOptionsActivity.IDO_KEYBOARD_TRANSLITERATED) click(b);
        assertEquals(ReadOptionsActivity.IDO_KEYBOARD_TRANSLITERATED, Pref.getReadKeyboard());

        click(icon(a, Image.WRITE));
        // The intent the options screen started is used to build the writing screen.
        Intent write = shadowOf(a).getNextStartedActivity();
        assertEquals(ReadWriteActivity.class.getName(), write.getComponent().getClassName());
        ActivityController<ReadWriteActivity> w = Robolectric.buildActivity(ReadWriteActivity.class, write).setup();
        ReadWriteActivity rw = w.get();
        until("a word", () -> shows(rw, rw.getString(R.string.start_typing)));
        // Because the word is hidden, the copy slot shows the your_word label instead of the word.
        assertEquals(rw.getString(R.string.your_word), after(rw, R.string.copy_word).getText().toString());
        // With hints off, no key carries the hint colour.
        assertNull(hintKey(rw));
        TextView first = keys(rw).get(0);
        // On the transliterated keyboard, the first key shows the transliteration of letter 1.
        assertEquals(DictLetter.findByKeyPos(1).getTrans(), first.getText().toString());
        stop(w);
        stop(c);
    }

    @Test
    public void menuHelpOpensEachReadingScreensOwnPlace() {
        for (Class<? extends Activity> screen : List.of(ReadOptionsActivity.class, ReadLearnActivity.class, ReadWriteActivity.class)) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
            menu(c.get(), c.get().getString(R.string.app_help));
            // For example, ReadLearnActivity becomes "readlearn", so the Filename extra must be
            // "help.html#readlearn".
            String place = screen.getSimpleName().replace("Activity", "").toLowerCase();
            assertEquals("help.html#" + place, started(c.get(), HelpActivity.class).getStringExtra("Filename"));
            stop(c);
        }
    }
}
