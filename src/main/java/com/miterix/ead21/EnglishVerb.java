package com.miterix.ead21;

import java.util.List;

/**
 * Builds English verb phrases for each pronoun from the infinitive, past participle and passive
 * forms of one dictionary entry.
 */
public class EnglishVerb {

	/**
	 * All pronoun-indexed arrays share one order of ten slots, so ppn must be 0..9 or a lookup
	 * throws.
	 */
	private static final String[] en_pronouns = { "I", "We", "You(m)",
			"You(f)", "You(pl)", "He/it(m)", "She/it(f)", "They", "I(m)", "I(f)" };

	private static final String[] en_imperative_pronouns = { "", "", "(m)",
			"(f)", "(pl)", "", "", "", "", "" };

	static final String inter_space = "r";

	private static final String[] be_cases = { "am ", "are ", "are ", "are ",
			"are ", "is ", "is ", "are ", "am ", "am " };

	private static final String[] was_cases = { "was ", "were ", "were ",
			"were ", "were ", "was ", "was ", "were ", "was ", "was " };

	static final String MODAL_EXAMPLE_EN = "might ";

	private String infinitive;
	private String perfect;
	private String passive;
	private String tail;

	public EnglishVerb(DictDb db, int english_id) {

		infinitive = "";
		perfect = "";
		passive = "";
		tail = "";

		// Each form is stripped of brackets and split at its first space; the text from that space
		// on becomes the shared tail, so the last form with a space wins.
		List<Dictword> element_words = db.getForms(english_id, null);
		for (Dictword dictword : element_words) {

			// Strip out brackets
			String word = dictword.getWord();
			StringBuilder builder = new StringBuilder();
			int i = 0;
			int len = word.length();
			while (i < len) {
				char c = word.charAt(i);
				if (c != '(' && c != ')') {
					builder.append(c);
				}
				i++;
			}

			// Look for tail
			int pos = builder.indexOf(" ");
			String w = "";
			if (pos != -1) {
				w = builder.substring(0, pos);
				tail = builder.substring(pos);
			} else {
				w = builder.toString();
			}

			// Form ids 14, 7 and 15 fill the infinitive, perfect and passive; any other id is read
			// only for its tail.
			switch (dictword.getForm()) {
			// Infinitive form
			case Syntax.SF_INFINITIVE:
				infinitive = w;
				break;
			// Past participle form
			case Syntax.SF_PERFECT:
				perfect = w;
				break;

			// Passive form
			case Syntax.SF_PASSIVE:
				passive = w;
				break;
			}
		}
	}

	// If a verb has no infinitive or perfect, then don't allow it as an option.
	public boolean isValid() {
		// Passive and tail may be empty and still count as valid.
		return infinitive.length() > 0 && perfect.length() > 0;
	}

	/**
	 * Make English - full mood of pronouns, tense, number
	 * 
	 * Moods: 0 perfect, 1 modal, 2 present, 3 future, 4 imperative,
	 * 5 continuous, 6 passive
	 */
	public String getMood(int mood, int ppn) {

		// Variable
		String v = "";

		// Prefix
		String prefix = "";

		// Suffix
		String suffix = "";

		switch (mood) {
		case Dictverb.MI_PERFECT:

			// Check for anomalies 'was'
			if (perfect.equals("was")) {
				// Only "was" varies by person; any other perfect is used as it stands for every
				// pronoun.
				v = was_cases[ppn];
			} else {
				v = perfect;
			}
			break;

		case Dictverb.MI_IMPERATIVE:
			suffix = "!";
			v = infinitive;
			break;

		case Dictverb.MI_IMPERFECT:
			prefix = MODAL_EXAMPLE_EN;
			v = infinitive;
			break;

		case Dictverb.MI_BI_IMPERFECT:

			// Special case, am
			if (infinitive.equals("be")) {
				v = be_cases[ppn];
			} else {
				// Third person singular
				if (ppn == Dictverb.CI_HE || ppn == Dictverb.CI_SHE) {

					// 'have' gives 'has'; add 'es' if infinitive ends in 'o', 'sh', 'ss', 'ch', 'x' or
					// 'zz', and change a 'y' after a consonant to 'ies'
					// Otherwise add 's'
					if (infinitive.equals("have")) {
						v = "has";
					} else if (infinitive.matches(".*(o|sh|ss|ch|x|zz)")) {
						v = infinitive + "es";
					} else if (infinitive.matches(".*[^aeiou]y")) {
						v = infinitive.substring(0, infinitive.length() - 1) + "ies";
					} else {
						v = infinitive + "s";
					}
				} else {
					// Usual case
					v = infinitive;
				}
			}
			break;

		case Dictverb.MI_HA_IMPERFECT:
			prefix = "will ";
			v = infinitive;
			break;

		case Dictverb.MI_ACTIVE_PARTICIPLE:
			prefix = be_cases[ppn];

			// 'be' has no continuous verb
			if (!infinitive.equals("be")) {

				String vowels = "aeiou";
				String double_consonants = "bdgmnprst";

				// Consonant-vowel-consonant endings double the last letter: "run" gives "running";
				// "make" drops its e to give "making", but "see" gives "seeing".
				int i = infinitive.length();

				// A one-letter "e" infinitive gives "ing" alone; the length check guards charAt(i
				// - 3) in the next branch.
				if (infinitive.endsWith("e") && !infinitive.endsWith("ee")) {
					i--;
					v = infinitive.substring(0, i) + "ing";
				} else if (infinitive.length() >= 3
						&& vowels.indexOf(infinitive.charAt(i - 3)) == -1
						&& vowels.indexOf(infinitive.charAt(i - 2)) != -1
						&& double_consonants.indexOf(infinitive.charAt(i - 1)) != -1) {
					char c = infinitive.charAt(i - 1);
					v = infinitive + c + "ing";
				} else {
					v = infinitive + "ing";
				}
			}
			break;

		case Dictverb.MI_PASSIVE_PARTICIPLE:
			v = passive;
			prefix = be_cases[ppn];
			break;
		}

		// Join together and return complete mood of a verb with tail
		String pronoun = (mood == Dictverb.MI_IMPERATIVE) ? en_imperative_pronouns[ppn]
				: en_pronouns[ppn];
		// The tail is placed after the verb, and the "!" after it in the imperative, as in "(m)
		// go home!".
		return pronoun + " " + prefix + v + tail + suffix;
	}
}
