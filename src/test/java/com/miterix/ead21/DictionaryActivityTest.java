/*
 * Drives the Dictionary screen under Robolectric through the views a user sees. Each test starts a
 * fresh process and opens the screen from the Search screen's action bar. startAt then fills the
 * editor and fires the search action so the list moves to that word, and the test taps rows and
 * reads what is shown or which activity was started. The English test expands a row in two steps,
 * closes it on a third tap and then opens the word. The Egyptian test first switches the index
 * spinner, so the editor takes the Arabic typeface, and then types the word in Arabic script.
 */
package com.miterix.ead21;

import static com.miterix.ead21.RefTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dictionary: the alphabetical list of an index around a word, rows that expand, a tap opens the word. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryActivityTest {
    @Before
    public void freshApp() throws Exception {
        // Runs before each test, so no screen, preference or database from an earlier test carries
        // over.
        newProcess();
    }

    @Test
    public void englishListAroundAWordExpandsAndOpensIt() throws Exception {
        Activity dictionary = open();
        assertTrue(screen(dictionary), screen(dictionary).contains("|EN|big|adj|Also: large.|EN|bread|"));
        // Rows use the word id as their view id, so row 104 (kitchen) has no view until the list
        // is moved to words near ki.
        assertNull(dictionary.findViewById(104));
        startAt(dictionary, "ki");
        LayoutWord row = (LayoutWord) dictionary.findViewById(104);
        // Each tap moves the row one step further: the first shows maTbakh, the second adds
        // kitchens, and the third closes the row again.
        tap(row);
        assertTrue(texts(row).toString(), texts(row).contains("maTbakh") && !texts(row).contains("kitchens"));
        tap(row);
        assertTrue(texts(row).toString(), texts(row).contains("maTbakh") && texts(row).contains("kitchens"));
        tap(row);
        assertFalse(texts(row).contains("maTbakh"));
        tap(text(dictionary, "kitchen"));
        assertEquals(104, started(dictionary, WordActivity.class).getIntExtra("WordId", 0));
        // the menu's help opens the dictionary's place
        SettingsActivityTest.menu(dictionary, "Help on this screen");
        assertEquals("help.html#dictionary", started(dictionary, HelpActivity.class).getStringExtra("Filename"));
    }

    @Test
    public void egyptianIndexFindsAWordTypedInArabicScript() throws Exception {
        Activity dictionary = open();
        // Position 1 of the first spinner is the Egyptian index; idle lets the list and editor
        // rebuild before they are checked.
        views(dictionary.getWindow().getDecorView(), Spinner.class).get(0).setSelection(1);
        idle();
        // the editor takes the Arabic typeface, as the list does
        assertEquals(Font.getArabic(), views(dictionary.getWindow().getDecorView(), EditText.class).get(0).getTypeface());
        assertNull(dictionary.findViewById(204));
        startAt(dictionary, "مطبخ");
        tap(text(dictionary, "maTbakh"));
        assertEquals(204, started(dictionary, WordActivity.class).getIntExtra("WordId", 0));
    }

    private static Activity open() throws Exception {
        Activity search = launch();
        tap(search.getActionBar().getCustomView().findViewById(R.id.dictionary));
        return next(search, DictionaryActivity.class);
    }

    /**
     * Uses the same editor action as the keyboard's search key, then idles the main looper so the
     * list is rebuilt around the word before the caller looks for its row.
     */
    private static void startAt(Activity dictionary, String word) {
        EditText edit = views(dictionary.getWindow().getDecorView(), EditText.class).get(0);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }
}
