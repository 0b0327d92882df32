/*
 * Robolectric tests of the usage-rating screen, with each test starting from a fresh process. The
 * screen steps through unrated English words in order, and each rating button writes a usage value
 * to the dictionary database and moves on to the next word. The export button writes "id,rank"
 * lines to sounds/rank.txt under the files directory and toasts that file's path.
 */
package com.miterix.ead21;

import static com.miterix.ead21.NetworkJobsTest.read;
import static com.miterix.ead21.RefTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Usage rating: the English words without a usage are rated one by one and the rated words exported. */
@RunWith(RobolectricTestRunner.class)
public class UsageActivityTest {
    @Before
    public void freshApp() throws Exception {
        newProcess();
    }

    @Test
    public void ratingsAreWrittenToTheDictionaryAndExported() throws Exception {
        Activity usage = start(new Intent(RuntimeEnvironment.getApplication(), UsageActivity.class));
        assertTrue(screen(usage), screen(usage).startsWith("Word 1 of 8|in|"));
        tap(text(usage, "Common"));
        assertTrue(screen(usage), screen(usage).startsWith("Word 2 of 8|I|"));
        tap(text(usage, "Essential"));
        assertTrue(screen(usage), screen(usage).startsWith("Word 3 of 8|he|"));
        DictDb dictionary = new DictDb();
        // "Common" is stored as usage 3 and "Essential" as 5 for words 124 and 125, while the
        // third word, shown but not rated, keeps 0.
        assertEquals(3, dictionary.getWord(124).getUsage());
        assertEquals(5, dictionary.getWord(125).getUsage());
        assertEquals(0, dictionary.getWord(126).getUsage());
        dictionary.close();

        tap(text(usage, "Export database"));
        File rank = new File(usage.getFilesDir(), "sounds/rank.txt");
        assertEquals(rank.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // id and frequency rank of every rated English word: the 24 rated before and the 2 new
        String exported = read(rank);
        // Lines are CRLF-separated "id,rank" pairs, and words 124 and 125 export ranks 6 and 11,
        // so the exported rank is not the usage value itself.
        assertTrue(exported, exported.startsWith("102,900\r\n103,650\r\n") && exported.contains("\r\n124,6\r\n125,11\r\n"));
        // 24 earlier ratings plus 2 new give 26 lines, since String.split drops a trailing empty
        // piece when the file ends with CRLF.
        assertEquals(26, exported.split("\r\n").length);
        assertFalse(exported, exported.contains("126,"));
    }
}
