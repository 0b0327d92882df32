package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The details of a verb.
 */
public class VerbActivity extends Activity {

	private static final String STATE_MEANING_NO = "MeaningNo";
	public static final String BUNDLE_WORD_ID = "WordId";

	/**
	 * In order to work out the person in English we needs to know
	 * <ol>
	 *    <li>The English mood
	 *    <li>The case (singular, dual, plural) from this
	 * </ol>
	 */
	private final static int[] participle_en_cases = {8,9,1,2,3,4,5,6,7};
	/**
	 * The three participle tables are read in parallel by the same index and must stay nine
	 * entries long.
	 */
	private final static int[] participle_eg_pronouns = {0,0,1,2,3,4,5,6,7};
	/**
	 * Each pronoun pairs with cases 2, 3 and 4 in turn, so indexes 0 to 2 give the first pronoun
	 * in those three cases.
	 */
	private final static int[] participle_eg_cases = {2,3,4,2,3,4,2,3,4};

	private int screen_width;								// Screen width
	private int WordId;										// Word_Id
	private Dictword Word;									// This word
	private List<Dictword> Meanings;						// The verbs meanings
	private int MeaningNo;									// Which meaning we are looking at

	private ScaleGestureDetector scaleDetector;				// Used for zoom listener

	// Redraws the verb when the screen is stretched
	private Stretcher stretcher = new Stretcher() {
		@Override
		public void reDraw(boolean stretching) {
			refreshVerb(stretching);
		};
	};


	/**
	 * The handler for the meaning spinner.
	 */
	AdapterView.OnItemSelectedListener meaningListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Ignoring reselection of the current position stops the redraw that makeSpinner
			// triggers from looping.
			if(position != MeaningNo) {
				MeaningNo = position;
				refreshVerb(true);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * The help handler for the mood question mark.
	 */
	View.OnClickListener helpListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent myIntent = new Intent(VerbActivity.this,HelpActivity.class);
			Bundle bag = new Bundle();
			bag.putString("Filename", Dictverb.getMoodHelp(v.getId()));
			myIntent.putExtras(bag);
			startActivity(myIntent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Initialise.init(this);

		// Restore the screen
		if(savedInstanceState != null){
			// A restored MeaningNo is used as an index into Meanings, which is rebuilt below, so
			// it must still be in range.
			MeaningNo = savedInstanceState.getInt(STATE_MEANING_NO);
		}else{
			MeaningNo = 0;
		}

		// Draw the screen
		ActionBarListener.open(this, R.layout.action_main,"#verb");
		ActionBarListener.setTitle(this, R.string.verb_title);

		// Initialize the gesture scale listener
		scaleDetector = new ScaleGestureDetector(this, stretcher);

		// Get the word_id from the intent
		WordId = getIntent().getExtras().getInt(VerbActivity.BUNDLE_WORD_ID);

		// Find Word and Meanings
		DictDb db = new DictDb();
		Word = db.getWord(WordId);
		Meanings = db.getLinkedWords(WordId);

		// Loop through backwards removing ones without verb data
		for(int k=Meanings.size()-1;k>=0;k--) {
			if(!Meanings.get(k).hasVerbInfo()){
				Meanings.remove(k);
			}
		}

		db.close();

		// Display detail of Verb details
		refreshVerb(true);
	}

	/**
	 * Saves the selected meaning, for eg. when rotating screen.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The value is stored before the superclass call so it is part of the saved bundle.
		savedInstanceState.putInt(STATE_MEANING_NO,MeaningNo);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Creates option menus.
	 *
	 * @param menu Menu to be shown
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MainMenu.menuCreate(menu);
		return true;
	}

	/**
	 * Selects an option menu item.
	 *
	 * @param item Menu item to be selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainMenu.menuSelect(this, item.getItemId(), "#verb");
		return true;
	}

	/**
	 * Selects a contextual menu item.
	 *
	 * @param item Menu item to be selected
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ItemMenu.menuSelect(this, item.getItemId());
		return true;
	}

	/**
	 * Override the activity result to redraw the verb.
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		refreshVerb(true);
	}

	/**
	 * This overrides the standard touch event. The event is passed to the
	 * ScaleGestureDetector so it can respond appropriately.
	 *
	 * @param event
	 * @return
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch reaches both the normal views and the scale detector; only the detector's
		// result is returned.
		super.dispatchTouchEvent(event);
		return this.scaleDetector.onTouchEvent(event);
	}

	/**
	 * Show details of the word with the meaning.
	 *
	 * @param stretching
	 */
	private void refreshVerb(boolean stretching) {
		TextView tv;
		ImageView iv;

		// Set main layout
		Maker maker = new Maker(this);
		screen_width = getResources().getDisplayMetrics().widthPixels;
		LinearLayout mLayout = maker.makeVerticalLayout(this);
		mLayout.setBackgroundColor(Colour.getControlBackground());

		// Show this word
		LayoutWord layoutword = new LayoutWord(mLayout, screen_width, Word.getId());
		layoutword.makeWordLarge(Word);

		// Add meanings
		if(Meanings.size() > 1){
			SpinnerAdapter meaningAdapter = new SpinnerAdapter(this);
			meaningAdapter.setLabel(R.string.meaning);
			for(Dictword mword : Meanings){
				meaningAdapter.addString(mword.toString());
			}
			mLayout.addView(meaningAdapter.makeSpinner(MeaningNo, meaningListener));
			// Add a horizontal rule
			mLayout.addView(maker.makeHorizLine(2, Colour.getTitle()));
		}

		LinearLayout sLayout;

		// Generate a scroll view and add it to the content view (this appears on the screen)
		sLayout = maker.makeVerticalScroll(mLayout,screen_width);
		sLayout.setBackgroundColor(Colour.getBackground());

		// Meanings must not be empty here, or this throws.
		int linkedword_id = Meanings.get(MeaningNo).getId();

		DictDb db = new DictDb();
		List<Dictverb> verbInfo;
		EnglishVerb eVerb;
		// For an Arabic word the word itself holds the verb forms and the linked meaning gives the
		// English; otherwise the roles swap.
		if(Word.isArabic()) {
			verbInfo = db.getVerb(WordId);
			eVerb = new EnglishVerb(db,linkedword_id);
		}else{
				verbInfo = db.getVerb(linkedword_id);
			eVerb = new EnglishVerb(db,WordId);
		}
		db.close();

		// Loop through display forms
		int k=0;
		for(Dictverb verb : verbInfo) {
			// If not stretching only take first cycle and break on second
			if(!stretching){
				k++;
				if(k != 1){
					break;
				}
			}

			// What mood are we showing this is
			int mood_id = verb.getMood();

			// Add a horizontal rule
			sLayout.addView(maker.makeHorizLine(2,Colour.getLine()));

			// Display mood text and help button
			Layout l = new Layout(this);
			l.setTopMargin(5);
			tv = maker.makeTextView(verb.getMoodName(this), Font.getMediumSize(), Colour.getTitle());
			l.addTV(tv, Layout.LEFT);
			iv = maker.makeImageView(Image.HELP_BUTTON,Font.getImageSize(Font.MEDIUM),helpListener);
			// The image id is the mood id, which the help listener reads back to choose the help
			// file.
			iv.setId(mood_id);
			l.addIV(iv, Layout.LEFT);
			l.swapIfRtl();
			l.generate(sLayout, screen_width);

			// Display the mood description
			tv = maker.makeTextView(verb.getMoodDescription(this), Font.getSmallSize(),Colour.getTitle());
			sLayout.addView(tv);

			// Get the moods and add them to the screen
			switch(mood_id) {
				// The perfect and the three imperfect moods have eight person lines each.
				case Dictverb.MI_PERFECT:
				case Dictverb.MI_IMPERFECT:
				case Dictverb.MI_BI_IMPERFECT:
				case Dictverb.MI_HA_IMPERFECT:
					// Loop through each line for EG
					for(int i=0;i<8;i++) {
						String eg = verb.getEgPronoun(i);
						// The imperfect appends a different suffix before the case; every other mood
						// uses only "s".
						if(verb.getMood() == Dictverb.MI_IMPERFECT){
							eg = eg + "s_7WU7Xs";
						}else{
							eg = eg + "s";
						}
						eg = eg + verb.getCase(i);
						makeVerbLine(sLayout,eVerb.getMood(mood_id,i),eg);
					}
					break;

				case Dictverb.MI_IMPERATIVE:
					// Loop through each line for EG
					for(int i=2;i<=4;i++) {
						makeVerbLine(sLayout,eVerb.getMood(mood_id,i),verb.getCase(i));
					}
					break;

				case Dictverb.MI_ACTIVE_PARTICIPLE:
					// Loop through each line for EG
					for(int i=0;i<9;i++) {
						String eg = verb.getEgPronoun(participle_eg_pronouns[i]) + "s";
						eg = eg + verb.getCase(participle_eg_cases[i]);
						makeVerbLine(sLayout,eVerb.getMood(mood_id,participle_en_cases[i]),eg);
					}
					break;

				case Dictverb.MI_PASSIVE_PARTICIPLE:
					// Loop through each line for EG
					for(int i=6;i<9;i++) {
						String eg = verb.getEgPronoun(participle_eg_pronouns[i]) + "s";
						eg = eg + verb.getCase(participle_eg_cases[i]);
						makeVerbLine(sLayout,eVerb.getMood(mood_id,participle_en_cases[i]),eg);
					}
					break;
			}
		}
	}

	/**
	 * Make a display line for verb with english, egyptian and arabic script.
	 *
	 * @param sLayout       The layout to put processed word on
	 * @param en_string     English string
	 * @param eg			Egyptian to transliterate
	 */
	private void makeVerbLine(LinearLayout sLayout, String en_string, String eg){
		TextView tv;

		Maker maker = new Maker(this);

		sLayout.addView(maker.makeHorizLine(1,Colour.getLine()));

		tv = maker.makeTextView(en_string, Font.getSmallSize(), Colour.getText());
		TextView eg_tv = maker.makeTextView("", Font.getSmallSize(), Colour.getWord());
		// The same Egyptian string is drawn twice, once in Latin script and once in Arabic script.
		Render.arabicAsEU(eg_tv, eg);
		TextView ar_tv = maker.makeTextView("", Font.getARSmallSize(), Colour.getWord());
		ar_tv.setTypeface(Font.getArabic());
		Render.arabicAsAR(ar_tv, eg);

		// Set up layouts
		Layout l = new Layout(this);
		l.setTopMargin(5);
		// The English column gets 40% of the screen, so 1080 pixels gives 432.
		l.addTV(tv, Layout.LEFT, screen_width*4/10);
		l.addTV(eg_tv, Layout.LEFT);
		l.addTV(ar_tv, Layout.RIGHT);
		l.generate(sLayout,screen_width);
	}
}
