/*
 * Holds one example phrase and its translation as a plain data record with two sides, indexed by
 * EXAMPLE and TRANSLATION. Per-side values (language, sound id and word id list) sit in
 * two-element arrays, so side must be 0 or 1 or the array access throws. The texts themselves are
 * kept in Example and Translation, and getSide chooses between them.
 */
package com.miterix.ead21;

import java.util.ArrayList;
import java.util.List;

// Class to handle example phrases and their translations
@SuppressWarnings("WeakerAccess")
public class DictExample {
    /**
     * Difficulty levels; ED_ALL is a filter value matching every level, not a level stored on an
     * example.
     */
    public static final int ED_SIMPLE = 0;
    public static final int ED_AVERAGE = 1;
    public static final int ED_DIFFICULT = 2;
    public static final int ED_ALL = 3;
    public static final int EXAMPLE = 0;
    public static final int TRANSLATION = 1;

    private int ExampleId;
    private int Difficulty;
    private int ThesaurusId;
    private String[] Languages = new String[2];
    private String Example;
    private String Translation;
    private String Notes;
    private int[] SoundIds = new int[2];
    private String Flags;
    /**
     * Each side's word ids keep insertion order and may repeat; the constructor creates both
     * lists, so addWordId works on a freshly made object.
     */
    private List<Integer>[] WordIds = new List[2];

    public DictExample() {
        WordIds[0] = new ArrayList<>();
        WordIds[1] = new ArrayList<>();
    }

    public int getExampleId() {
        return ExampleId;
    }

    public void setExampleId(int id) {
        ExampleId = id;
    }

    public int getDifficulty() {
        return Difficulty;
    }

    public void setDifficulty(int difficulty) {
        Difficulty = difficulty;
    }

    public int getThesaurusId() {
        return ThesaurusId;
    }

    public void setThesaurusId(int id) {
        ThesaurusId = id;
    }

    public String getExampleLanguage() {
        return Languages[EXAMPLE];
    }

    public void setLanguage(String language, int side) {
        Languages[side] = language;
    }

    public String getLanguage(int side) {
        return Languages[side];
    }

    public String getExample() {
        return Example;
    }

    public void setExample(String example) {
        Example = example;
    }

    public String getTranslation() {
        return Translation;
    }

    public void setTranslation(String translation) {
        Translation = translation;
    }

    /**
     * Any side value other than EXAMPLE, not only TRANSLATION, returns the translation text.
     */
    public String getSide(int side) {
        return (side == EXAMPLE ? Example : Translation);
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public int getSoundId(int side) {
        return SoundIds[side];
    }

    public void setSoundId(int id, int side) {
        SoundIds[side] = id;
    }

    public String getFlags() {
        return Flags;
    }

    public void setFlags(String flags) {
        Flags = flags;
    }

    public void addWordId(int wordId, int side) {
        WordIds[side].add(wordId);
    }

    /**
     * index counts the ids added to that side by addWordId, from 0 to getWordCount(side)-1.
     */
    public int getWordId(int index, int side) {
        return WordIds[side].get(index);
    }

    public int getWordCount(int side) {
        return WordIds[side].size();
    }

    @Override
    public String toString() {
        // Gives the example text only, without the translation or notes; it is null until
        // setExample is called.
        return Example;
    }
}
