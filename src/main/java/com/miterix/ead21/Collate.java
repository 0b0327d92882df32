/*
 * Chooses the collation used to sort and compare Arabic word input: LITERAL for non-Arabic
 * languages, otherwise the mode mapped from Pref.getShowEuropean through EuroCollate, with
 * getForInput switching to ARABIC when typed text has a character above 0x600.
 */
package com.miterix.ead21;

/**
 * Collate/sort/compare for Arabic word input (literal, transliteration, pronounced or Arabic script)
 *
 */
public class Collate {

    private static final int LITERAL = 0;
    private static final int TRANS = 1;
    private static final int PRONOUNCED = 2;
    private static final int ARABIC = 3;

    /**
     * Indexed by the preference value: 0 gives ARABIC, 1 PRONOUNCED, 2 TRANS.
     */
    private static final int EuroCollate[] = { ARABIC, PRONOUNCED, TRANS };

    public static int getDefault(Language lang) {
        int collate = LITERAL;
        if (lang.isArabic())
            collate = EuroCollate[Pref.getShowEuropean()];
        return collate;
    }

    public static int getForInput(Language lang, String str) {
        int collate = LITERAL;
        if (lang.isArabic()) {
            collate = EuroCollate[Pref.getShowEuropean()];
            for (int i = 0; i < str.length(); i++)
                if (str.charAt(i) > 0x600)
                    collate = ARABIC;
        }
        return collate;
    }

}
