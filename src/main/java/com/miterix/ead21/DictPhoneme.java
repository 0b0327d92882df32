package com.miterix.ead21;

import android.widget.TextView;

import java.util.ArrayList;

public class DictPhoneme {
    public static final char ID_PHONEME_ALL     = '\0';
    public static final char ID_PHONEME_UNKNOWN = '\1';

    /**
     * Returned for out-of-range indexes; created before AllPhonemes so its constructor does not
     * add it to the list.
     */
    private static DictPhoneme PhonemeUnknown;
    private static ArrayList<DictPhoneme> AllPhonemes;     // Table of all phonemes
    private static ArrayList<LanguagePhonemeList> LanguagePhonemes;  // Language phonemes
    private static ArrayList<DictPhoneme> TempPhonemes;    // Table holding language phonemes

    // Attributes of all the phonetics used in one of the languages
    private char PhonemeId;      // Phoneme identifier
    private String Symbol;       // Symbol that represents the phoneme
    private int Group;           // Phoneme group
    private String Examples;     // Words in which this sound occurs
    private Maker maker;         // Creates the text views

    // Create the phoneme list
    public static void initialise() {
        if (AllPhonemes == null) {
            // Create an unknown phoneme - it won't be added to the list
            PhonemeUnknown = new DictPhoneme(ID_PHONEME_UNKNOWN, "?", -1);

            // Declare an empty allPhonetics
            AllPhonemes = new ArrayList<>();
            LanguagePhonemes = new ArrayList<>();

            // Set up all phonemes
            DictDb conn = new DictDb();
            // Fills AllPhonemes through the first constructor, which must happen before the
            // language lists look phonemes up.
            conn.getAllPhonemes();

            // Set up the phoneme symbols for each selectable language
            for (Language l : Language.getIndexes()) {
                // Create a list of phoneme examples
                TempPhonemes = new ArrayList<>();
                conn.getLanguagePhonemes(l.getCode());

                // Add the phoneme example list to the list table
                LanguagePhonemeList list = new LanguagePhonemeList();
                list.language = l.getCode();
                list.Phonemes = TempPhonemes;
                LanguagePhonemes.add(list);
            }
            // Cleared so example phonemes made later are not added to the last language's list.
            TempPhonemes = null;
            conn.close();
        }
    }
    
    public DictPhoneme(char id, String symbol, int group) {
        PhonemeId = id;
        Symbol = symbol;
        Group = group;
        if (AllPhonemes != null)
            AllPhonemes.add(this);
    }
    
    /**
     * Copies symbol and group from the master entry; throws NullPointerException if that id was
     * not loaded.
     */
    public DictPhoneme(char id, String examples) {
        // Find the phoneme record
        DictPhoneme thisPhoneme = findAllPhoneme(id);
        // Define example attributes for the phoneme
        PhonemeId = id;
        Symbol = thisPhoneme.Symbol;
        Group = thisPhoneme.Group;
        Examples = examples;

        // Add the phoneme example to the phoneme list
        if (TempPhonemes != null)
            TempPhonemes.add(this);
    }

    // Phoneme list for a given language
    private static ArrayList<DictPhoneme> getLanguagePhonemeList(String language) {
        ArrayList<DictPhoneme> lp = null;
        // Continues past the first match, so a repeated language code returns the last list; a
        // missing code returns null and the callers then throw.
        for (LanguagePhonemeList list : LanguagePhonemes)
            if (language.equals(list.language))
                lp = list.Phonemes;
        return lp;
    }

    // Number of selectable phoneme examples for a given language
    public static int getLanguageCount(String language) {
        return getLanguagePhonemeList(language).size();
    }

    // Phoneme example for a given phoneme no and language
    public static DictPhoneme getLanguagePhoneme(String language, int index) {
        ArrayList<DictPhoneme> lp = getLanguagePhonemeList(language);
        boolean valid = (index >= 0 && index < lp.size());

        if (valid)
            return lp.get(index);
        else
            return PhonemeUnknown;
    }

    // Return the phoneme definition for a given id
    private static DictPhoneme findAllPhoneme(char id) {
        DictPhoneme thisPhoneme = null;
        for (DictPhoneme p : AllPhonemes)
            if (p.PhonemeId == id) {
                thisPhoneme = p;
                break;
            }
        return thisPhoneme;
    }

    // Phoneme identifier
    public int getId() {
        return PhonemeId;
    }

    // Phoneme symbol
    public String getSymbol() {
        return Symbol;
    }

    // Examples in which the sound occurs
    public String getExamples() {
        return Examples;
    }
    
    // Maker used to create the text views
    public void setMaker(Maker mk) {
    	maker = mk;
    }
    
    // Display the phoneme symbol in a text view
    public TextView makeSymbolView() {
        // setMaker must be called first, otherwise maker is null.
        TextView v = maker.makeTextView(getSymbol(), Pref.getTextSize(), Colour.getPhoneme());
        v.setTypeface(Font.getPhonetic());
        return v;
    }
    
    // Display examples of the phoneme in a text view
    public TextView makeExamplesView() {
        return maker.makeTextView(getExamples(), Pref.getTextSize(), Colour.getText());
    }
    
    // Convert a string of phoneme codes to symbols
    public static String toString(String phonemes) {
        // Wraps the symbols in slashes, e.g. two codes become "/ab/"; an unknown code throws
        // NullPointerException.
        StringBuilder result = new StringBuilder();

        result.append('/');
    	for (int i = 0; i < phonemes.length(); i++) {
    		// Add symbol for phoneme
            result.append(findAllPhoneme(phonemes.charAt(i)).Symbol);
    	}
    	result.append('/');
    	return result.toString();
    }

    // Convert a string of phoneme codes to symbols, markup with changed phonemes
    public static String toMarkedString(String phonemes, char note) {
        StringBuilder result = new StringBuilder();
        boolean changed = false;

        result.append('/');
        for (int i = 0; i < phonemes.length(); i++) {
            // Check if we're at an annotated phoneme
            boolean noted = (phonemes.charAt(i) == note);
            // Tags are opened or closed only when the state changes, so a run of noted characters
            // shares one font span.
            if (noted != changed) {
                changed = noted;
                if (noted)
                    result.append("<font color='RED'>");
                else
                    result.append("</font>");
            }
            // Add symbol for phoneme
            result.append(findAllPhoneme(phonemes.charAt(i)).Symbol);
        }

        // Terminate the last annotation segment
        if (changed)
            result.append("</font>");

        // Append the end of the IPA string
        result.append('/');
        return result.toString();
    }

    // Language-phoneme list
    private static class LanguagePhonemeList {
        String language;  // Language code
        ArrayList<DictPhoneme> Phonemes; // Phoneme record
    }
}
