package com.miterix.ead21;

import static com.miterix.ead21.RefTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shipped dictionary (data/dictionary, built by data/MakeDb.java) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class DictDataTest {

    @Before
    public void freshApp() throws Exception {
        // Each test starts from a new process, so the dictionary is copied from the asset as on a
        // new install.
        newProcess();
    }

    @Test
    public void newInstallCopiesTheAssetAndASearchFindsAWordWithItsTranslation() throws Exception {
        Activity search = launch();
        assertEquals(SearchActivity.class, search.getClass());
        assertTrue(DictDb.getDbFile(search).exists());
        DictDb db = new DictDb();
        assertEquals(DictDb.REQ_DB_VERSION, db.getDictVersion());
        // the stored digest lets the row through, the search text is decrypted with the word id
        assertEquals(327, db.findSimilarWords("house", "EN", 20)[0]);
        assertEquals("house", db.getWord(327).getWord());
        Dictword beet = db.getLinkedWords(327).get(0);
        assertEquals("بيت", Arabic.interToArabic(beet.getWord(), 0));
        // Arabic script must be turned into the letter code before an EG search; it then finds
        // بيت's id, 8569.
        assertEquals(8569, db.findSimilarWords(Arabic.KeyboardToInter("بيت"), "EG", 20)[0]);
        db.close();
    }

    @Test
    public void indexesAndExamplesMatchWhatTheScreensCompare() throws Exception {
        launch();
        DictDb db = new DictDb();
        // key tables hold the text typed for each collation, in order
        assertEquals(104, db.findInIndex("EN", 0, "kit"));
        assertEquals(18015, db.findInIndex("EG", 1, "katab"));
        assertEquals(18015, db.findInIndex("EG", 3, "كتب"));
        // one ex_word row per token of each side
        for (int id : db.getAllExampleIds(DictExample.ED_ALL)) {
            DictExample ex = db.getExample(id);
            // Each example's text is the message, so a failure names it. The stored counts must be
            // built with the same splitters, the Arabic side with true.
            assertEquals(ex.getExample(), English.splitWords(ex.getExample()).size(), ex.getWordCount(0));
            assertEquals(ex.getTranslation(), Arabic.splitWords(ex.getTranslation(), true).size(), ex.getWordCount(1));
        }
        db.close();
    }
}
