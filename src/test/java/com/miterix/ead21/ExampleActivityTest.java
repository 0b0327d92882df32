/*
 * Checks the Examples screen through the views a user sees. All examples are reached from the
 * Search screen's action bar and paged with the view that follows the counter. A word of an
 * example is selected and then opened, and the difficulty spinner narrows the list. The examples
 * of a word and of its part of speech are opened from context menus on the Word screen, and the
 * word that led there is drawn in the selected colour. Screens are compared as the joined text
 * that screen from RefTestSupport returns, so each assertion names the exact order of the labels.
 */
package com.miterix.ead21;

import static com.miterix.ead21.RefTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Examples: all examples, those of a word and of a part of speech, by difficulty, words marked. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    @Before
    public void freshApp() throws Exception {
        // Runs before each test, so each one starts at example 1 with no word selected.
        newProcess();
    }

    @Test
    public void allExamplesFromTheActionBar() throws Exception {
        Activity search = launch();
        tap(search.getActionBar().getCustomView().findViewById(R.id.examples));
        Activity examples = next(search, ExampleActivity.class);
        assertTrue(screen(examples), screen(examples).contains("|  1 of 11  |English|The |house |is |big.|"));
        // The view laid out right after the counter steps forward, from 1 of 11 to 2 of 11.
        tap(after(text(examples, "  1 of 11  ")));
        assertTrue(screen(examples), screen(examples).contains("|  2 of 11  |English|I |drink |tea.|"));
        // a word of the example is selected and shown, and opens from there
        tap(text(examples, "tea."));
        // Tapping a word of the example colours it as selected and shows its dictionary entry,
        // tea, which then opens word 111.
        assertEquals(Colour.getSelected(), text(examples, "tea.").getCurrentTextColor());
        assertTrue(screen(examples), screen(examples).contains("|tea|"));
        tap(text(examples, "tea"));
        assertEquals(111, started(examples, WordActivity.class).getIntExtra("WordId", 0));
        // the difficulty spinner keeps the examples of one difficulty
        views(examples.getWindow().getDecorView(), Spinner.class).get(0).setSelection(2);
        // Position 2 of the difficulty spinner keeps only the difficult examples, 3 of the 11.
        idle();
        assertTrue(screen(examples), screen(examples).contains("|Difficult|  1 of 3  |English|Tomorrow |I |will |eat |bread "));
    }

    @Test
    public void examplesOfAWordAndOfItsPartOfSpeech() throws Exception {
        Activity word = openWord("wr", "write");
        contextMenu(text(word, "write"), "Examples of use");
        Activity examples = next(word, ExampleActivity.class);
        assertTrue(screen(examples), screen(examples).startsWith("  1 of 1  |English|He |writes |in |the |kitchen.|"));
        // The example opened from the verb write has its inflected form writes marked, not the
        // exact word.
        assertEquals(Colour.getSelected(), text(examples, "writes ").getCurrentTextColor());
        contextMenu(text(word, "v"), "Examples of use");
        examples = next(word, ExampleActivity.class);
        // Through the part of speech v the list holds 4 examples, and the marked word drink is a
        // different verb from the one the menu was opened on.
        assertTrue(screen(examples), screen(examples).startsWith("  1 of 4  |English|I |drink |tea.|"));
        assertEquals(Colour.getSelected(), text(examples, "drink ").getCurrentTextColor());
    }

    /**
     * The sibling that comes right after view in its parent; here it is the forward control beside
     * the counter.
     */
    private static View after(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        return parent.getChildAt(parent.indexOfChild(view) + 1);
    }
}
