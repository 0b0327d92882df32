/*
 * Holds one dictionary entry's fields, filled through the setters, and turns them into Android
 * views for display rows. The Maker passed to setMaker builds every view and supplies the context
 * and UI language. Helper classes such as Syntax, Language, DictPhoneme and Render supply the
 * displayed text, so setMaker, setLanguage and setFlags must run before most get and make methods.
 * Views that react to taps store their lookup key in the view id, and the shared listener fields
 * read that id back to open an activity, dialog, context menu or sound. Impolite entries show as
 * *** unless the preference allows them.
 */
package com.miterix.ead21;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Dictword {
	private int wordId;
	private int formId;
	/**
	 * Level below 2 gives word views the word colour. Other levels use the form colour, and the EU
	 * word builders then attach no listeners.
	 */
	private int Level;
	private String LanguageCode;
	private Language language;
	private boolean LanguageDifferent = false;
	private String Word;
	private String Phonemes;
	private String NotesEn;
	private String NotesAr;
	private int ThesaurusId;
	/**
	 * Flag letters in any order: I, J and A for register, V for verb info and E for examples. Must
	 * be non-null before any flag test or word view, since each test calls a method on it.
	 */
	private String Flags;
	private int Element;
	private int Form;
	private int Rank;
	private int Usage;
	private int SoundId;

	/**
	 * Rank value meaning no rank; makeRank then returns null instead of a view.
	 */
	static final int RANK_INVALID = 1000000;
	static final CharSequence FLAG_IMPOLITE = "I";
	static final CharSequence FLAG_INFORMAL = "J";
	static final CharSequence FLAG_ARCHAIC = "A";
	/**
	 * When true, a short tap on an element view opens its context menu; when false, it shows a
	 * dialog titled with the long element name. Static, so it applies to every entry.
	 */
	static boolean elementContextOnShortClick = true;

	/**
	 * Used by the make methods, getFlagString, getLongElement and languageListener; null until
	 * setMaker is called.
	 */
	private Maker mk;

	public int getId() {
		return wordId;
	}

	public int getFormId() {
		return formId;
	}

	public int getLevel() {
		return Level;
	}

	public String getLanguage() {
		return LanguageCode;
	}

	/**
	 * Uses a new Maker on the given context rather than mk, so the name direction follows that
	 * context's RTL setting and the mk field is not needed.
	 */
	public String getFullLanguage(Context context) {
		Maker mk = new Maker(context);
		return language.getName(mk.isRtl());
	}

	public String getLanguageAR() {
		return language.getNameAR();
	}

	public boolean isArabic() {
		return language.isArabic();
	}

	public String getIndex() {
		return language.getIndex();
	}

	/**
	 * Keeps the raw code and the Language found from it; every Language-based method below reads
	 * language, so this must be called first.
	 */
	public void setLanguage(String s) {
		LanguageCode = s;
		language = Language.find(s);
	}

	public void setLanguageDifferent(boolean f) {
		LanguageDifferent = f;
	}

	public boolean getLanguageDifferent() {
		return LanguageDifferent;
	}

	public String getWord() {
		return Word;
	}

	public String getPhonemes() {
		return Phonemes;
	}

	public String getNotesEn() {
		return NotesEn;
	}

	public String getNotesAr() {
		return NotesAr;
	}

	public int getThesaurusId() {
		return ThesaurusId;
	}

	public String getFlags() {
		return Flags;
	}

	public String getFlagString() {
		StringBuilder sb = new StringBuilder();
		if (Flags.contains(FLAG_ARCHAIC))
			sb.append(mk.getContext().getString(R.string.archaic));
		if (Flags.contains(FLAG_INFORMAL))
			sb.append(mk.getContext().getString(R.string.informal));
		if (Flags.contains(FLAG_IMPOLITE))
			sb.append(mk.getContext().getString(R.string.impolite));
		return sb.toString();
	}

	public boolean getImpolite() {
		return Flags.contains(FLAG_IMPOLITE);
	}

	public int getElement() {
		return Element;
	}

	public String getShortElement() {
		return Syntax.getShortElement(Element);
	}

	public String getLongElement() {
		return Syntax.getLongElement(Element, mk.uiLanguage());
	}

	public String getArabicElement() {
		return Syntax.getArabicElement(Element);
	}

	public String getArticle() {
		return Syntax.getArticle(LanguageCode, Element, Form);
	}

	public int getForm() {
		return Form;
	}

	public String getShortForm() {
		return Syntax.getShortForm(Form);
	}

	public String getLongForm() {
		return Syntax.getLongForm(Form);
	}

	public String getArabicForm() {
		return Syntax.getArabicForm(Form);
	}

	public int getRank() {
		return Rank;
	}

	public int getUsage() {
		return Usage;
	}

	public boolean hasVerbInfo() {
		return Flags.indexOf('V') >= 0;
	}

	public boolean hasExamples() {
		return Flags.indexOf('E') >= 0;
	}

	public int getSoundId() {
		return SoundId;
	}

	public void setId(int n) {
		wordId = n;
	}

	public void setFormId(int n) {
		formId = n;
	}

	public void setLevel(int n) {
		Level = n;
	}

	public void setWord(String s) {
		Word = s;
	}

	public void setPhonemes(String s) {
		Phonemes = s;
	}

	public void setNotesEn(String s) {
		NotesEn = s;
	}

	public void setNotesAr(String s) {
		NotesAr = s;
	}

	public void setThesaurusId(int n) {
		ThesaurusId = n;
	}

	public void setFlags(String s) {
		Flags = s;
	}

	public void setElement(int n) {
		Element = n;
	}

	public void setForm(int n) {
		Form = n;
	}

	public void setRank(int n) {
		Rank = n;
	}

	public void setUsage(int n) {
		Usage = n;
	}

	public void setSoundId(int n) {
		SoundId = n;
	}

	public void setMaker(Maker mk) {
		this.mk = mk;
	}

	/**
	 * The view id is the Language id, which languageListener turns back into a Language for its
	 * dialog title.
	 */
	public TextView makeLanguage(int row) {
		TextView tv = mk.makeTextView(LanguageCode,
				Font.getSmallSize(), Colour.getLanguage());
		tv.setTypeface(Font.getBold());
		tv.setId(language.getId());
		tv.setOnClickListener(languageListener);
		return tv;
	}

	public TextView makeFullLanguage(int row) {
		return mk.makeTextView(getFullLanguage(mk.getContext()),
				Font.getEUTextSize(row), Colour.getLanguage());
	}

	public TextView makeLanguageAR(int row) {
		TextView tv = mk.makeTextView(
				Arabic.interToArabic(getLanguageAR(), 0),
				Font.getARTextSize(row), Colour.getLanguage());
		tv.setTypeface(Font.getArabic());
		return tv;
	}

	public TextView makeArticle(int row) {
		return mk.makeTextView(getArticle(), Font.getEUTextSize(row),
				Colour.getSyntax());
	}

	/**
	 * The element number is the view id, so the tap listener and the context menu listener both
	 * know which element to describe.
	 */
	public TextView makeElement(int row) {
		TextView tv = mk.makeTextView(getShortElement(), Font.getEUTextSize(row),
				Colour.getSyntax());
		tv.setId(Element);
		tv.setOnClickListener(elementListener);
		tv.setOnCreateContextMenuListener(elementMenuListener);
		return tv;
	}

	public TextView makeLongElement(int row) {
		return mk.makeTextView(getLongElement(), Font.getEUTextSize(row),
				Colour.getSyntax());
	}

	public TextView makeElementAR(int row) {
		TextView tv = mk.makeTextView(
				Arabic.interToArabic(getArabicElement(), 0),
				Font.getARTextSize(row), Colour.getSyntax());
		tv.setTypeface(Font.getArabic());
		tv.setId(Element);
		tv.setOnClickListener(elementListener);
		tv.setOnCreateContextMenuListener(elementMenuListener);
		return tv;
	}

	public TextView makeForm(int row) {
		TextView tv = mk.makeTextView(getShortForm(), Font.getEUTextSize(row),
				Colour.getSyntax());
		tv.setId(Form);
		tv.setOnClickListener(formListener);
		return tv;
	}

	public TextView makeLongForm(int row) {
		return mk.makeTextView(getLongForm(), Font.getEUTextSize(row), Colour.getSyntax());
	}

	public TextView makeFormAR(int row) {
		TextView tv = mk.makeTextView(Arabic.interToArabic(getArabicForm(), 0),
				Font.getARTextSize(row), Colour.getSyntax());
		tv.setTypeface(Font.getArabic());
		return tv;
	}

	public TextView makeNotesEn(int row) {
		return mk.makeTextView(getNotesEn(), Font.getEUTextSize(row), Colour.getNotes());
	}

	public TextView makeNotesAr(int row) {
		TextView tv = mk.makeTextView(Arabic.interToArabic(NotesAr, 0),
				Font.getARTextSize(row), Colour.getNotes());
		tv.setTypeface(Font.getArabic());
		return tv;
	}

	public TextView makeUsage(int row) {
		return mk.makeTextView(Usages.getName(mk.getContext(), Usage),
				Font.getEUTextSize(row), Colour.getText());
	}

	/**
	 * Returns null for RANK_INVALID, so callers must allow for a missing rank view.
	 */
	public TextView makeRank(int row) {
		if (Rank != RANK_INVALID)
			return mk.makeTextView(String.format("%d", Rank), Font.getEUTextSize(row),
					Colour.getText());
		else
			return null;
	}

	public ImageView makeUsageIcon(int row) {
		ImageView iv = null;
		// Only usages 1 to 5 get an icon, for example Usage 3 uses Image.USAGE_1 + 2; any other
		// value returns null.
		if (Usage >= 1 && Usage <= 5) {
			// usage icons are numbered from 100 onwards
			iv = mk.makeImageView(Usage + Image.USAGE_1 - 1, Font.getImageSize(row),
					null);
			iv.setId(Usage);
			iv.setOnClickListener(usageListener);
		}
		return iv;
	}

	public TextView makeFlags(int row) {
		return mk.makeTextView(getFlagString(), Font.getEUTextSize(row), Colour.getFlags());
	}

	public TextView makeThesaurus(int row) {
		TextView tv = mk.makeTextView(DictThesaurus.getThesaurusName(ThesaurusId),
				Font.getEUTextSize(row), Colour.getThesaurus());
		tv.setId(ThesaurusId);
		tv.setOnClickListener(thesaurusListener);
		return tv;
	}

	public TextView makeThesaurusAR(int row) {
		// Starts empty because Render.arabicAsAR fills in the Arabic thesaurus name.
		TextView tv = mk.makeTextView("", Font.getARTextSize(row), Colour.getThesaurus());
		Render.arabicAsAR(tv, DictThesaurus.getThesaurusNameAR(ThesaurusId));
		tv.setId(ThesaurusId);
		tv.setOnClickListener(thesaurusListener);
		return tv;
	}

	public TextView makePhonetic(int row) {
		TextView tv;
		// No view is made when there are no phonemes or the phonetic preference is off.
		if (Phonemes.length() != 0 && Pref.getShowPhonetic()) {
			tv = mk.makeTextView("", Font.getEUTextSize(row),
					Colour.getPhonetic());
			tv.setTypeface(Font.getBold());
			// An impolite entry keeps its view but shows *** in the impolite colour unless the
			// show-impolite preference is set; every word and phonetic builder repeats this rule.
			if (!Flags.contains(FLAG_IMPOLITE) || Pref.getShowImpolite())
				tv.setText(DictPhoneme.toString(Phonemes));
			else {
				tv.setTextColor(Colour.getImpolite());
				tv.setText("***");
			}
		} else
			tv = null;
		return tv;
	}

	public TextView makeMarkedPhonetic(int row, char c) {
		TextView tv;
		if (Phonemes.length() != 0 && Pref.getShowPhonetic()) {
			tv = mk.makeTextView("", Font.getEUTextSize(row), Colour.getPhonetic());
			tv.setTypeface(Font.getBold());
			if (!Flags.contains(FLAG_IMPOLITE) || Pref.getShowImpolite()) {
				// DictPhoneme.toMarkedString gives markup that Html.fromHtml turns into styled
				// text.
				tv.setText(Html.fromHtml(DictPhoneme.toMarkedString(Phonemes, c)));
			} else {
				tv.setTextColor(Colour.getImpolite());
				tv.setText("***");
			}
		} else
			tv = null;
		return tv;
	}

	public TextView makeWordEU(int row) {
		TextView tv;
		// Returns null for Arabic words when European display is EU_HIDE; non-Arabic words always
		// get a view.
		if (language.isArabic() && Pref.getShowEuropean() == Pref.EU_HIDE)
			tv = null;
		else {
			tv = mk.makeTextView("", Font.getEUTextSize(row), (Level < 2) ? Colour
					.getWord() : Colour.getForm());
			if (Level < 2) {
				tv.setOnClickListener(wordListener);
				tv.setOnCreateContextMenuListener(wordMenuListener);
				tv.setId(wordId);
			}
			tv.setTypeface(Font.getBold());
			if (!Flags.contains(FLAG_IMPOLITE) || Pref.getShowImpolite()) {
				// Arabic words are drawn in European form through Render.arabicAsEU, others
				// through Render.english.
				if (language.isArabic())
					Render.arabicAsEU(tv, Word);
				else
					Render.english(tv, getWord());
			} else {
				tv.setTextColor(Colour.getImpolite());
				tv.setText("***");
			}
		}
		return tv;
	}

	public TextView makeMarkedWordEU(int row, String mark) {
		TextView tv;
		if (language.isArabic() && Pref.getShowEuropean() == Pref.EU_HIDE)
			tv = null;
		else {
			tv = mk.makeTextView("", Font.getEUTextSize(row), (Level < 2) ? Colour
					.getWord() : Colour.getForm());
			if (Level < 2) {
				tv.setOnClickListener(wordListener);
				tv.setOnCreateContextMenuListener(wordMenuListener);
				tv.setId(wordId);
			}
			tv.setTypeface(Font.getBold());
			if (!Flags.contains(FLAG_IMPOLITE) || Pref.getShowImpolite()) {
				int k;
				StringBuilder sb = new StringBuilder();
				boolean s, s2;
				// An empty mark must be skipped: regionMatches with length 0 matches at every
				// position, and the step of mark.length() - 1 would keep k from advancing.
				if (mark.length() == 0)
					sb.append(Word);
				else {
					String c1, c2;
					// Arabic words use the characters from Arabic.inter(73) and Arabic.inter(74)
					// as brackets, other words square brackets.
					if (isArabic()) {
						c1 = String.format("%c", Arabic.inter(73));
						c2 = String.format("%c", Arabic.inter(74));
					} else {
						c1 = "[";
						c2 = "]";
					}
					// Adds an opening bracket when a run of matches starts and a closing one when
					// it ends; each match is copied whole and k skips its remaining characters.
					// For banana with mark an, matches at 1 and 3 join into one run, giving
					// b[anan]a.
					for (k = 0, s = false; k < Word.length(); k++) {
						s2 = Word.regionMatches(k, mark, 0, mark.length());
						if (s2 != s)
							sb.append(s2 ? c1 : c2);
						if (s2) {
							sb.append(mark);
							k += mark.length() - 1;
						} else {
							sb.append(Word.charAt(k));
						}
						s = s2;
					}
					// Closes a run that reaches the end of the word.
					if (s)
						sb.append(c2);
				}
				if (language.isArabic())
					Render.arabicAsEU(tv, sb.toString());
				else
					Render.english(tv, sb.toString());
			} else {
				tv.setTextColor(Colour.getImpolite());
				tv.setText("***");
			}
		}
		return tv;
	}

	public TextView makeWordAR(int row) {
		TextView tv;
		// Built only for Arabic words with the Arabic preference on; otherwise null.
		if (language.isArabic() && Pref.getShowArabic()) {
			tv = mk.makeTextView("", Font.getEUTextSize(row), (Level < 2) ? Colour
					.getWord() : Colour.getForm());
			if (!Flags.contains(FLAG_IMPOLITE) || Pref.getShowImpolite()) {
				Render.arabicAsAR(tv, Word);
				// The view was made with the EU size, so the Arabic size is set after rendering;
				// listeners are attached only when the word itself is shown.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getARTextSize(row));
				tv.setOnClickListener(wordListener);
				tv.setOnCreateContextMenuListener(wordMenuListener);
				tv.setId(wordId);
			} else {
				tv.setTextColor(Colour.getImpolite());
				tv.setText("***");
			}
		} else
			tv = null;
		return tv;
	}

	/**
	 * Unlike the other word builders, this one always returns a view, uses the plain text colour,
	 * and attaches listeners at any Level unless the word is hidden as impolite.
	 */
	public TextView makeMarkedWordAR(int row, int mark) {
		StringBuilder sb = new StringBuilder();
		if (mark == Arabic.inter(51)) {
			// mark every doubled letter
			int k;
			// Equal neighbours are taken two at a time between the Arabic.inter(73) and
			// Arabic.inter(74) markers: abbc gives a, marked bb, c, and bbb marks only the first
			// pair. The last character is added after the loop only when the loop stopped before
			// it, not when it ended inside a pair.
			for (k = 0; k < Word.length() - 1; k++)
				if (Word.charAt(k) == Word.charAt(k + 1)) {
					sb.append(Arabic.inter(73));
					sb.append(Word.charAt(k++));
					sb.append(Word.charAt(k));
					sb.append(Arabic.inter(74));
				} else
					sb.append(Word.charAt(k));
			if (k < Word.length())
				sb.append(Word.charAt(Word.length() - 1));
		} else {
			int k, s;
			char mark2 = (char) mark;
			// Some marks have a partner that is marked too: inter(2) also matches inter(3), and
			// inter(34) also matches inter(35); for any other mark, mark2 equals mark.
			if (mark == Arabic.inter(2))
				mark2 = Arabic.inter(3);
			if (mark == Arabic.inter(34))
				mark2 = Arabic.inter(35);
			// Each run of characters equal to mark or mark2 gets one opening marker before it and
			// one closing marker after it; s records whether the previous character matched.
			for (k = 0, s = 0; k < Word.length(); k++) {
				boolean b = (Word.charAt(k) == mark || Word.charAt(k) == mark2);
				if (b != (s != 0))
					sb.append(Arabic.inter(b ? 73 : 74));
				sb.append(Word.charAt(k));
				if (b)
					s = 1;
				else
					s = 0;
			}
			if (s != 0)
				sb.append(Arabic.inter(74));
		}
		TextView tv = mk.makeTextView("", Font.getARTextSize(row), Colour.getText());
		if (!Flags.contains(FLAG_IMPOLITE) || Pref.getShowImpolite()) {
			Render.arabicAsAR(tv, sb.toString());
			tv.setOnClickListener(wordListener);
			tv.setOnCreateContextMenuListener(wordMenuListener);
			tv.setId(wordId);
		} else {
			tv.setTextColor(Colour.getImpolite());
			tv.setText("***");
		}
		return tv;
	}

	/**
	 * Same run bracketing as makeMarkedWordEU, with an empty mark skipped for the same reason, but
	 * always with the Arabic.inter(73) and Arabic.inter(74) markers, and only for Arabic words
	 * with the Arabic preference on.
	 */
	public TextView makeMarkedWordAR(int row, String mark) {
		TextView tv;
		if (language.isArabic() && Pref.getShowArabic()) {
			tv = mk.makeTextView("", Font.getEUTextSize(row), (Level < 2) ? Colour
					.getWord() : Colour.getForm());
			if (!Flags.contains(FLAG_IMPOLITE) || Pref.getShowImpolite()) {
				StringBuilder sb = new StringBuilder();
				if (mark.length() == 0)
					sb.append(Word);
				else {
					boolean s, s2;
					int k;
					for (k = 0, s = false; k < Word.length(); k++) {
						s2 = Word.regionMatches(k, mark, 0, mark.length());
						if (s2 != s)
							sb.append(Arabic.inter(s2 ? 73 : 74));
						if (s2) {
							sb.append(mark);
							k += mark.length() - 1;
						} else {
							sb.append(Word.charAt(k));
						}
						s = s2;
					}
					if (s)
						sb.append(Arabic.inter(74));
				}
				Render.arabicAsAR(tv, sb.toString());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getARTextSize(row));
				tv.setOnClickListener(wordListener);
				tv.setOnCreateContextMenuListener(wordMenuListener);
				tv.setId(wordId);
			} else {
				tv.setTextColor(Colour.getImpolite());
				tv.setText("***");
			}
		} else
			tv = null;
		return tv;
	}

	public ImageView makePlay(int row) {
		ImageView iv;
		// Only a positive SoundId gets a play button; the id carries it to Playsound.play in
		// soundListener.
		if (SoundId > 0) {
			iv = mk.makeImageView(Image.PLAY, Font.getImageSize(row),
					soundListener);
			iv.setId(SoundId);
		} else
			iv = null;
		return iv;
	}

	public ImageView makeVerb(int row) {
		ImageView iv;
		// Shown only when Flags holds V; the view id is the word id, which verbListener sends as
		// WordId.
		if (hasVerbInfo()) {
			iv = mk.makeImageView(Image.VERB_BUTTON, Font.getImageSize(row),
					verbListener);
			iv.setId(wordId);
		} else
			iv = null;
		return iv;
	}

	public ImageView makeExample(int row) {
		ImageView iv;
		if (hasExamples()) {
			iv = mk.makeImageView(Image.EXAMPLES_BUTTON, Font.getImageSize(row),
					exampleListener);
			iv.setId(wordId);
		} else
			iv = null;
		return iv;
	}

	// OnCreateContextMenuListener
	private View.OnCreateContextMenuListener wordMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// The menu is built for the word id stored in the view.
			ItemMenu.wordMenuCreate(menu, v.getId());
		}
	};

	// OnClickListener
	private View.OnClickListener wordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With the touch-word-menu preference, a tap opens the same context menu as a long
			// press; otherwise it gives feedback and opens WordActivity with the view id as
			// WordId.
			if (Pref.getTouchWordMenu())
				v.showContextMenu();
			else {
				Keyboard.feedback(v);
				Intent i = new Intent(v.getContext(), WordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("WordId", v.getId());
				i.putExtras(bundle);
				v.getContext().startActivity(i);
			}
		}
	};

	// OnClickListener
	private View.OnClickListener formListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Dialog dialog = new Dialog(v.getContext());
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			// The title is the long form name for the form number held in the view id.
			dialog.setTitle(Syntax.getLongForm(v.getId()));
			dialog.show();
		}
	};

	// OnClickListener
	private View.OnClickListener languageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Dialog dialog = new Dialog(v.getContext());
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			// Reads the mk field, so setMaker must have run before this view is tapped; the name
			// language follows mk.isArabic.
			dialog.setTitle(Language.get(v.getId()).getName(mk.isArabic()));
			dialog.show();
		}
	};

	// OnClickListener
	private View.OnClickListener soundListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Keyboard.feedback(v);
			Playsound.play(v.getContext(), v.getId());
		}
	};

	// OnClickListener
	private View.OnClickListener verbListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Keyboard.feedback(v);
			Intent i = new Intent(v.getContext(), VerbActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("WordId", v.getId());
			i.putExtras(bundle);
			v.getContext().startActivity(i);
		}
	};

	// OnClickListener
	private View.OnClickListener exampleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Keyboard.feedback(v);
			Intent i = new Intent(v.getContext(), ExampleActivity.class);
			Bundle bundle = new Bundle();
			// ExampleActivity receives Mode 2 together with the word id from the view.
			bundle.putInt("Mode", 2);
			bundle.putInt("WordId", v.getId());
			i.putExtras(bundle);
			v.getContext().startActivity(i);
		}
	};

	// OnCreateContextMenuListener
	private View.OnCreateContextMenuListener elementMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			ItemMenu.elementMenuCreate(v.getContext(), menu, v.getId());
		}
	};

	// OnClickListener
	private View.OnClickListener elementListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (elementContextOnShortClick) {
				v.showContextMenu();
			} else {
				Dialog dialog = new Dialog(v.getContext());
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				// A fresh Maker from the view's context supplies the UI language, so this branch
				// does not need the mk field.
				Maker mk = new Maker(v.getContext());
				dialog.setTitle(Syntax.getLongElement(v.getId(), mk.uiLanguage()));
				dialog.show();
			}

		}
	};

	// OnClickListener
	private View.OnClickListener thesaurusListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Keyboard.feedback(v);
			Intent i = new Intent(v.getContext(), ThesaurusActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ThesaurusId", v.getId());
			i.putExtras(bundle);
			v.getContext().startActivity(i);
		}
	};

	// OnClickListener
	private View.OnClickListener usageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Keyboard.feedback(v);
			Dialog dialog = new Dialog(v.getContext());
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			// The title is the usage label followed directly by the name for the usage number in
			// the view id.
			dialog.setTitle(v.getContext().getString(R.string.usage)
					+ Usages.getName(v.getContext(), v.getId()));
			dialog.show();
		}
	};

	@Override
	public String toString() {
		// Arabic words are converted with Arabic.interToTrans; other words are returned as stored.
		if (language.isArabic())
			return Arabic.interToTrans(Word);
		else
			return getWord();
	}
}
