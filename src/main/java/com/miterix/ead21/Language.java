/*
 * Holds one language record and a static list of every language, loaded from the dictionary
 * database. initialise fills the list once, and the static lookups read it without a null check,
 * so it must run before them. A language whose Code equals its Index heads an index group. Other
 * languages join a group through their Index, and makeIndexQuery turns one group into an SQL
 * condition.
 */
package com.miterix.ead21;

import java.util.ArrayList;
import java.util.List;

public class Language {
	public static final String CODE_ENGLISH = "EN";
	public static final String CODE_EGYPTIAN = "EG";
	
	private static Language NoLanguage;
	private static List<Language> languages;
	
	private String Code;
	private String Name;
	private String NameAr;
	private String Index;
	private String SoundCode;	// Code for stored sound
	private boolean IsArabic;
	
	// Constructor
	public Language(String code, String name, String name_ar, String index, String sound_code, boolean is_arabic) {
		Code = code;
		Name = name;
		NameAr = name_ar;
		Index = index;
		SoundCode = sound_code;
		IsArabic = is_arabic;
	}
	
	// Accessors
	public String getCode() { return Code; }
	public String getName(boolean arabic) {
		if (arabic)
			return Arabic.interToArabic(NameAr, Pref.getTashkyl());
		else
			return Name;
	}
	public String getNameAR() { return NameAr; }
	public String getIndex() { return Index; }
	public String getSoundCode() { return SoundCode; }
	public boolean isArabic() { return IsArabic; }
	
	// Load the language list once
	static public void initialise() {
		if (languages == null) {
			DictDb db = new DictDb();
			// Fallback returned by find for unknown codes; it files under the English index.
			NoLanguage = new Language("??", "", "", Language.CODE_ENGLISH, "en", false);
			languages = db.getLanguages();
			db.close();
		}
	}
	
	static public List<Language> getIndexes() {
		List<Language> index_list = new ArrayList<Language>();
		for (int i=0; i<languages.size(); i++) {
			Language language = languages.get(i);
			if (language.Code.equals(language.Index))
				index_list.add(language);
		}
		return index_list;
	}
	
	static public ArrayList<String> getIndexNames() {
		ArrayList<String> index_list = new ArrayList<String>();
		for (int i=0; i<languages.size(); i++) {
			Language language = languages.get(i);
			if (language.Code.equals(language.Index))
				index_list.add(language.Name);
		}
		return index_list;
	}
	
	
	static public Language find(String code) {
		Language found_language = NoLanguage;
		for (int i=0; i<languages.size(); i++) {
			Language language = languages.get(i);
			if (language.Code.equals(code)) {
				found_language = language;
				break;
			}
		}
		return found_language;
	}
	
	/**
	 * Returns the code's position in the list, or 0 when no language matches, which looks the same
	 * as matching the first entry.
	 */
	static public int findId(String code) {
		int entry_no = 0;
		for (int i=0; i<languages.size(); i++) {
			Language language = languages.get(i);
			if (language.Code.equals(code)) {
				entry_no = i;
				break;
			}
		}
		return entry_no;
	}
	
	static public Language get(int id) {
		return languages.get(id);
	}
	
	static public String makeIndexQuery(String fieldname, String lang_code) {
		String index = Language.find(lang_code).getIndex();
		// The query starts as "(", so a length above 1 means a term is already present and the
		// next one needs an OR. With codes A and B in the group and fieldname f, the result is (f
		// = 'A' OR f = 'B'); with no match it is ().
		String index_query = "(";
		for (int i=0; i<languages.size(); i++) {
			Language language = languages.get(i);
			if (language.Index.equals(index)) {
				if (index_query.length()>1) index_query += " OR ";
				index_query += String.format("%s = '%s'", fieldname, language.Code);
			}
		}
		index_query += ")";
		
		return index_query;
	}
	
	// Convenience methods
	public int getId() { return languages.indexOf(Language.this); }
}
