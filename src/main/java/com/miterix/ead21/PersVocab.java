package com.miterix.ead21;

/**
 * Holds one row of the vocab table. Hidden is kept as an int to match the column, and a nonzero
 * value means hidden.
 */
public class PersVocab {

    private int WordId;  /* id of the word in the dictionary */
    private int DateAdded;  /* Day number when this row was added */
    private int Hidden; /* Nonzero if word hidden */
    private int Score; /* Score last recorded in quiz */
    private int LastUpdate; /* Day number when score last updated */

    public int getWordId() {
        return WordId;
    }

    public void setWordId(int wordId) {
        WordId = wordId;
    }

    public int getDateAdded() {
        return DateAdded;
    }

    public void setDateAdded(int dateAdded) {
        DateAdded = dateAdded;
    }

    public int getHidden() {
        return Hidden;
    }

    public void setHidden(int hidden) {
        Hidden = hidden;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }

    public int getLastUpdate() {
        return LastUpdate;
    }

    public void setLastUpdate(int lastUpdate) {
        LastUpdate = lastUpdate;
    }
}
