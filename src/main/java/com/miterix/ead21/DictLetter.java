/*
 * Keeps one shared in-memory list of alphabet letters and lets callers look them up by list
 * position, key position or Interdictionary code. initialise creates the list only once and asks
 * DictDb for all letters. addLetter appends to that list, so every lookup reads whatever has been
 * added, in the order it was added.
 */
package com.miterix.ead21;

import java.util.ArrayList;
import java.util.List;

// Class to handle the Arabic + Egyptian alphabet
public class DictLetter {
	private static List<DictLetter> Letters;
	
	private int Inter;
	private String ArabicLetter;
	private String Trans;
	private int KeyPos;
	private int KeyGroup;
	private String Name;
	private String Layout;
	private boolean JoinLeft;
	private boolean SunLetter;
	private int Frequency;
	private String Notes;

	public static void initialise() {
		if (Letters == null) {
            Letters = new ArrayList<>();

			// For each letter in the dictionary database...
			DictDb dictDb = new DictDb();
			dictDb.getAllLetters();
			dictDb.close();
		}
	}

	public static void addLetter(
			int inter, String trans, int keyPos, int keyGroup, String name,
			String layout, boolean joinLeft, boolean sunLetter,
			int frequency, String notes) {
		DictLetter letter = new DictLetter();
		// Letters are appended in call order, so findByPos positions follow that order; duplicates
		// are not checked.
		Letters.add(letter);
		
		letter.Inter = inter;
		// The Arabic form is derived once here, by turning the code into a one-character string
		// and passing it through Arabic.interToArabic.
		letter.ArabicLetter = Arabic.interToArabic(String.format("%c", letter.Inter), 1);
		letter.Trans = trans;
		letter.KeyPos = keyPos;
		letter.KeyGroup = keyGroup;
		letter.Name = name;
		letter.Layout = layout;
		letter.JoinLeft = joinLeft;
		letter.SunLetter = sunLetter;
		letter.Frequency = frequency;
		letter.Notes = notes;
	}

	public static int count() {
		return Letters.size();
	}

	public static DictLetter findByPos(int pos) {
		return Letters.get(pos);
	}

	/**
	 * A linear search that returns the first match, or null when no letter has that key number.
	 */
	public static DictLetter findByKeyPos(int keyPos) {
        // Look for a letter with the given key number
		DictLetter letter = null;
		for (DictLetter letter2 : Letters) {
			if (letter2.KeyPos == keyPos) {
				letter = letter2;
				break;
			}
		}
		return letter;
	}

	public static DictLetter findByInter(int inter) {
        // Look for a letter with the given Interdictionary code
		DictLetter letter = null;
		for (DictLetter letter2 : Letters) {
			if (letter2.Inter == inter) {
				letter = letter2;
				break;
			}
		}
		return letter;
	}

	public int getInter() {
		return Inter;
	}

	public String getArabic() {
		return ArabicLetter;
	}

	public String getTrans() {
		return Trans;
	}

	public int getKeyPos() {
		return KeyPos;
	}

	public int getKeyGroup() {
		return KeyGroup;
	}

	public String getName() {
		return Name;
	}

	public String getLayout() {
		return Layout;
	}
	
	public boolean isLayoutSet(char layoutCode) {
		// True when the code character appears anywhere in the Layout string.
		return (Layout.indexOf(layoutCode) < 0 ? false : true);
	}

	public boolean getJoinLeft() {
		return JoinLeft;
	}

	public boolean getSunLetter() {
		return SunLetter;
	}

	/**
	 * The jyn note is appended only for the letter whose code equals Arabic.inter(18); every other
	 * letter returns Notes unchanged.
	 */
	public String getNotes() {
		// Jyn is shown with one dot, so add a note about it
		if (Inter == Arabic.inter(18))
			return Notes + "<br>Note: jyn should have three dots, not one, but this character is not available on Android<br>";
		else
			return Notes;
	}
	
	@Override
	public String toString() {
		return Name;
	}
}
