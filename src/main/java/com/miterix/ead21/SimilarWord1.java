/*
 * Ranks candidate words against a search string: tryWord scores each and inserts its id into
 * arrays kept in descending score order, holding up to twice the requested count, and getBestWords
 * drops repeated ids and returns at most the requested count, best first.
 */
package com.miterix.ead21;

public class SimilarWord1
{
	private int max_words;
	private int max_best;
	private int no_of_words;
	private int [] best_scores;
	private int [] best_word_ids;
	private char [] Search;
	private boolean IsArabic;

	public SimilarWord1(String check, int goal_words, boolean arabic)
	{
		no_of_words = 0;
		max_words = goal_words;
		max_best = max_words * 2;
		best_scores = new int [max_best];
		best_word_ids = new int [max_best];
		IsArabic = arabic;
		int len = check.length();
		Search = new char [len];
		check.getChars(0, len, Search, 0);
		// Only non-Arabic searches are lowercased; candidates passed to tryWord are not.
		if (!IsArabic)
			for (int i = 0; i < len; i++)
			Search[i] = Character.toLowerCase(check.charAt(i));
	}
	
	public void tryWord (String find, int word_id)
	{
		// Each search character found in order after the previous match adds 5, and the
		// candidate's length is subtracted: "kat" against "cat" misses k, finds a and t, scoring
		// -3 + 10 = 7.
		int score = - find.length();
		
		int index = 0;
		for (char c : Search)
		{
			int found = find.indexOf(c, index);
			if (found != -1)
			{
				score += 5;
				index = found + 1;
			}
		}
		
		// shift lower scores down to make room, best scores first
		int ii = no_of_words;
		// Equal scores are passed, so a newer word goes ahead of older ties; once full, the lowest
		// entry falls off the end.
		while (ii > 0 && score >= best_scores[ii - 1])
		{
			if (ii < max_best)
			{
				best_scores[ii] = best_scores[ii - 1];
				best_word_ids[ii] = best_word_ids[ii - 1];
			}
			--ii;
		}
		
		// if in array range
		if (ii < max_best)
		{
			best_scores[ii] = score;
			best_word_ids[ii] = word_id;
		}
		
		if (no_of_words < max_best) no_of_words++;
	}
	
	public int [] getBestWords()
	{
		int [] tmp_word_ids = new int [no_of_words];
		int no_of_tmp_words = 0;
		
		for (int i = 0; i < no_of_words; i++)
		{
			// remove duplicates
			int ii = 0;
			while (ii < no_of_tmp_words && best_word_ids[i] != tmp_word_ids[ii]) ++ii;
			if (ii == no_of_tmp_words)
			{
				tmp_word_ids[no_of_tmp_words] = best_word_ids[i];
				++no_of_tmp_words;
			}
		}
		
		// keep at most max_words
		if (no_of_tmp_words > max_words) no_of_tmp_words = max_words;
		
		int [] word_ids = new int [no_of_tmp_words];
		for (int i = 0; i < no_of_tmp_words; i++) word_ids[i] = tmp_word_ids[i];
		return word_ids;
	}
}
