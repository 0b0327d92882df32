/*
 * Maps numeric syntax codes to display names by index into fixed parallel arrays, for both element
 * codes and form codes. A code at or past the end of a table gives an empty string. For Egyptian,
 * long element names come from an encoded table that Arabic.interToArabic converts. German
 * articles and help page names are looked up the same way.
 */
package com.miterix.ead21;

//standard syntax elements
public class Syntax {	
	//Formal names for syntax elements
	private static final String[] element_short_names = {"","expr","part","v","vi","n","pro","adj","adv","prep","conj",
														"iptv","comp","q","m","modal","det","vr","voc"};
	/**
	 * Matches element_short_names by index. For example, code 3 gives "v" and "verb", which
	 * SE_VERB uses, and code 8 gives "adv" and "adverb", which is SE_ADVERB.
	 */
	private static final String[] element_long_names = {"","expression","participle","verb","intransitive verb","noun","pronoun","adjective","adverb",
														"preposition","conjunction","imperative","comparative","query",
														"masdar noun","modal","determinant","reflexive verb","vocative"};
	/**
	 * These names are stored in an internal encoding. Only getLongElement converts them to Arabic
	 * text.
	 */
	private static final String[] element_arabic_names = {"",	"N7=2F1[","9HWs8VtW1PN\\V","P7NV","P7NVsO_FsW:>1ND","9HW","K1W_F",
														"J7P1[","M1FP","A1FPs@1F","A1FPsN1>7P","A1>W_1[","X7H=1[","H]2V",
														"W1HD1F","W1IF\\>","W1RF1F","","_2"};
																																												
	//Form names for syntax elements	
	private static final String[] form_short_names = {"","m","f","s","pl","coll","dual","p","imp","pair","n","iptv","invar",
														"part","inf","pass","act","m pl","f pl","comp","super","neg"};
	/**
	 * Matches form_short_names by index. For example, 7 gives "p" and "perfect", 14 gives "inf"
	 * and "infinitive", and 15 gives "pass" and "passive participle", which match the SF_
	 * constants below.
	 */
	private static final String[] form_long_names = {"","masculine","feminine","singular","plural","collective","dual","perfect","imperfect",
														"pair","neuter","imperative","invariable","participle","infinitive",
														"passive participle","active participle","masc plural","fem plural",
														"comparative","superlative","negative"};
	private static final String[] form_arabic_names = {"","W:E1UU1F","W]1XX1?","P1FD_","@1W2N_","@1W2N_","W1GD\\@","W2K_","O_Fs>2W",
														"@\\G","A7_2D_","ff","I1=1>","9HWs8VtP2N7V","W1JD1F","9HWs8VtW1PN\\V",
														"9HWs8VtP2N7V","W:E1UU1Fs@1W1N_","W]1XX1?s@1W1N_","","","W7I",};
																																								
	//words for article in certain languages
	private static final String[] form_german_articles = {"","der","die","","die","","","","","","das","","","","","","","die","die","",""};
	
	//help topics for elements
	private static final String[] element_help = {"","","verbs.html#participles","verbs.html","verbs.html","nouns.html",
													"pronouns.html","adjectives.html","adverbs.html","prepositions.html",
													"conjunctions.html","verbs.html#imperatives","adjectives.html#comparatives",
													"questions.html","","verbs.html#modals","nouns.html","verbs.html",
													"nouns.html#vocative"};

	public static int getElementCount() {
		return element_short_names.length;
	}
	
	public static String getShortElement(int code) {
		if (code<element_short_names.length)
			return element_short_names[code]; 
		else
			return "";
	}

	public static String getLongElement(int code, String language) {
		// Egyptian chooses the encoded Arabic table, and any other language code chooses the
		// English long names.
		if (language.equals(Language.CODE_EGYPTIAN))
			if (code<element_arabic_names.length)
				return Arabic.interToArabic(element_arabic_names[code], Pref.getTashkyl());
			else
				return "";
		else
			if (code<element_long_names.length)
				return element_long_names[code];
			else
				return "";						
	}
	
	/**
	 * Unlike getLongElement, this returns the encoded string without converting it.
	 */
	public static String getArabicElement(int code) {
		if (code<element_arabic_names.length)
			return element_arabic_names[code]; 
		else
			return "";
	}

	/**
	 * The form parameter is compared with 5, the noun element code, and article indexes the form
	 * table. For German, 1 (masculine) gives "der", 2 (feminine) gives "die", and 10 (neuter)
	 * gives "das".
	 */
	public static String getArticle(String language, int form, int article) {
		String result = "";
		//Only for nouns
		if (form==5)
		{		 	
			if (language.equals("DE")) {
				result = form_german_articles[article];
			}
		}
		return result;
	}
	
	/**
	 * The code is used directly with no length check. An empty entry means the element has no help
	 * topic, and some entries add an anchor after '#'.
	 */
	public static String getElementHelp(int code) {
		return element_help[code];
	}
	
	public static String getShortForm(int code) {
		//Short name for element attributes
		String result="";
		if (code<form_short_names.length) 
			result=form_short_names[code];
		return result;			
	}

	public static String getLongForm(int code) {
		//Long name for element attributes
		String result="";
		if (code<form_long_names.length) 
			result=form_long_names[code];
		return result;			
	}

	public static String getArabicForm(int code) {
		//Arabic name for element attributes
		String result="";
		if (code<form_arabic_names.length) 
			result=form_arabic_names[code];
		return result;			
	}
	/**
	 * These constants are indexes into the element and form tables above.
	 */
	static final int SE_VERB=3;
	static final int SE_ADVERB=8;
	
	static final int SF_INFINITIVE=14;
	static final int SF_PASSIVE=15;
	static final int SF_PERFECT=7;
}
