package com.miterix.ead21;

//This module scores words for closeness to target word

public class SimilarWord2 
{
	//Search characteristics
	private char[] Search;
	/**
	 * Alternate[i] is the letter that may stand in for Search[i], or 0 when there is none.
	 */
	private char[] Alternate;
	private int SearchLength;
	/**
	 * Indexed by the low byte of a character; holds its search position, POS_EMPTY if absent,
	 * POS_MULTI if seen more than once.
	 */
	private int[] LetterPos;
	private boolean IsArabic;
	private int max_words;
	private int no_of_words;
	private int max_best;
	/**
	 * best_* arrays are kept sorted by ascending score, ties by ascending word; max_best is twice
	 * max_words so duplicate ids can still leave max_words distinct ones.
	 */
	private int[] best_scores;
	private int[] best_word_ids;
	private String[] best_words;
	
	//Constant values
	private static final int POS_EMPTY=255;
	private static final int POS_MULTI=254;
	
	//Word and its length
	private char[] Word;
	private int WordLength;		

	/**
	 * Search letters map to positions by their low byte only, so characters sharing a low byte
	 * share one slot.
	 */
	public SimilarWord2(String search, int maxwords, boolean isArabic) {

		max_words = maxwords;
		max_best = max_words * 2;
		no_of_words = 0;
		best_scores = new int[max_best];
		best_word_ids = new int[max_best];
		best_words = new String[max_best];
		
		IsArabic=isArabic;
		char[] alternates = new char[256];
		int Pos;

		//Initialize letter positions
		LetterPos=new int[256];
		for (int i=0; i<256; i++) LetterPos[i]=POS_EMPTY;
		for (int i=0; i<256; i++) alternates[i]=0;		
		if (IsArabic) {
			//Pairs of letter numbers (letter code less '0') that may stand for each other
			alternates[0x2]=0x1E;alternates[0x1E]=0x2;
			alternates[0x18]=0x1A;
			alternates[0x1A]=0x18;
			alternates[0x14]=0x1B;alternates[0x1B]=0x14;
			alternates[0x0e]=0x1c;alternates[0x1c]=0x0e;
			alternates[0x2A]=0x11;alternates[0x11]=0x2A;
			alternates[0x17]=0x1d;alternates[0x1d]=0x17;
		}
		
		//Check characters and calculate letter positions
		SearchLength=search.length();
		Search=new char[SearchLength];
		Alternate=new char[SearchLength];
		search.getChars(0,SearchLength,Search,0);		
		Pos=0;
		while (Pos<SearchLength) {
			Alternate[Pos]=alternates[ (Search[Pos] - '0') & 0xFF];
			if (Alternate[Pos]!=0) Alternate[Pos]+='0';
			set_letter(Search[Pos], Pos);
			set_letter(Alternate[Pos], Pos);
			// A doubled letter is recorded once, at the first of the pair's positions.
			if ((Pos<SearchLength-1) && (Search[Pos]==Search[Pos+1])) Pos++;
			Pos++;
		}
	}
	
	/**
	 * Lower score ranks first; freq is added straight to the score, so a larger freq pushes a word
	 * down.
	 */
	public void tryWord(String word, int freq, int id) {
		//This module calculates the score for a word and sees if it gets into the top n. scores
		int new_score;
		int Pos;
		
		new_score=similarity_score(word)+freq;				
		Pos=no_of_words;
		// Insertion sort from the end; an equal score with an equal or lower word goes before the
		// existing entry.
		while (
				(Pos>0)
				&&
				( (new_score<best_scores[Pos-1]) 
				|| (new_score==best_scores[Pos-1] && word.compareTo(best_words[Pos-1])<=0) )
				) {
			// When the list is full the last entry drops off instead of being shifted past
			// max_best.
			if (Pos<max_best) {
				best_scores[Pos]=best_scores[Pos-1];
				best_word_ids[Pos]=best_word_ids[Pos-1];
				best_words[Pos]=best_words[Pos-1];
			}
			Pos--;
		}
		if (Pos<max_best) {
			best_scores[Pos]=new_score;
			best_word_ids[Pos]=id;
			best_words[Pos]=word;
		}
		// Counts entries kept, capped at max_best, not words tried.
		if (no_of_words<max_best) no_of_words++;
	}
	
	/**
	 * Returns up to max_words ids in rank order, keeping only the first occurrence of each id.
	 */
	public int[] getBestWords() {
		int[] list1=new int[no_of_words];
		int no_of_distinct_words=0;
		int Pos1,Pos2;
		int list_length;
		
		for (Pos1=0; Pos1<no_of_words; Pos1++) {
			Pos2=0;
			while (Pos2<no_of_distinct_words && best_word_ids[Pos1]!=list1[Pos2]) Pos2++; 
			if (Pos2==no_of_distinct_words) {
				list1[no_of_distinct_words]=best_word_ids[Pos1];
				no_of_distinct_words++;
			}
		}

		if (no_of_distinct_words>max_words) list_length=max_words;
		else list_length = no_of_distinct_words;			
		int[] list2= new int[list_length];
		for (Pos2=0; Pos2<list_length; Pos2++) {
			list2[Pos2] = list1[Pos2];
		}				
		return list2;
	}


	/**
	 * Edit-distance style cost of matching the remaining search and word; Depth counts only
	 * mismatch branches, so after five the remaining lengths are returned as the cost.
	 */
	private int similarity_of_rest(int SearchPos, int WordPos, int Depth) {
		int result1, result2, result3;
		//End conditions
		if (Depth>4)
			//Penalise slightly when too many nested calls
			return SearchLength-SearchPos+WordLength-WordPos;			
		else 
		if (SearchPos==SearchLength && WordPos==WordLength)
			//Both lengths are over
			return 0;
		else 
		if (WordPos==WordLength)
			//Word length is over
			return SearchLength-SearchPos + SearchLength;			
		else 
		if (SearchPos==SearchLength)
			//Search length is over
			return WordLength-WordPos + WordLength;
		else {
			if (Search[SearchPos]==Word[WordPos]) {
				//Character match
				result1=similarity_of_rest(SearchPos+1, WordPos+1, Depth);
			}
			else
			if (Alternate[SearchPos]==Word[WordPos]) {
				//Alternate key match - penalty of 1
				result1=similarity_of_rest(SearchPos+1, WordPos+1, Depth)+1;
			}
			else {
				//Substitution - penalty of 5
				result1=similarity_of_rest(SearchPos+1, WordPos+1, Depth+1)+5;
				//Insertion into search - penalty of 3
				result2=similarity_of_rest(SearchPos+1, WordPos, Depth+1)+3;
				if (result2<result1) result1=result2;
				//Insertion into word - penalty of 3
				result2=similarity_of_rest(SearchPos, WordPos+1, Depth+1)+3;
				if (result2<result1) result1=result2;
			}
			return result1;			
		}
	}
	

	
	private void set_letter(char c, int Pos) {		
		char c2 = (char) (c & 0xFF);
		if (LetterPos[c2]==POS_EMPTY) 
			LetterPos[c2]=Pos;
		else 
			LetterPos[c2]=POS_MULTI;
	}

	/**
	 * Also sets Word and WordLength, which similarity_of_rest reads, so it must run before that
	 * recursion.
	 */
	int similarity_score(String word) {
		//Compare two texts
		int Pos;
		int CharCount, Displacement;
		int Penalty;
		int Result;
		int Max;
		int factor;
		
		//Copy the word's characters
		WordLength=word.length();
		Word = new char[WordLength];
		word.getChars(0,WordLength,Word,0);		
		CharCount=0;
		Displacement=0;


		Pos=0;
		while (Pos<WordLength) {
			Penalty=0;
			// A letter at its own search position scores 5, falling by 1 per place of offset; an
			// absent letter scores 0 and a repeated one 5.
			switch (LetterPos[Word[Pos] & 0xFF]) {
			case POS_EMPTY:
				break;
			case POS_MULTI:
				Penalty=5;
				break;
			default:
				Displacement+=Pos-LetterPos[Word[Pos] & 0xFF];
				Penalty=Pos-LetterPos[Word[Pos] & 0xFF];
				if (Penalty>0) 
					Penalty=5-Penalty;
				else
					Penalty = 5 + Penalty;
			}
			CharCount+=Penalty;
			Pos++;
		}
		//Get max length of search and word
		if (SearchLength>WordLength)
			Max = SearchLength;
		else
			Max=WordLength;
		if (Max==0) Max=1;
		//Subtract any adjustments for sequence of characters
		Result=CharCount-Math.abs(Displacement)/Max;
		
		if (Max>10) 
			factor=4;
		else
			factor=3;
		
		// Only when this quick result stays below Max*factor is it turned into Max*7-Result;
		// otherwise the slower recursive comparison is used.
		if (Result<Max*factor) 
			//Score is Max*7-Result
			return Max*7-Result;
		else {
			//Score from the detailed comparison of the rest
			return similarity_of_rest(0,0,0);
		}
	}

}
