package com.miterix.ead21;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The rules of the Arabic letter code (class Arabic) and of the example word split. */
public class ArabicTest {

    /**
     * The second argument of interToArabic turns vowel marks on (1) or off (0); shadda is kept
     * either way.
     */
    @Test
    public void verbPronounsShowInScriptTransliteratedAndPronounced() {
        Dictverb verb = new Dictverb();
        String youM = verb.getEgPronoun(Dictverb.CI_YOU_M), they = verb.getEgPronoun(Dictverb.CI_THEY);
        assertEquals("\u0625\u0646\u062a\u064e", Arabic.interToArabic(youM, 1));   // إنتَ
        assertEquals("\u0625\u0646\u062a", Arabic.interToArabic(youM, 0));         // no vowel marks
        // Transliteration writes the word's opening glottal stop as an apostrophe, and the
        // pronounced form drops it.
        assertEquals("'inta", Arabic.interToTrans(youM));
        assertEquals("inta", Arabic.interToPronounced(youM, false, true));
        // a doubled letter is one letter with shadda, shown even without vowel marks
        assertEquals("\u0647\u064f\u0645\u0651\u064e", Arabic.interToArabic(they, 1)); // هُمَّ
        assertEquals("\u0647\u0645\u0651", Arabic.interToArabic(they, 0));
        assertEquals("humma", Arabic.interToPronounced(they, false, true));
        // a long vowel at the end of a word is said short
        assertEquals("ana", Arabic.interToPronounced(verb.getEgPronoun(Dictverb.CI_I), false, true));
        // Spaces around the example stay in the pronounced form.
        assertEquals(" yimkin ", Arabic.interToPronounced(Dictverb.MODAL_EXAMPLE_EG, false, true));
    }

    @Test
    public void pronouncedFollowsJoinWordsAndCapitaliseAlveolar() {
        String activeParticiple = "9HWs8VtP2N7V", theAdjective = "8VtJ7P1[";
        // The second argument joins a word to a following article: true runs "ism" into "il-",
        // false keeps the space.
        assertEquals("ism il-faa\u0295il", Arabic.interToPronounced(activeParticiple, false, true));
        assertEquals("ismil-faa\u0295il", Arabic.interToPronounced(activeParticiple, true, true));
        // The article's l takes on the next consonant, and the third argument writes that
        // consonant as a capital (true) or as a dotted letter (false).
        assertEquals("iS-Sifa", Arabic.interToPronounced(theAdjective, false, true));
        assertEquals("i\u1e63-\u1e63ifa", Arabic.interToPronounced(theAdjective, false, false));
        assertEquals("\u0627\u0644\u0635\u0650\u0641\u064e\u0629", Arabic.interToArabic(theAdjective, 1));
        // a yaa after a damma is a consonant; أ before a waaw said uu says no a of its own
        assertEquals("buyuut", Arabic.interToPronounced("=:_\\>", false, true));
        assertEquals("uuDa", Arabic.interToPronounced("4\\K1[", false, true));
    }

    @Test
    public void highlightCodesBecomeTheOnlyBrackets() {
        // The codes from inter(73) and inter(74) open and close a highlight; the brackets enclose
        // the whole doubled letter, with its shadda in script.
        String marked = "Z:" + Arabic.inter(73) + "WW" + Arabic.inter(74) + "1";
        assertEquals("\u0647\u064f[\u0645\u0651]\u064e", Arabic.interToArabic(marked, 1));
        assertEquals("hu[mm]a", Arabic.interToTrans(marked));
        assertEquals("hu[mm]a", Arabic.interToPronounced(marked, true, true));
        // [ and ] are the codes of ة and ؤ, which must not come out as brackets
        assertEquals("\u0645\u0624\u0646\u0651\u062b\u0629", Arabic.interToArabic("W]XX?[", 1));
    }

    @Test
    public void typedArabicComesBackToTheSameCode() {
        // the search keys, a doubled letter with marks, the letter forms of ReadLearn, lone marks
        for (String x : new String[] {"2=>?@ACDEFGHIJKLMNOPSUVWXZ\\_s=", "Z:WW1", "9X>7", "=ds",
                "d=d", "d=", "1", "c"})
            assertEquals(x, Arabic.KeyboardToInter(Arabic.interToArabic(x, 1)));
        assertEquals("", Arabic.KeyboardToInter(""));
        // A presentation form gives the plain letter's code, and a space comes back as s.
        assertEquals("=s=", Arabic.KeyboardToInter("\ufe8f \u0628"));           // presentation form
        // Shadda typed after the vowel mark still comes back as the doubled letter before the
        // mark.
        assertEquals("WW1", Arabic.KeyboardToInter("\u0645\u064e\u0651"));      // mark before shadda
    }

    @Test
    public void sentencesSplitIntoOneTokenPerWord() {
        String eg = "=7d8Vt=_>s9X>1" + Arabic.inter(71) + "s";
        // With false each token keeps its trailing s (the space code); with true the tokens lose
        // it.
        assertEquals(Arrays.asList("=7d", "8Vt=_>s", "9X>1ws"), Arabic.splitWords(eg, false));
        assertEquals(Arrays.asList("=7d", "8Vt=_>", "9X>1w"), Arabic.splitWords(eg, true));
        // An English token keeps its trailing space and punctuation, and a lone dash stays with
        // the word before it.
        assertEquals(Arrays.asList("I ", "(can) ", "go - ", "now."), English.splitWords("I (can) go - now."));
    }
}
