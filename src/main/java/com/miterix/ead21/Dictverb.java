/*
 * Holds one verb form record: an id, a mood index and an array of conjugated strings indexed by
 * person. The MI_ constants number the moods, and the mood picks the localized name and
 * description from resource arrays and a help anchor. The CI_ constants number the persons passed
 * to getCase, setCase and getEgPronoun.
 */
package com.miterix.ead21;

import android.content.Context;

public class Dictverb {

    private String[] Cases;
    private int id, Mood;

    public Dictverb() {
        // Eight slots, one per person from CI_I to CI_THEY; each stays null until setCase fills
        // it.
        Cases = new String[8];
    }

    public int getId() {
        return id;
    }

    public void setId(int Id) {
        id = Id;
    }


    static final int MI_PERFECT = 0;
    static final int MI_IMPERFECT = 1;
    static final int MI_BI_IMPERFECT = 2;
    static final int MI_HA_IMPERFECT = 3;
    static final int MI_IMPERATIVE = 4;
    static final int MI_ACTIVE_PARTICIPLE = 5;
    static final int MI_PASSIVE_PARTICIPLE = 6;

    public int getMood() {
        return Mood;
    }

    public String getMoodName(Context context) {
        String[] names = context.getResources().getStringArray(R.array.mood_name);
        // Mood indexes the localized mood_name array directly, as the description lookup does with
        // mood_description.
        return names[Mood];
    }

    public String getMoodDescription(Context context) {
        String[] descriptions = context.getResources().getStringArray(R.array.mood_description);
        return descriptions[Mood];
    }

    private static String[] moodHelp = {
            "perfect", "imperfect", "bi-imperfect", "ha-imperfect", "imperative",
            "active", "passive"
    };

    public static String getMoodHelp(int index) {
        // Builds a help page anchor; index 0 gives verbs.html#perfect.
        return "verbs.html#" + moodHelp[index];
    }

    public void setMood(int mood) {
        Mood = mood;
    }


    static final String inter_space = "s";
    static final String MODAL_EXAMPLE_EN = "might";
    static final String MODAL_EXAMPLE_EG = "s_7WU7Xs";


    static final int CI_I = 0;
    static final int CI_WE = 1;
    static final int CI_YOU_M = 2;
    static final int CI_YOU_F = 3;
    static final int CI_YOU_PL = 4;
    static final int CI_HE = 5;
    static final int CI_SHE = 6;
    static final int CI_THEY = 7;
    static final int CI_I_M = 8;
    static final int CI_I_F = 9;


    public String getCase(int cases) {
        return Cases[cases];
    }


    static final private String[] eg_pronouns = {
            "4X2",
            "9AX2",
            "9X>1",
            "9X>7",
            "9X>^",
            "Z:\\1",
            "Z7_1",
            "Z:WW1"
    };


    /**
     * Returns the fixed pronoun string for a person index from 0 to 7.
     */
    public String getEgPronoun(int cases) {
        return eg_pronouns[cases];
    }


    public void setCase(String eText, int cases) {
        Cases[cases] = eText;
    }


    /**
     * Form a simple string representation
     */
    public String toString() {
        // Shows the first-person singular form, which is null if it was never set.
        return Cases[CI_I];
    }
}
