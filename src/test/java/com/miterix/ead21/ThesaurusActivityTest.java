package com.miterix.ead21;

import static com.miterix.ead21.RefTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Thesaurus: sections and categories from the spinners, the words of a category, a word opened. */
@RunWith(RobolectricTestRunner.class)
public class ThesaurusActivityTest {
    @Before
    public void freshApp() throws Exception {
        newProcess();
    }

    @Test
    public void categoriesListTheirWordsAndOpenOne() throws Exception {
        Activity search = launch();
        tap(search.getActionBar().getCustomView().findViewById(R.id.thesaurus));
        Activity thesaurus = next(search, ThesaurusActivity.class);
        select(thesaurus, 0, 1);
        select(thesaurus, 1, 2);
        select(thesaurus, 2, 1);
        String shown = screen(thesaurus);
        assertTrue(shown, shown.contains("|Daily life|") && shown.contains("|Time|") && shown.contains("|bukra|"));
        assertFalse(shown, shown.contains("|akl|"));
        tap(text(thesaurus, "bukra"));
        Activity word = next(thesaurus, WordActivity.class);
        String opened = screen(word);
        assertTrue(opened, opened.startsWith("Thesaurus: Daily life: Time|  1 of 3  |bukra|"));
        assertTrue(opened, opened.contains("|tomorrow|"));
    }

    private static void select(Activity activity, int spinner, int position) {
        views(activity.getWindow().getDecorView(), Spinner.class).get(spinner).setSelection(position);
        idle();
    }
}
