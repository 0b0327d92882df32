package com.miterix.ead21;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/*
 * Access to the dictionary database: words, forms, verbs, examples,
 * sections, categories, phonemes and letters.
 */

public class DictDb {
	public static final int  REQ_DB_VERSION = 10;
	
	public static final long MS_PER_DAY     = 24L * 60L * 60L * 1000L;

	public static final String DATABASE_DIR = "db";  // Folder on internal storage where database resides
	public static final String DB_FILE_PREFIX = "ead_mobile";  // Alternative database code and .db extension are added
	
	public static final String TABLE_VERSION = "version";
	public static final String TABLE_WORD = "word";
	public static final String TABLE_FORM = "form";
	public static final String TABLE_VERB = "verb";
	public static final String TABLE_LANGUAGE = "language";
	public static final String TABLE_EXAMPLE = "example";
	public static final String TABLE_EX_WORD = "ex_word";
	public static final String TABLE_LINK = "link";

	private static final String COLUMN_ID= "id";
	public static final String COLUMN_WORD_ID= "word_id";
	public static final String COLUMN_VERSION = "version";
	public static final String COLUMN_KEYWORD = "keyword";
	public static final String COLUMN_WORD = "word";
	public static final String COLUMN_LANGUAGE= "language";
	public static final String COLUMN_INDEX = "index_code";
	public static final String COLUMN_NOTES_EN = "notes_en";
	public static final String COLUMN_NOTES_AR = "notes_ar";
	public static final String COLUMN_FLAGS= "flags";
	public static final String COLUMN_ELEMENT= "element";
	public static final String COLUMN_THESAURUS= "thesaurus";
	public static final String COLUMN_RANK = "rank";
	public static final String COLUMN_USAGE = "usage";
	public static final String COLUMN_MOOD = "mood";
	public static final String COLUMN_I = "i";
	public static final String COLUMN_WE = "we";
	public static final String COLUMN_YOU_M = "you_m";
	public static final String COLUMN_YOU_F = "you_f";
	public static final String COLUMN_YOU_PL = "you_pl";
	public static final String COLUMN_HE = "he";
	public static final String COLUMN_SHE = "she";
	public static final String COLUMN_THEY = "they";
	
	private static String[] wordColumns = {
		COLUMN_ID, COLUMN_LANGUAGE, COLUMN_INDEX, COLUMN_WORD,
		COLUMN_NOTES_EN, COLUMN_NOTES_AR, COLUMN_FLAGS, COLUMN_ELEMENT,
		COLUMN_THESAURUS, COLUMN_RANK, COLUMN_USAGE };
	
	private static String[] verbColumns = {
		COLUMN_WORD_ID, COLUMN_MOOD, COLUMN_I, COLUMN_WE, COLUMN_YOU_M, COLUMN_YOU_F,
		COLUMN_YOU_PL, COLUMN_HE, COLUMN_SHE, COLUMN_THEY };
	
	private static Random random;
	
	private static String DbName;
	private        SQLiteDatabase database = null;
	private static boolean initialised = false;
	
	// Opens the database read only
	
	public DictDb() {
		database = SQLiteDatabase.openDatabase(
				DbName,
				null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS + SQLiteDatabase.OPEN_READONLY);
	}
	
	// For use during resource loading, opens for any SQL
	
	public DictDb(boolean writable) {
		// With false, no database is opened and database stays null, so every query method would
		// fail on this object.
		if (writable) database = SQLiteDatabase.openDatabase(
				DbName,
				null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	
	/**
	 * Runs once per process; after success, later calls return the cached flag without touching
	 * the file. The file name depends on AltDb.getCurrent(), so it is resolved here and kept in
	 * DbName for every later open.
	 */
	public static boolean initialise(Context context) {
		if (!initialised) {
			random = new Random();
			File db_file = DictDb.getDbFile(context);
			DbName = db_file.getAbsolutePath();
			//
			// Check to see if the database file already exists.  If so,
			// check it is a current version.
			if ( db_file.exists() ) {
				DictDb db = new DictDb(); 
				int dict_version = db.getDictVersion();
				db.close();
				
				// An existing file is kept only if its version table reports exactly
				// REQ_DB_VERSION. A missing table reads as 0, so it is also replaced.
				initialised = (dict_version == REQ_DB_VERSION);
			}
			//
			// If database needs updating, get it from the assets folder and copy to
			// the appropriate location for application use.
			//
			if ( !initialised ) {
		        Resources resources = context.getResources();
		        AssetManager assetManager = resources.getAssets();
		    	// The asset name carries the required version, e.g. "ead_mobile_v10.db", while
		    	// the target file carries the AltDb code instead.
		    	String asset_name = DictDb.DB_FILE_PREFIX + "_v" + REQ_DB_VERSION + ".db";
		    	try (InputStream inputStream = assetManager.open(asset_name);
		    	     FileOutputStream fileOutputStream = new FileOutputStream(DictDb.getDbFile(context))) {
		            byte[] buffer=new byte[1024];
		            int count;
		            // Copies in 1024-byte chunks. If any read or write throws, both streams are
		            // closed, initialised stays false and the caller gets false.
		            while ((count=inputStream.read(buffer))>0) {
		                fileOutputStream.write(buffer,0,count);
		            }
		            
		            initialised = true;
		        } catch (IOException e) {
		        }
		    	
			}
		}
		return initialised;
	}
	
	public static boolean isInitialised() {
		return initialised;
	}
	
	public static File getDbFile(Context context) {
		File db_dir = new File(context.getFilesDir(), DATABASE_DIR);
		// Creates the folder before the File is returned, so the first copy in initialise can open
		// the output stream.
		db_dir.mkdirs();   // In case it doesn't already exist
		
		AltDb alt_dict_db = AltDb.get(AltDb.getCurrent());
		return new File(db_dir, DB_FILE_PREFIX + alt_dict_db.getCode() + ".db");
	}
	
	public void onDestroy() {
		if (database!=null) close();
	}
	
	public void close() { 
		database.close();
		// Clearing the reference lets onDestroy skip a second close.
		database = null;
	}
	
	/*
	 * Get information on database
	 */
	
	/**
	 * Get version of database
	 * Returns 0 if not found, as this means there
	 * is no database currently present
	 * @return
	 */
	public int getDictVersion() {
		int version = 0;
		// A missing version table raises SQLiteException. It is swallowed so callers see version 0
		// and recopy the asset.
		try {
			// Rows are sorted descending, so the first row is the highest version present.
			Cursor cursor = database.rawQuery("SELECT " +
				COLUMN_VERSION + " FROM " + TABLE_VERSION + " ORDER BY " + COLUMN_VERSION + " DESC", null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) version = cursor.getInt(0);
			cursor.close();
		}
		catch ( SQLiteException ex ) {
		}
		
		return version;
	}
	
	public Date getDictDate() {
		Cursor cursor = database.rawQuery("SELECT " +
				"date" + " FROM " + TABLE_VERSION + " ORDER BY date" +
				" DESC", null);
			cursor.moveToFirst();
			long millisec = 0L;
			if (!cursor.isAfterLast()) {
				int days = cursor.getInt(0);
				// The date column holds whole days since the epoch, a day number; the date is local
				// midnight of that day. An empty table gives the epoch itself.
				millisec = DayNumber.toCalendar(days).getTimeInMillis();
			}
			cursor.close();
		return new Date(millisec);
	}
	
	public int getDictDateInt() {
		Cursor cursor = database.rawQuery("SELECT " +
				"date" + " FROM " + TABLE_VERSION + " ORDER BY date" +
				" DESC", null);
			cursor.moveToFirst();
			int days = 0;
			if (!cursor.isAfterLast()) {
				days = cursor.getInt(0);
			}
			cursor.close();
		return days;
	}
	
	/*
	 * Get the index
	 * Search for a word in the index
	 * Find similar words for checking
	 */
	
	/**
	 * Get a list of wordid's corresponding to the index
	 * @param index_numb
	 * @return
	 */
	public int[] getWordIndex(String language, int index_numb) {
		// Find out how many
		
		Cursor cursor = database.rawQuery("SELECT count ("+COLUMN_WORD_ID+") as num" +
				" FROM key_" + language + index_numb,
				null);
		
		cursor.moveToFirst();
		int number=0;
		if (!cursor.isAfterLast()) {
			number = cursor.getInt(0);
			cursor.moveToNext();
		}
		cursor.close();
		
		int[] wordidlist;
		wordidlist = new int[number];
		int pos=0;

		// Read into an array
		
		cursor = database.rawQuery(
				"SELECT " + COLUMN_WORD_ID +
				" FROM key_" + language + index_numb,
				null);
		
		cursor.moveToFirst();
		// Both queries have no ORDER BY, so the ids come back in the table's stored order.
		while (!cursor.isAfterLast()) {
			wordidlist[pos] = cursor.getInt(0);
			cursor.moveToNext();
			pos++;
		}
		cursor.close();
		
		return wordidlist;
	}
	
	/**
	 * Return the word id of the first word in the index whose collated
	 * form is equal to or follows that supplied.
	 * @param language     Index language (e.g. "EG" used in query: "key_EG1" )
	 * @param index_numb   Index number (e.g. 1 used in query: "key_EG1" ) 
	 * @param word         Word to index
	 * @return             Word id (0 if there is no such word)
	 */
	public int findInIndex(String language, int index_numb, String word) {
		// Quotes are doubled because the word is placed inside an SQL string literal.
		word = escape(word);
		// This takes the first row whose collated value is at or after the word, in stored row
		// order. It returns 0 when every row sorts before the word.
		Cursor cursor = database.rawQuery("SELECT " + COLUMN_WORD_ID +
				" FROM key_" + language + index_numb +
				" WHERE collated >= '" + word + "'",
				null);
		
		cursor.moveToFirst();
		int word_id = 0;
		if (!cursor.isAfterLast()) {
			word_id = cursor.getInt(0);
		}
		cursor.close();
		
		return word_id;
	}
	
	/**
	 * This does not retrieve words, but returns the wordid's of similar words.
	 * Relies on pre-encoded digests of words.
	 * @param word         Word to search for
	 * @param language     Index language (e.g. "EG" used in query: "search_EG" )
	 * @param limit        Maximum number found.
	 * @return 	           List of wordid's.
	 */
	public int[] findSimilarWords(String word, String language, int limit) {
		// Digest.set must come before the scan, since Digest.check compares each row's stored
		// digest against this word.
		Digest.set(word);
		Language lang = Language.find(language);
		SimilarWord2 simWords = new SimilarWord2(word, limit, lang.isArabic());
    	
		// Go through words searching for one with similar order...
		
		Cursor cursor = database.rawQuery("SELECT " + COLUMN_WORD_ID + ", digest, part, search" +
				" FROM search_" + language,
				null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// The cheap digest test filters rows before the search text is decrypted and scored.
			// Decryption is keyed by the row's word id.
			if (Digest.check(cursor.getInt(1))) {
				// See if this is a better ordered word...
				int id = cursor.getInt(0);
				simWords.tryWord(
						encrypt.decrypt_string(cursor.getString(3), id),
						cursor.getInt(2),
						id);
			}
			cursor.moveToNext();
		}
		cursor.close();
		
		return simWords.getBestWords();
	}
	

	/******************************************************************
	 * Read from the Dictionary to the Dictword objects corresponding to word id.
	 * @param word_id  Id of word to retrieve
	 * @param level
	 */
	private Dictword getDictword(int word_id, int level) {
		// The column order of wordColumns is what cursorToDictword reads by position.
		Cursor cursor = database.query("word",
				wordColumns,
				"id = " + word_id,
				null, null,
				null, null);
		
		cursor.moveToFirst();
		Dictword dictword;
		// An unknown id yields an empty placeholder (id 0, language "??") rather than null.
		if (cursor.isAfterLast()) {
			dictword = makeEmptyDictword(level);
		}
		else {
			dictword = cursorToDictword(cursor, level);
		}
		cursor.close();

		return dictword;
	}
	
	public Dictword getWord(int word_id) {
		return getDictword(word_id, 0);
	}
	
	public List<Integer> getLinkIds(int word_id) {
		List<Integer> linkids = new ArrayList<Integer>();
		Cursor cursor = database.rawQuery("SELECT id2" +
				" FROM " + TABLE_LINK +
				" WHERE id1= " + word_id,
				null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			linkids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();

		return linkids;
	}
	
	public List<Dictword> getLinkedWords(int word_id) {
		List<Dictword> links = new ArrayList<Dictword>();
		Cursor cursor = database.rawQuery("SELECT id2" +
				" FROM " + TABLE_LINK +
				" WHERE id1= " + word_id,
				null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			links.add(getDictword(cursor.getInt(0), 1));
			cursor.moveToNext();
		}
		cursor.close();

		return links;
	}
	
	public List<Dictword> getForms(int word_id, Dictword dict) {
		List<Dictword> forms = new ArrayList<Dictword>();
		Cursor cursor = database.rawQuery("SELECT rowid, word_id, word, form, language, sound_id, notes, phonemes" +
				" FROM " + TABLE_FORM +
				" WHERE word_id= " + word_id,
				null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Dictword dw = cursorToDictform(cursor);
			// With a base word, each form takes its element and flags and records whether its
			// language differs from the base word's language.
			if ( dict != null ) {
				dw.setElement(dict.getElement());
				dw.setFlags(dict.getFlags());
				dw.setLanguageDifferent(!dict.getLanguage().equals(dw.getLanguage()));
			}
			forms.add(dw);
			cursor.moveToNext();
		}
		cursor.close();

		return forms;
	}
	
	/**
	 * Fetch a form, also taking the element and flags from its
	 * base word.
	 * @param form_id
	 * @return
	 */
	public Dictword getForm(int form_id) {
		Cursor cursor = database.rawQuery("SELECT rowid, word_id, word, form, language, sound_id, notes, phonemes" +
				" FROM " + TABLE_FORM +
				" WHERE rowid= " + form_id,
				null);
		
		cursor.moveToFirst();
		Dictword dictword = null;
		if (!cursor.isAfterLast()) {
			dictword = cursorToDictform(cursor);
		}
		cursor.close();
		// The form's id is its base word id, so the element and flags are copied from that word. A
		// missing rowid leaves dictword null here.
		Dictword word = getWord(dictword.getId());
		dictword.setElement(word.getElement());
		dictword.setFlags(word.getFlags());
		return dictword;
	}
	
	/**
	 * Get all words and load into the randomForm object
	 * @param randomForm
	 * @param language
	 * @param arabic
	 */
	public void getAllForms(RandomForm randomForm, String language, boolean arabic) {
		Cursor cursor = database.rawQuery("SELECT rowid, word_id, " +
				(arabic ? COLUMN_WORD : "phonemes") + " FROM " + TABLE_FORM +
				" WHERE " + Language.makeIndexQuery(COLUMN_LANGUAGE, language),
				null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			randomForm.addForm(cursor.getInt(0), cursor.getInt(1), cursor.getString(2));
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	/**
	 * Get ids of random forms for test questions
	 * @param randomForm
	 * @param language
	 * @param arq_letters
	 * @param n_forms
	 * @return
	 */
	public List<Integer> randomFormsForLetters(
			RandomForm randomForm, String language, String arq_letters, int n_forms) {
		// An empty letter string falls back to a space as the first letter.
		char qletters_start =
				(arq_letters.length() > 0) ? arq_letters.charAt(0) : ' ';
		int con_mode;
		String con_list = null;
		// The mode is chosen once from the first letter and content of arq_letters: 3 looks for
		// any doubled letter, 2 matches each position against either of two letters, 0 looks for
		// one letter anywhere and 1 looks for the whole string as a substring.
		if ( Language.find(language).isArabic() && (qletters_start == Arabic.inter(51)) ) {
			con_mode = 3;   // Words containing the same letter twice in a row
		}
		else if (	Language.find(language).isArabic() &&
					((arq_letters.indexOf(Arabic.inter(2)) >= 0) || (arq_letters.indexOf(Arabic.inter(34)) >= 0)) ) {
			char ch;
			StringBuilder b = new StringBuilder();
			// con_list has the same length as arq_letters, with the two listed letters swapped for
			// their alternates. Mode 2 accepts either character at each position.
			for ( int ii=0; ii<arq_letters.length(); ii++ ) {
				ch = arq_letters.charAt(ii);
				if (ch == Arabic.inter(2)) {
					ch = Arabic.inter(3);
				}
				if (ch == Arabic.inter(34)) {
					ch = Arabic.inter(35);
				}
				b.append(ch);
			}
			con_list = b.toString();
			con_mode = 2;
		}
		else if ( arq_letters.length() <= 1 ) {
			con_mode = 0;
		}
		else {
			con_mode = 1;
		}
		randomForm.initialise(this, language, true);
		int nforms = randomForm.getSize();
		// nextInt throws if the form list is empty, so RandomForm must hold at least one form.
		int start_index = random.nextInt(nforms);
		
		int found_forms = 0;
		List<Integer> wordids = new ArrayList<Integer>();

		// Attempts are capped at nforms, so the loop ends even when too few words match.
		for ( int cntRtr = 0;
				(found_forms<n_forms) && (cntRtr<nforms); 
				cntRtr +=1 ) 
		{
			// The index advances before use and wraps to 0 at the end of the list.
			if ( (start_index += 1) >= nforms ) start_index = 0;
			
			String arq_word = randomForm.getWord(start_index);
			boolean found_word;
			if ( con_mode == 0 ) {
				found_word = (arq_word.indexOf(qletters_start) >= 0);
			}
			else if ( con_mode == 1 ) {
				found_word = arq_word.contains(arq_letters);
			}
			else if ( con_mode == 2 ) {
				int start_pos = 0;
				found_word = false;
				// Every start position where the whole sequence still fits is tried. A word
				// shorter than arq_letters never matches.
				while ( start_pos <= (arq_word.length() - arq_letters.length()) ) {
					int cntMax = arq_letters.length();
					boolean found_seq = true;
					for ( int cntCheck = 0;
							(cntCheck < cntMax) && found_seq;
							cntCheck +=1 ) 
					{
						char word_char = arq_word.charAt(start_pos + cntCheck);
						found_seq = 
								(word_char == arq_letters.charAt(cntCheck)) ||
								(word_char == con_list.charAt(cntCheck));
					}
					if ( found_seq ) {
						found_word = true;
						break;
					}
					start_pos += 1;
				}
			}
			else if ( con_mode == 3 ) {
				found_word = false;
				for ( int cntA=1; cntA<arq_word.length(); cntA +=1 ) {
					if( arq_word.charAt(cntA-1) == arq_word.charAt(cntA)) {
						found_word = true;  // repeated consonant
					}
				}
			}
			else {
				found_word = false;
			}
			
			if ( found_word ) {
				// A hit counts toward n_forms even when its word id is already listed. The result
				// can therefore hold fewer than n_forms ids.
				found_forms += 1;
				int word_number = randomForm.getId(start_index);
				boolean already_used = false;
				for ( Integer ref : wordids ) {
					if ( ref == word_number ) {
						already_used = true;
						break;
					}
				}
				if ( !already_used ) {
					wordids.add(word_number);
				}
				// After each hit the scan jumps to a fresh random point, which spreads picks
				// across the list.
				start_index = random.nextInt(nforms);
			}  // if selected word
		}  // Random search
		
		return wordids;
	}
	
	/**
	 * Get ids of random forms for test questions
	 * @param randomForm
	 * @param language
	 * @param phoneme
	 * @param n_forms
	 * @return
	 */
	public List<Integer> randomFormsForPhoneme(
			RandomForm randomForm, String language,
			int phoneme, int n_forms) {
		randomForm.initialise(this, language, false);
		int nforms = randomForm.getSize();
		int start_index = random.nextInt(nforms);
		
		int found_forms = 0;
		List<Integer> wordids = new ArrayList<Integer>();

		for ( int cntRtr = 0;
				(found_forms<n_forms) && (cntRtr<nforms); 
				cntRtr +=1 ) 
		{
			// indexOf with an int searches for that character code. Each attempt uses a fresh
			// random index, so repeats and duplicate ids are possible.
			boolean found_word = randomForm.getWord(start_index).indexOf(phoneme) >= 0;
			
    		if ( found_word ) {
				found_forms += 1;
				int word_number = randomForm.getId(start_index);
				wordids.add(word_number);
			}  // if selected word
			start_index = random.nextInt(nforms);
		}  // Random search
		
		return wordids;
	}
	
	public int randomArabicForm(RandomForm randomForm) {
		randomForm.initialise(this, Language.CODE_EGYPTIAN, false);
		// This uses the "EG" phoneme set. It needs a non-empty form list, since nextInt throws on
		// a size of 0.
		return randomForm.getId(random.nextInt(randomForm.getSize()));
	}
	
	/**
	 * This gets ID's of English words with no usage set, for usage
	 * practice.  The list is limited to 500.
	 * @return
	 */
	public List<Integer> getUsageWordIds() { 
		List<Integer> wordids = new ArrayList<Integer>();
		
		Cursor cursor = database.rawQuery("SELECT id" +
				" FROM word WHERE (" + COLUMN_LANGUAGE + " = 'EN') and " + 
				COLUMN_USAGE + " = 0 LIMIT 500",
				null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			wordids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
				
		return wordids;
	}
	
	/**
	 * Gets ID's of words for the given index language, ordered by usage
	 * then rank.  The list is limited to 500.
	 * @param language
	 * @return
	 */
	public List<Integer> getLanguageWordIds(String language) { 
		List<Integer> wordids = new ArrayList<Integer>();
		
		Cursor cursor = database.rawQuery("SELECT id" +
				" FROM word WHERE " + COLUMN_INDEX + " = '" + language + "'" +
				" ORDER BY " + COLUMN_USAGE + " DESC, " + COLUMN_RANK +
				" LIMIT 500",
				null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			wordids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
				
		return wordids;
	}
	
	/**
	 * The list is limited to 200.
	 * @param language
	 * @param thesaurus
	 * @return
	 */
	public List<Integer> getThesaurusWordIds(
			String language,
			int thesaurus) { 
		List<Integer> wordids = new ArrayList<Integer>();
		
		Language lang = Language.find(language);
		// Joining the default collation's key table lets the results follow that index's row
		// order.
		final String key_table = "key_" + language + Collate.getDefault(lang);
		
		// Select words with an appropriate thesaurus entry
		
		String rawquery = String.format(Locale.ENGLISH,
				"SELECT id" +
				" FROM word JOIN %s as key ON (word.id = key.word_id)" +
				"  WHERE (" + COLUMN_INDEX + " = '%s') and" +
				" thesaurus = %d" +
				" ORDER BY key.rowid" +
				" LIMIT 200",
				key_table,
				language, 
				thesaurus);
		
		Cursor cursor = database.rawQuery(rawquery, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			wordids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
				
		return wordids;
	}
	
	/**
	 * Gets ID's of words in the given element, ordered by usage then rank.
	 * @param language
	 * @param element
	 * @return
	 */
	public List<Integer> getElementWordIds(
			String language,
			int element) { 
		List<Integer> wordids = new ArrayList<Integer>();
		
		Cursor cursor = database.rawQuery("SELECT id" +
				" FROM word WHERE (" + COLUMN_INDEX + " = '" + language +
				"') and " + COLUMN_ELEMENT + " = " + element +
				" ORDER BY " + COLUMN_USAGE + " DESC, " + COLUMN_RANK,
				null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			wordids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
				
		return wordids;
	}
	
	/********************
	 * Example Sentences
	 */
	
	/**
	 * Get a list of id's for all example sentences which match the given
	 * difficulty.  Note that difficulty of 3 is assumed to be an 'all'
	 * selection, and matches 0, 1 and 2.
	 * @param difficulty
	 * @return
	 */
	public List<Integer> getAllExampleIds(int difficulty) { 
		List<Integer> example_ids = new ArrayList<Integer>();
		
		Cursor cursor;
		// Difficulty 3 means all: no filter is applied.
		if ( difficulty == DictExample.ED_ALL ) {
			cursor = database.rawQuery("SELECT id FROM example",
					null);
		}
		else {
			cursor = database.rawQuery("SELECT id FROM example" +
				" WHERE difficulty = " + difficulty,
				null);
		}
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			example_ids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
				
		return example_ids;
	}
	
	/**
	 * Get example id's for a given words
	 * @param word_id
	 * @param difficulty
	 * @return
	 */
	public List<Integer> getExampleIdsForWord(int word_id, int difficulty) {
		List<Integer> example_ids = new ArrayList<Integer>();
		Cursor cursor;
		
		if ( difficulty == DictExample.ED_ALL ) {
			cursor = database.rawQuery("SELECT example_id FROM ex_word" +
				" WHERE word_id = " + word_id, null);
		}
		else {
			cursor = database.rawQuery("SELECT example_id FROM ex_word" +
				" JOIN example ON (ex_word.example_id = example.id)" +
				" WHERE word_id = " + word_id +
				" AND difficulty = " + difficulty,
				null);
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			example_ids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		
		return example_ids;
	}
	
	/**
	 * Gets ID's of example sentences which contain words in this category.
	 * 
	 * @param element      Category concerned
	 * @param difficulty   Difficulty (3 means all)
	 * @return             List of ID's
	 */
	public List<Integer> getExampleIdsForElement(int element, int difficulty) {
		List<Integer> example_ids = new ArrayList<Integer>();
		Cursor cursor;
		
		if ( difficulty == DictExample.ED_ALL ) {
			// DISTINCT is needed because one example may contain several words of the same
			// element.
			cursor = database.rawQuery("SELECT DISTINCT example_id FROM ex_word" +
				" JOIN word ON (ex_word.word_id = word.id)" +
				" WHERE element = " + element, null);
		}
		else {
			cursor = database.rawQuery("SELECT DISTINCT example_id FROM ex_word" +
					" JOIN word ON (ex_word.word_id = word.id)" +
					" JOIN example ON (example.id = ex_word.example_id) " +
				" WHERE element = " + element +
				" AND difficulty = " + difficulty,
				null);
		}

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			example_ids.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		
		return example_ids;
	}
	
	public DictExample getExample(int example_id) {
		DictExample example = new DictExample();
		example.setExampleId(example_id);
		Cursor cursor = database.rawQuery(
				"SELECT difficulty, thesaurus_id," +
				" ex_language, tr_language," +
				" example, translation," +
				" notes, ex_sound_id, tr_sound_id"+
				" FROM " + TABLE_EXAMPLE +
				" WHERE id = " + example_id,
				null);
		
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			example.setDifficulty(cursor.getInt(0));
			example.setThesaurusId(cursor.getInt(1));
			example.setLanguage(cursor.getString(2), DictExample.EXAMPLE);
			example.setLanguage(cursor.getString(3), DictExample.TRANSLATION);
			example.setExample(
					encrypt.decrypt_string(cursor.getString(4), example_id));
			example.setTranslation(
					encrypt.decrypt_string(cursor.getString(5), example_id));
			example.setNotes(
					encrypt.decrypt_string(cursor.getString(6), example_id));
			example.setSoundId(cursor.getInt(7), DictExample.EXAMPLE);
			example.setSoundId(cursor.getInt(8), DictExample.TRANSLATION);
		}
		cursor.close();
		
		// This uses the id set above, so word links are read even when no example row exists.
		Cursor word_cursor = database.rawQuery(
				"SELECT word_id, language_no" +
				" FROM " + TABLE_EX_WORD +
				" WHERE example_id = " + example.getExampleId(),
				null);
		
		word_cursor.moveToFirst();
		while (!word_cursor.isAfterLast()) {
			example.addWordId(word_cursor.getInt(0), word_cursor.getInt(1));
			word_cursor.moveToNext();
		}
		word_cursor.close();
		
		return example;
	}
	
	/**********************************************************************************************
	 * Read Verb conjugations
	 * @param word_id
	 * @return
	 */
	
	public List<Dictverb> getVerb(int word_id) {
		List<Dictverb> verb = new ArrayList<Dictverb>();
		
		Cursor cursor = database.query("verb",
				verbColumns,
				COLUMN_WORD_ID + " = " + word_id,
				null, null,
				null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			verb.add(cursorToDictverb(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		
		return verb;
	}
	
	/**********************************************************************************************
	 * Read languages
	 * @return
	 */
	
	public List<Language> getLanguages() {
		List<Language> languages = new ArrayList<Language>();
		
		// SELECT * is read by position, so the Language arguments follow the table's column order.
		Cursor cursor = database.rawQuery("SELECT * FROM language", null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Language language;
			language = new Language(
						cursor.getString(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getInt(5)!=0);
			languages.add(language);
			cursor.moveToNext();
		}
		cursor.close();
		
		return languages;
	}


	/**********************************************************************************************
	 * Read sections, categories, phonemes and letters.
	 */
	
	public void getAllSections() {
		Cursor cursor = database.rawQuery("SELECT sect_id, language, section FROM section", null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int sect_id = cursor.getInt(0);
			// Each section name is decrypted with its own sect_id as the key. Categories below use
			// cat_id the same way.
			String section = encrypt.decrypt_string(cursor.getString(2), sect_id);
			DictSection.addSection(sect_id, cursor.getString(1), section);
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	public void getAllCategories() {
		Cursor cursor = database.rawQuery("SELECT cat_id, sect_id, language, category FROM category", null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int cat_id = cursor.getInt(0);
			String category = encrypt.decrypt_string(cursor.getString(3), cat_id);
			DictCategory.addCategory(
					cat_id,
					cursor.getInt(1),
					cursor.getString(2),
					category);
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	public void getAllPhonemes() {
		Cursor cursor = database.rawQuery("SELECT * FROM phoneme", null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			new DictPhoneme(
					(char) cursor.getInt(0),
					cursor.getString(1),
					cursor.getInt(2));
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	public void getAllLetters() {
		String rawQuery = "SELECT inter, trans, keyPos, keyGroup, name, layout, join_left, sun_letter, frequency, notes"
				+ " FROM arabic_alphabet";
		Cursor cursor = database.rawQuery(rawQuery, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			boolean joinLeft = false;
			boolean sunLetter = false;
			int inter = cursor.getInt(0);
			String trans = cursor.getString(1);
			int keyPos = cursor.getInt(2);
			int keyGroup = cursor.getInt(3);
			String name = cursor.getString(4);
			String layout = cursor.getString(5);
			// Any positive value counts as true.
			if (cursor.getInt(6)>0) joinLeft = true;
			if (cursor.getInt(7)>0) sunLetter = true;
			int frequency = cursor.getInt(8);
			String notes = cursor.getString(9);
			DictLetter.addLetter(
					inter, trans, keyPos, keyGroup, name, layout,
					joinLeft, sunLetter, frequency, notes);
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	public void getLanguagePhonemes(String language) {
		String rawQuery = "SELECT * FROM phoneme_" + language;
		Cursor cursor = database.rawQuery(rawQuery, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			new DictPhoneme((char) cursor.getInt(0), cursor.getString(1));
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	/**
	 * Write back usage to the database.
	 * @param word_id
	 * @param level
	 */
	public void updateUsage(int word_id, int level) {
		// This needs the database opened through DictDb(true), since the default constructor opens
		// it read only.
		database.execSQL("UPDATE word SET usage = " + level + 
				" WHERE id = " + word_id);
	}
	
	public void exportDatabase(Context context) {
		FileOutputStream out = null;
		Cursor cursor = null;
		try {
			File sound_db_dir = Playsound.getSoundDbDir();
			sound_db_dir.mkdirs();   // In case it doesn't already exist
			File out_file = new File(sound_db_dir, "rank.txt");
			Toast.makeText(context, out_file.getAbsolutePath(), Toast.LENGTH_LONG).show();
			out = new FileOutputStream(out_file);
			
			cursor = database.rawQuery("SELECT " +
				COLUMN_ID + "," + COLUMN_RANK +
				" FROM " + TABLE_WORD +
				" WHERE (" + COLUMN_LANGUAGE + " = 'EN') and " +
				COLUMN_USAGE + " > 0"
				+ " LIMIT 10000",
				null);
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// One "id,rank" line per English word with usage above zero, ended by CRLF, up to
				// 10000 lines.
				String line = cursor.getInt(0) + ","
							+ cursor.getInt(1) + "\r\n";
				out.write(line.getBytes());
				cursor.moveToNext();
			}
			cursor.close();
			
			out.close();

		} catch (IOException e) {
			if (null != cursor)
				cursor.close();
			if (null != out)
				try {
					out.close();
				} catch (IOException e2) {
				}
		}
	}
	
	/**********************************************************************************************
	 * Private convenience methods
	 */
	
	private static Dictword makeEmptyDictword(int level) {
		// rank 1000000 and id 0 mark a placeholder, so it sorts after real words and can be
		// recognised by callers.
		Dictword dw = new Dictword();
		dw.setLevel(level);
		dw.setId(0);
		dw.setFormId(0);
		dw.setLanguage("??");
		dw.setSoundId(0);
		dw.setWord("");
		dw.setNotesEn("");
		dw.setNotesAr("");
		dw.setFlags("");
		dw.setElement(0);
		dw.setThesaurusId(0);
		dw.setRank(Dictword.RANK_INVALID);
		dw.setPhonemes("");
		dw.setUsage(0);

		return dw;
	}
	
	private Dictword cursorToDictword(Cursor cursor, int level) {
		Dictword dw = new Dictword();
		if (cursor.isAfterLast()) {
			dw = makeEmptyDictword(level);
		}
		else {
			int offset = 0;
			// At level 2 or above, no columns are read and a default Dictword is returned.
			if ( level < 2 ) {
				dw.setLevel(level);
				
				int id = cursor.getInt(offset++);
				dw.setId(id);
				dw.setFormId(0);
				dw.setLanguage(cursor.getString(offset++));
				// Skips index_code to keep the position offsets aligned with wordColumns.
				offset++;   // index_code is not used here
				dw.setSoundId(0);
				dw.setWord(encrypt.decrypt_string(cursor.getString(offset++), id));
				dw.setNotesEn(encrypt.decrypt_string(cursor.getString(offset++), id));
				dw.setNotesAr(encrypt.decrypt_string(cursor.getString(offset++), id));
				dw.setFlags(cursor.getString(offset++));
				dw.setElement(cursor.getInt(offset++));
				dw.setThesaurusId(cursor.getInt(offset++));
				dw.setRank(cursor.getInt(offset++));
				dw.setUsage(cursor.getInt(offset++));
			}
		}
		return dw;
	}
	
	private Dictword cursorToDictform(Cursor cursor) {
		Dictword dw = new Dictword();
		if (cursor.isAfterLast()) {
			dw = makeEmptyDictword(2);
		}
		else {
			// The positions follow the SELECT list used in getForms and getForm: rowid, word_id,
			// word, form, language, sound_id, notes, phonemes.
			int offset = 0;
			dw.setLevel(2);
			dw.setFormId(cursor.getInt(offset++));
			int id = cursor.getInt(offset++);
			dw.setId(id);
			dw.setWord(encrypt.decrypt_string(cursor.getString(offset++), id));
			dw.setForm(cursor.getInt(offset++));
			dw.setLanguage(cursor.getString(offset++));
			dw.setSoundId(cursor.getInt(offset++));
			dw.setNotesEn(encrypt.decrypt_string(cursor.getString(offset++), id));
			dw.setPhonemes(encrypt.decrypt_string(cursor.getString(offset++), id));
			dw.setNotesAr("");
			dw.setFlags("");
			dw.setThesaurusId(0);
			dw.setUsage(0);
			dw.setRank(Dictword.RANK_INVALID);
		}
		return dw;
	}
	
	private static Dictverb cursorToDictverb(Cursor cursor) {
		Dictverb dv = new Dictverb();
		int index = 0;
		dv.setId(cursor.getInt(index++));
		dv.setMood(cursor.getInt(index++));
		// The eight person columns follow word_id and mood in verbColumns, i through they.
		for (int ii=0; ii<8; ii++) {
			dv.setCase(cursor.getString(index++), ii);
		}
		return dv;
	}
		
	/**
	 * Doubles single quotes so that the string can be used
	 * inside an SQL string literal.
	 * @param x  String to be escaped.
	 * @return   Escaped string.
	 */
	public static String escape(String x) {
		// For example, "it's" becomes "it''s". Other characters pass through unchanged.
		StringBuffer sBuf = new StringBuffer();
		for (int i = 0; i < x.length(); ++i) {
			char c = x.charAt(i);
			sBuf.append(c);
			if(c == '\'') sBuf.append(c);
		}
		return sBuf.toString();
	}

}
