package com.miterix.ead21;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/* LayoutWord is a vertical LinearLayout that shows a dictionary word,
 * optionally with its links, forms, examples and thesaurus.
 */
public class LayoutWord extends LinearLayout {
	private CompoundButton.OnCheckedChangeListener CheckboxListener=null;
	private int indent;
	private int width;
	private Maker mk;
	private boolean expandable=false;
	private int InitialState;
	private int CurrentState;
	private boolean CheckboxState;

	// Display states of an expandable word.
	private static final int STATE_WORD=0;
	private static final int STATE_WORD_AND_LINKS=1;
	private static final int STATE_WORD_LINKS_AND_FORMS=2;
	private static final int STATE_MAX=3;

	private View.OnClickListener layoutListener=new View.OnClickListener() {
		public void onClick(View v) {
			// Every state rebuilds the whole layout from the database, so the old rows must go
			// first or the new ones would be appended below them.
			removeAllViewsInLayout();
			// Move on to the next state.
			CurrentState++;
			// Past the last state, go back to the first state.
			if (CurrentState>=STATE_MAX)
				CurrentState=STATE_WORD;
			// A fresh DictDb is opened for each tap and closed once the rows are made.
			DictDb db=new DictDb();
			refreshExpandableWord(db);
			db.close();	}	};

	private View.OnClickListener buttonListener=new View.OnClickListener() {
		public void onClick(View v) {
			removeAllViewsInLayout();
			// The button toggles between two states only: from InitialState it jumps straight to
			// the fullest state, and from any other state it returns to InitialState.
			if (CurrentState==InitialState) // Expand
				CurrentState=STATE_WORD_LINKS_AND_FORMS;
			else							// Contract
				CurrentState=InitialState;
			DictDb db=new DictDb();
			refreshExpandableWord(db);
			db.close();	}	};

	/**
	 * Records the checkbox state and passes the change on to the
	 * listener set with addCheckbox.
	 */
	CompoundButton.OnCheckedChangeListener checkedListener=new CompoundButton.OnCheckedChangeListener() {
		@Override	 
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The state is kept so that the checkbox is recreated with the same tick whenever the
			// layout is rebuilt on expand or contract.
			CheckboxState=isChecked;
			// Assumes addCheckbox has set a listener. The checkbox only exists when
			// CheckboxListener is non-null, so a change can only arrive after that.
			CheckboxListener.onCheckedChanged(buttonView, isChecked);
		}
	};

	public LayoutWord(Context con, int width, int lw_id) {
		super(con);
		setOrientation(VERTICAL);
		LayoutParams lp_layout=new LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp_layout);
		setId(lw_id);
		this.width=width;
		// A single Maker instance is used for all views.
		mk=new Maker(getContext());
		if (getContext().getResources().getDisplayMetrics().widthPixels>=400)
			indent=Font.getMediumSize()*2/3;
		else
			indent=0;	}

	public LayoutWord(LinearLayout parent, int width, int lw_id) {
		super(parent.getContext());
		setOrientation(VERTICAL);
		LayoutParams lp_layout=new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp_layout);
		parent.addView(this);
		setId(lw_id);
		// A single Maker instance is used for all views.
		mk=new Maker(getContext());
		if (getContext().getResources().getDisplayMetrics().widthPixels>=400)
			indent=Font.getMediumSize()*2/3;
		else
			indent=0;
		// Only this constructor takes the indent off both sides of the usable width, so a child
		// column made here is narrower than the width passed in; the Context constructor keeps the
		// full width.
		this.width=width-indent*2;	}

	public boolean isWide(int layoutWidth) {
		return layoutWidth>=800;	}

	public void addCheckbox(boolean defaultState,
				CompoundButton.OnCheckedChangeListener listener) {
		CheckboxState=defaultState;
		CheckboxListener=listener;	}

	/**
	 * Make the buttons for the current item.
	 * The checkbox and the expand/contract button are set to the left
	 * or right depending on the handedness.
	 */
	private void makeButtons(Layout lay, int wordId) {
		// Layout.LEFT puts the buttons before the other views in the row, and Layout.RIGHT puts them
		// after. It is the same side that makeWord uses for the English and Arabic sides.
		int handednessButtonSide=Layout.LEFT;
		if (!Pref.getLeftHanded())
			handednessButtonSide=Layout.RIGHT;
		if (CheckboxListener!=null) {
			CheckBox chk=mk.makeCheckBox("", wordId, CheckboxState,
					checkedListener);
			lay.addView(chk, handednessButtonSide);	}
		if (expandable) {
			int buttonId;
			// Any state past InitialState counts as expanded, so the button offers to contract.
			// This also holds for states reached by tapping the layout.
			if (CurrentState>InitialState)	// Is contract button
				buttonId=Image.COLLAPSE;
			else							// Is expand button
				buttonId=Image.EXPAND;
			int imageSize=Font.getImageSize(Font.MEDIUM);
			ImageView b=mk.makeImageView(buttonId, imageSize, buttonListener);
			b.setId(wordId);
			lay.addIV(b, handednessButtonSide);
		}	}

	/**
	 * Make the standard format for ordinary words, with the left- and
	 * right-hand English and Arabic layouts.
	 */
	public void makeWord(Dictword word) {
		Layout lay=new Layout(getContext());
		makeButtons(lay, word.getId());
		lay.addTV(word.makeLanguage(Font.SMALL), Layout.LEFT);
		lay.addTV(word.makeWordEU(Font.MEDIUM), Layout.LEFT);
		lay.addIV(word.makeUsageIcon(Font.MEDIUM), Layout.LEFT);
		lay.addTV(word.makeElement(Font.MEDIUM), Layout.LEFT);
		lay.addTV(word.makeNotesEn(Font.SMALL), Layout.LEFT);
		lay.addTV(word.makeFlags(Font.SMALL), Layout.LEFT);
		lay.addIV(word.makeVerb(Font.MEDIUM), Layout.LEFT);
		lay.addIV(word.makeExample(Font.MEDIUM), Layout.LEFT);
		if (Pref.getShowArabic()) {
			lay.addTV(word.makeWordAR(Font.MEDIUM), Layout.RIGHT);
			lay.addTV(word.makeNotesAr(Font.SMALL), Layout.RIGHT);
			if (word.isArabic())
				lay.addTV(word.makeElementAR(Font.MEDIUM), Layout.RIGHT);	}
		lay.generate(this, width);	}

	/**
	 * Make a large title.
	 */
	public void makeWordLarge(Dictword word) {
		Layout lay=new Layout(getContext());
		word.setMaker(mk);
		lay.addTV(word.makeWordEU(Font.LARGE), Layout.LEFT);
		if (Pref.getShowArabic()) {
			lay.addTV(word.makeWordAR(Font.LARGE), Layout.RIGHT);	}
		lay.generate(this, width);	}

	/**
	 * Make a large title and large notes.
	 */
	private void makeWordNotesLarge(Dictword word) {
		Layout lay=new Layout(getContext());
		lay.addTV(word.makeWordEU(Font.LARGE), Layout.LEFT);
		lay.addTV(word.makeNotesEn(Font.LARGE), Layout.LEFT);
		if (Pref.getShowArabic()) {
			lay.addTV(word.makeWordAR(Font.LARGE), Layout.RIGHT);
			lay.addTV(word.makeNotesAr(Font.LARGE), Layout.RIGHT);	}
		lay.generate(this, width);	}

	/**
	 * Make the standard format for a single link.
	 * This is the same as for a normal word, except that there are
	 * no buttons and the link is indented.
	 * @param level - The left margin level, in multiples of the indent.
	 */
	private void makeLink(int level, Dictword link) {
		Layout lay=new Layout(getContext());
		lay.setLeftMargin(indent*level);
		lay.addTV(link.makeLanguage(Font.SMALL), Layout.LEFT);
		lay.addTV(link.makeWordEU(Font.MEDIUM), Layout.LEFT);
		lay.addIV(link.makeUsageIcon(Font.MEDIUM), Layout.LEFT);
		lay.addTV(link.makeElement(Font.MEDIUM), Layout.LEFT);
		lay.addTV(link.makeNotesEn(Font.SMALL), Layout.LEFT);
		lay.addTV(link.makeFlags(Font.SMALL), Layout.LEFT);
		lay.addIV(link.makeVerb(Font.MEDIUM), Layout.LEFT);
		lay.addIV(link.makeExample(Font.MEDIUM), Layout.LEFT);
		if (Pref.getShowArabic()) {
			lay.addTV(link.makeWordAR(Font.MEDIUM), Layout.RIGHT);
			lay.addTV(link.makeNotesAr(Font.SMALL), Layout.RIGHT);
			if (link.isArabic())
				lay.addTV(link.makeElementAR(Font.MEDIUM), Layout.RIGHT);	}
		lay.generate(this, width);	}

	/**
	 * Make a single form row.
	 * @param mode - The size mode passed on to the form's views.
	 * @param level - The left margin level, in multiples of the indent.
	 */
	private void makeForm(int mode, int level, Dictword form) {
		Layout lay=new Layout(getContext());
		// Indent by the given number of levels.
		lay.setLeftMargin(indent*level);
		// Play button if the form has a sound.
		if (form.getSoundId()>0)
			lay.addIV(form.makePlay(Font.MEDIUM), Layout.LEFT);
		// Show the language only if it differs.
		if (form.getLanguageDifferent())
			lay.addTV(form.makeLanguage(Font.SMALL), Layout.LEFT);
		lay.addTV(form.makeArticle(mode), Layout.LEFT);
		lay.addTV(form.makeWordEU(mode), Layout.LEFT);
		lay.addTV(form.makePhonetic(mode), Layout.LEFT);
		lay.addTV(form.makeForm(mode), Layout.LEFT);
		lay.addTV(form.makeNotesEn(mode), Layout.LEFT);
		// Arabic word and form.
		if (Pref.getShowArabic()) {
			lay.addTV(form.makeWordAR(mode), Layout.RIGHT);
			lay.addTV(form.makeFormAR(mode), Layout.RIGHT);	}
		lay.generate(this, width);	}

	/**
	 * Make the Thesaurus row for the specified Dictword.
	 */
	public void makeThesaurus(Dictword d) {
		Layout lay=new Layout(getContext());
		d.setMaker(mk);
		lay.addTV(d.makeThesaurus(Font.SMALL), Layout.LEFT);
		if (Pref.getShowArabic())
			lay.addTV(d.makeThesaurusAR(Font.SMALL), Layout.RIGHT);
		lay.generate(this, width);	}

	/**
	 * Make a detail row with a title, followed by the English view on
	 * the left and the Arabic view on the right.
	 * The title takes three tenths of the width.
	 * Each view can be null.
	 */
	private void addDetail(int titleId,
				TextView english, TextView arabic) {
		Layout lay=new Layout(getContext());
		String title=getContext().getString(titleId);
		TextView tvTitle=mk.makeTextView(title, Font.getMediumSize(),
				Colour.getLabel());
		mk.rightIfRtl(tvTitle);
		// In a right-to-left layout the title goes on the right side, so it stays at the reading start.
		int titleSide=Layout.LEFT;
		if (mk.isRtl())
			titleSide=Layout.RIGHT;
		// For example, a width of 1000 gives the title 300 pixels. The integer division rounds
		// down.
		int titleWidth=(width*3/10);
		lay.addTV(tvTitle, titleSide, titleWidth);
		if (english!=null)
			lay.addTV(english, Layout.LEFT);
		if (arabic!=null && Pref.getShowArabic())
			lay.addTV(arabic, Layout.RIGHT);
		lay.generate(this, width);	}

	/**
	 * Add a small section title (for example, Forms and Links).
	 */
	private void addTitle(int titleId) {
		Layout lay=new Layout(getContext());
		// Make the space above the title half the medium font size.
		lay.setTopMargin(Font.getMediumSize()/2);
		String title=getContext().getString(titleId);
		TextView t=mk.makeTextView(title, Font.getSmallSize(),
				Colour.getLabel());
		lay.addTV(t, Layout.LEFT);
		lay.swapIfRtl();
		lay.generate(this, width);	}

	/**
	 * Make the detail rows (notes, language, element, flags, rank,
	 * usage and thesaurus) for the specified Dictword.
	 */
	public void makeWordDetails(int mode, Dictword d) {
		d.setMaker(mk);
		// See if there is anything to display for the notes, and whether Arabic is required.
		if (d.getNotesEn().length()>0 ||
				(d.getNotesAr().length()>0 && Pref.getShowArabic()))
			addDetail(R.string.notes, d.makeNotesEn(mode),
					d.makeNotesAr(mode));
		// Format the language properties.
		addDetail(R.string.language, d.makeFullLanguage(mode),
				d.makeLanguageAR(mode));
		// Format the element properties. The detail is always shown.
		addDetail(R.string.element, d.makeLongElement(mode),
				d.makeElementAR(mode));
		if (d.getFlagString().length()>0)	// Flags set
			addDetail(R.string.flags, d.makeFlags(mode), null);
		// A rank of 1000000 is treated as "no rank", so it is not shown.
		if (d.getRank()!=Dictword.RANK_INVALID)
			addDetail(R.string.bnc_rank, d.makeRank(mode), null);
		if (d.getUsage()>0)
			addDetail(R.string.usage, d.makeUsage(mode), null);
		// Format the Thesaurus.
		addDetail(R.string.thesaurus, d.makeThesaurus(mode),
				d.makeThesaurusAR(mode));	}

	/**
	 * Make the Forms for the current word.
	 */
	private void makeForms(int mode, int level, DictDb db, Dictword parent) {
		List<Dictword> wordList=db.getForms(parent.getId(), parent);
		// Make a row for each child form.
		for (Dictword w : wordList) {
			w.setMaker(mk);
			makeForm(mode, level, w);	}	}

	/**
	 * Make all the links for the current word.
	 * @param level - The left margin level, in multiples of the indent.
	 */
	private void makeLinks(int level, DictDb db, int wordId) {
		List<Integer> linkList=db.getLinkIds(wordId);
		for (Integer i : linkList) {
			Dictword d=db.getWord(i);
			d.setMaker(mk);
			makeLink(level, d);	}	}

	/**
	 * Make this word and its forms but no links.
	 */
	private void makeWordAndForms(DictDb db, int wordId) {
		Dictword d=db.getWord(wordId);
		d.setMaker(mk);
		makeWord(d);
		makeForms(Font.SMALL, 1, db, d);
	}

	/**
	 * Make this link and its forms, preceded by a horizontal line.
	 * The forms are indented one level further than the link.
	 */
	private void makeLinkAndForms(int level, DictDb db, int wordId) {
		addView(mk.makeHorizLine(1, Colour.getLine()));
		Dictword l=db.getWord(wordId);
		l.setMaker(mk);
		makeLink(level, l);
		// Pass on the additional level of indentation to the forms.
		makeForms(Font.SMALL, level+1, db, l);	}

	private void makeWordFull(DictDb db, int wordId) {
		Dictword d=db.getWord(wordId);
		d.setMaker(mk);
		makeWordLarge(d);
		makeWordDetails(Font.SMALL, d);
	}

	private void makeWordFullForms(DictDb db, int wordId) {
		Dictword d=db.getWord(wordId);
		d.setMaker(mk);
		makeWordLarge(d);
		makeWordDetails(Font.MEDIUM, d);
		addTitle(R.string.forms);
		makeForms(Font.SMALL, 0, db, d);
	}

	/**
	 * Make the word with large notes, followed by its details and forms.
	 */
	public void makeWordNotesFullForms(DictDb db, int wordId) {
		Dictword d=db.getWord(wordId);
		d.setMaker(mk);
		makeWordNotesLarge(d);
		makeWordDetails(Font.MEDIUM, d);
		addView(mk.makeHorizLine(2, Colour.getLine()));
		addTitle(R.string.forms);
		makeForms(Font.MEDIUM, 0, db, d);	}

	/**
	 * Make the large word and its details, followed by its forms and links.
	 */
	public void makeWordFullFormsAndLinks(DictDb db, int wordId) {
		Dictword d=db.getWord(wordId);
		d.setMaker(mk);
		makeWordLarge(d);
		makeWordDetails(Font.MEDIUM, d);
		addView(mk.makeHorizLine(2, Colour.getLine()));
		addTitle(R.string.forms);
		makeForms(Font.MEDIUM, 0, db, d);
		addView(mk.makeHorizLine(2, Colour.getLine()));
		addTitle(R.string.links);
		makeLinks(0, db, wordId);	}

	public void makeFullFormsAndLinks(DictDb db, int wordId) {
		Dictword d=db.getWord(wordId);
		d.setMaker(mk);
		makeWordDetails(Font.MEDIUM, d);
		addTitle(R.string.forms);
		makeForms(Font.MEDIUM, 0, db, d);
		addTitle(R.string.links);
		makeLinks(0, db, wordId);	}

	/**
	 * Put the buttons for the given id inside a vertical LinearLayout.
	 * Returns null if there are no buttons.
	 */
	public LinearLayout makeButtonLayout(int id) {
		Layout lay=new Layout(mk.getContext());
		makeButtons(lay, id);
		LinearLayout llx;
		// Returns null when there is neither a checkbox listener nor an expandable button. The
		// callers then take no width for a button column.
		if (lay.getViewCount()>0) {
			// llx is the vertical LinearLayout used to hold the buttons.
			llx=new LinearLayout(mk.getContext());
			LayoutParams lp_llx=new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			llx.setOrientation(VERTICAL);
			llx.setLayoutParams(lp_llx);
			lay.generateUnformatted(llx);
		} else
			llx=null;
		return llx;	}

	private void makeExamples(DictDb db, int wordId) {
		LayoutExample le=new LayoutExample(db, wordId);
		if (le.hasExamples())
			le.makeExamples(mk.getContext(), this, 1, indent);	}

	/**
	 * Make the word with its forms, examples, links with their forms,
	 * and thesaurus. On wide layouts the word and the links are shown
	 * in side-by-side columns.
	 */
	private void makeWordLinksAndForms(DictDb db, int wordId) {
		// Start with a horizontal line, so that the first entry is
		// also separated from what is above it.
		addView(mk.makeHorizLine(2, Colour.getLine()));
		Dictword d=db.getWord(wordId);
		d.setMaker(mk);
		// The wide two-column form is used only when this layout's own width is at least 800.
		if (isWide(width)) {
			LinearLayout llx=makeButtonLayout(wordId);
			int linkWidth=mk.getInternalWidth(this, width);
			LinearLayout rowlay=mk.makeHorizLayout(this);
			int word_width;
			// For example, with an internal width of 900 and Arabic shown, the word column is 300
			// wide. The translation column is 900-300-imageSize wide when there are buttons.
			if (Pref.getShowArabic())
				word_width=linkWidth/3;
			else
				word_width=linkWidth/2;
			// The button column, if present, takes width from the
			// second layout.
			int copyWidth=0;
			if (llx!=null)
				copyWidth=Font.getImageSize(Font.MEDIUM);
			int translation_width=linkWidth-word_width-copyWidth;
			LayoutWord llWord;
			LayoutWord llTrans;
			// Left-handed users have the buttons on the left side of the
			// word.
			if (Pref.getLeftHanded())
				if (llx!=null)
					rowlay.addView(llx);
			// For an Arabic word with Arabic shown, the narrow column is added first and is filled
			// with the links. The word itself goes into the wider second column.
			if (d.isArabic() && Pref.getShowArabic()) {
				// The id is 0 because these columns are never expandable themselves. Only the
				// outer layout carries the word id.
				llTrans=new LayoutWord(rowlay, word_width, 0);
				llWord=new LayoutWord(rowlay, translation_width, 0);
			} else {
				llWord=new LayoutWord(rowlay, word_width, 0);
				llTrans=new LayoutWord(rowlay, translation_width, 0);	}
			// The order of addView decides the side. The buttons are added after both columns for
			// right-handed users and before them for left-handed users.
			if (!Pref.getLeftHanded())
				if (llx!=null)
					rowlay.addView(llx);
			List<Integer> linkIds;
			llWord.makeWordAndForms(db, wordId);
			linkIds=db.getLinkIds(wordId);
			// Show each linked word with its forms.
			for (Integer linkId : linkIds) {
				llTrans.makeLinkAndForms(1, db, linkId);	}
			// The examples go into this layout, below the whole two-column row, not into either
			// column.
			makeExamples(db, wordId);
		} else {
			// The narrow layout has just one column.
			makeWordAndForms(db, wordId);
			makeExamples(db, wordId);
			List<Integer> linkIds=db.getLinkIds(wordId);
			for (Integer linkId : linkIds) {
				makeLinkAndForms(1, db, linkId);	}	}
		makeThesaurus(d);	}

	/**
	 * Make the word and its links. On wide layouts the word and the
	 * links are shown in side-by-side columns.
	 */
	public void makeWordAndLinks(DictDb db, int wordId) {
		// Start with a horizontal line, so that the first entry is
		// also separated from what is above it.
		addView(mk.makeHorizLine(1, Colour.getLine()));
		Dictword d=db.getWord(wordId);
		d.setMaker(mk);
		if (isWide(width)) {
			LinearLayout llx=makeButtonLayout(wordId);
			int linkWidth=mk.getInternalWidth(this, width);
			LinearLayout rowlay=mk.makeHorizLayout(this);
			LayoutWord llWord;
			LayoutWord llTrans;
			int word_width;
			if (Pref.getShowArabic())
				word_width=linkWidth/3;
			else
				word_width=linkWidth/2;
			// The button column, if present, takes width from the
			// second layout.
			int copyWidth=0;
			if (llx!=null)
				copyWidth=Font.getImageSize(Font.MEDIUM);
			int translation_width=linkWidth-word_width-copyWidth;
			// Left-handed users have the buttons on the left side of the
			// word.
			if (Pref.getLeftHanded())
				if (llx!=null)
					rowlay.addView(llx);
			if (d.isArabic() && Pref.getShowArabic()) {
				llTrans=new LayoutWord(rowlay, word_width, 0);
				llWord=new LayoutWord(rowlay, translation_width, 0);
			} else {
				llWord=new LayoutWord(rowlay, word_width, 0);
				llTrans=new LayoutWord(rowlay, translation_width, 0);	}
			if (!Pref.getLeftHanded())
				if (llx!=null)
					rowlay.addView(llx);
			List<Integer> linkIds;
			llWord.makeWord(d);
			linkIds=db.getLinkIds(wordId);
			for (Integer linkId : linkIds) {
				Dictword dd=db.getWord(linkId);
				dd.setMaker(mk);
				llTrans.makeLink(1, dd);	}
		} else {
			// The narrow layout has just one column.
			makeWord(d);
			List<Integer> linkIds=db.getLinkIds(wordId);
			for (Integer linkId : linkIds) {
				Dictword dd=db.getWord(linkId);
				dd.setMaker(mk);
				makeLink(1, dd);	}	}	}

	private void refreshExpandableWord(DictDb db) {
		switch (CurrentState) {
		case STATE_WORD:
			// Show word
			Dictword d=db.getWord(getId());
			addView(mk.makeHorizLine(1, Colour.getLine()));
			d.setMaker(mk);
			makeWord(d);
			break;
		case STATE_WORD_AND_LINKS:
			// Show word and links
			makeWordAndLinks(db, getId());
			break;
		case STATE_WORD_LINKS_AND_FORMS:
			// Show word, links and forms
			makeWordLinksAndForms(db, getId());
			break;	}	}

	/**
	 * Make a word layout whose expansion depends on the expand-forms
	 * preference: never, on demand (tapping cycles through the states)
	 * or always.
	 */
	public void makeExpandableWord(DictDb db, int wordId, boolean withLinks) {
		// The id must be set before building, because refreshExpandableWord looks the word up
		// again through getId().
		setId(wordId);
		expandable=true;
		if (withLinks)
			InitialState=STATE_WORD_AND_LINKS;
		else
			InitialState=STATE_WORD;
		switch (Pref.getExpandForms()) {
		case EXPAND_FORMS_ALWAYS:
			// The always mode ignores withLinks and shows the fullest form straight away; its
			// button contracts it to InitialState.
			CurrentState=STATE_WORD_LINKS_AND_FORMS;
			makeWordLinksAndForms(db, wordId);
			break;
		case EXPAND_FORMS_ON_DEMAND:
			// Only the on-demand mode sets the tap listener. In the other modes tapping the layout
			// does nothing, and only the button expands or contracts it.
			CurrentState=InitialState;
			this.setOnClickListener(layoutListener);
			refreshExpandableWord(db);
			break;
		case EXPAND_FORMS_NEVER:
			CurrentState=InitialState;
			if (withLinks)
				makeWordAndLinks(db, wordId);
			else {
				Dictword d=db.getWord(wordId);
				d.setMaker(mk);
				makeWord(d);	}
			break;	}	}

	public static final int EXPAND_FORMS_NEVER=0;
	public static final int EXPAND_FORMS_ON_DEMAND=1;
	public static final int EXPAND_FORMS_ALWAYS=2;

	private static LayoutWord findParentLayout(View v) {
		int expandableWordLayoutId=v.getId();
		View parent=(View)(v.getParent());
		// Walk up until reaching the ancestor with the same id.
		while (parent.getId()!=expandableWordLayoutId)
			parent=(View)(parent.getParent());
		// The cast assumes that the matching ancestor is a LayoutWord.
		return (LayoutWord)parent;	}

	private void updateExpandableWord(boolean expand) {
	 }
}
