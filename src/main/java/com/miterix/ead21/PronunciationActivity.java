/*
 * Builds a pronunciation practice screen in which the user picks a language and either typed
 * letters or a phoneme, then a background search fetches up to thirty random word forms and lists
 * them. refreshView rebuilds every panel from the fields PhonemeIndex, Letters, Form, formIds and
 * the stored preferences, then either starts a new search or redraws the current results. Tapping
 * a listed word selects and plays it and opens record and replay controls. Two Timers post work to
 * the UI thread: a one-second tick for cycling through all results, and a 100 ms tick that tracks
 * recording and replay, with RecordBusy blocking overlapping actions.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PronunciationActivity extends Activity
					 implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_PHONEME_INDEX = "phonemeIndex";
	private static final String STATE_LETTERS       = "Letters";
	private static final String STATE_FORM_ID       = "FormId";

	/**
	 * These values are spinner positions: selectionListener stores the chosen position directly as
	 * the preference, so position 0 means letters and position 1 means phonemes.
	 */
	public static final int SELECTION_LETTER        = 0;
	public static final int SELECTION_PHONEME       = 1;

	/**
	 * Upper bound on the number of form ids each background search may return.
	 */
	private static final int MAX_FORMS              = 30;

    private LinearLayout llControl;
    private LinearLayout llWord;
	private LinearLayout FormLayout;
    private ScrollView   scrollView;

    /**
     * True when the screen is at least 800 pixels wide and no taller than it is wide; this chooses
     * the two-column layout.
     */
    private boolean      wide;
	/**
	 * Pixel width given to each result row; refreshWords passes it to the row containers and to
	 * their layout.
	 */
	private int          FormWidth;

	/**
	 * Form ids from the last finished search, or null until a search completes; the list panel and
	 * the play-all tick both read it.
	 */
	private List<Integer> formIds;
	/**
	 * Set while a SearchAsync is running so that startSearch does not start a second query on top
	 * of it.
	 */
	private boolean       searching;

	// Selection Data
	private int     PhonemeIndex;
	private EditText LetterEdittext;
	/**
	 * Text the user searched for in letter mode, or an empty string; it is cleared when the
	 * selection mode changes.
	 */
	private String Letters;

	/**
	 * Word currently selected for playing and recording, or null when none is selected; its id is
	 * saved as 0 when it is null.
	 */
	private Dictword  Form                   = null;
	/**
	 * True from the start of a recording or replay until recordTick sees it end; while set,
	 * record, replay, word and phoneme taps are ignored.
	 */
	private boolean   RecordBusy             = false;
	/**
	 * Tells recordTick whether the next stop ends a fresh recording, which is then replayed, or
	 * ends a replay.
	 */
	private boolean   Recording              = false;
    private RecordSound recordSound          = null;
    private ImageView recordButton           = null;
    private ImageView replayButton           = null;

    /**
     * Static, so one progress timer is held across instances; startTimer replaces it and
     * recordTick cancels it.
     */
    private static Timer progressTimer;

    /**
     * Passed to each random-form query made by SearchAsync.
     */
    private RandomForm randomForm            = null;

    /**
     * Restores selection state, opens the action bar, sets up pinch scaling and builds the screen
     * with a fresh search.
     */
    public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		// When initialisation fails the activity returns without building any views or scale
		// detector.
		if(!Initialise.init(this))
			return;

		// create object to hold random words
        randomForm = new RandomForm();

		//------------------
		// Restore factors
		//------------------
        if(savedInstanceState != null){
			// A stored form id of 0 means no word was selected, matching what onSaveInstanceState
			// writes for a null Form.
			PhonemeIndex = savedInstanceState.getInt(STATE_PHONEME_INDEX);
			Letters   = savedInstanceState.getString(STATE_LETTERS);
			int formId    = savedInstanceState.getInt(STATE_FORM_ID);
			if(formId == 0)
				Form = null;
			else{
				DictDb db = new DictDb();
				Form      = db.getForm(formId);
				db.close();
			}
		}
		else{
			// With no saved state the screen starts at phoneme position 1 with no letters and no
			// selected word.
			PhonemeIndex = 1;
			Letters      = "";
			Form         = null;
		}

		// Results are never restored from the bundle, so refreshView(true) below runs a new
		// search.
		formIds  = null;
		searching = false;

		//--------------------
		// Action Bar Control
		//--------------------
	    ActionBarListener.open(this, R.layout.action_main, "#pronounce");
	    ActionBarListener.setTitle(this, R.string.pronunciation_title);

		// The detector must exist before any touch arrives, because dispatchTouchEvent passes
		// every event to it.
		scaleDetector = new ScaleGestureDetector(this, stretcher);

	    refreshView(true);
	}


	//--------------------
	// onPause
	//--------------------
    @Override
	public void onPause() {
		// Stops play-all so its one-second timer and any playing word do not continue while the
		// screen is hidden.
		stopPlayer();
	    super.onPause();
	}

	//--------------------
	// onDestroy
	//--------------------
	@Override
	public void onDestroy() {
		// Nulling FormLayout lets a search that finishes after destruction skip drawing;
		// SearchAsync.onPostExecute checks it.
		FormLayout = null;
		randomForm = null;
		stopPlayer();
		super.onDestroy();
	}

	//----------------
	// onSaveInstance
	//----------------
	@Override
	public void onSaveInstanceState(Bundle saved) {
		saved.putInt(STATE_PHONEME_INDEX, PhonemeIndex);
		saved.putString(STATE_LETTERS, Letters);
		// A missing word is saved as 0, which onCreate reads back as no selection.
		saved.putInt(STATE_FORM_ID, Form==null ? 0 : Form.getFormId());
		super.onSaveInstanceState(saved);
	}

	//------------------
	// onCreateOptionsMenu
	//------------------
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MainMenu.menuCreate(menu);
        return true;
    }

	//------------------
	// onOptionsItemSelected
	//-----------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainMenu.menuSelect(this, item.getItemId(), "#word");
		return true;
	}

	//------------------
	// onContextItemSelected
	//------------------
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ItemMenu.menuSelect(this, item.getItemId());
		return true;
	}

    //----------------
    // onActivityResult
    //----------------
    @Override
    public void onActivityResult(int request, int result, Intent data) {
            // Rebuilds the screen with the current results and no new search, whatever the
            // returned request or result.
            refreshView(false);
    }

    //-------------------
    // onTouchEvent
    //-------------------
    // Allow two touch events eg. zoom gesture
    private  ScaleGestureDetector scaleDetector;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       // Normal dispatch runs first so views still get their touches; the scale detector then sees
       // the same event, and its return value is what this method reports.
       super.dispatchTouchEvent(ev); // so text selection can work
       return scaleDetector.onTouchEvent(ev);
    }

    //============================================
    // Build the screen layout
    //============================================
	private void refreshView(boolean search){
		// If screen is sufficiently wide then run in horizontal mode with two columns
	    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    int width = displayMetrics.widthPixels;
	    int height = displayMetrics.heightPixels;
	    // For example 1280 by 800 gives the two-column layout, while 800 by 1280 in portrait does
	    // not.
	    wide = (width >= 800 && width >= height);

	    // Make layout structure depending on width
		Maker maker = new Maker(this);
		LinearLayout vert = maker.makeVerticalLayout(this);

		// Wide mode: the left third holds controls, the word panel and, in phoneme mode, a
		// scrolling phoneme list; the right two thirds scroll the results.
		if(wide){
			// Make two columns
			LinearLayout horiz = new LinearLayout(this);
			horiz.setOrientation(LinearLayout.HORIZONTAL);
			vert.addView(horiz);
			// For a width of 1200 each left-column panel is 400 pixels wide.
			LinearLayout col1 = maker.makeVerticalLayout(horiz, width/3);
			llControl         = maker.makeVerticalLayout(col1, width/3);
			llWord            = maker.makeVerticalLayout(col1, width/3);
			if(Pref.getPronounceSelection() == SELECTION_PHONEME){
				LinearLayout phonemeLayout = maker.makeVerticalScroll(col1, width/3);
				refreshPhonemes(phonemeLayout, width/3);
			}
			// For a width of 1200 the results column is 2 * 1200 / 3 - 10 = 790 pixels wide.
			FormWidth = 2 * width / 3 - 10;
			FormLayout = maker.makeVerticalScroll(horiz, FormWidth);
			// scrollView is the ScrollView that holds the result rows; playbackTick scrolls it to
			// the word being played.
			scrollView = (ScrollView)FormLayout.getParent();
		}
		else if(height < 16 * Font.getMediumSize() ){
			// This is for small screens to ensure space to choose settings
			LinearLayout main = maker.makeVerticalScroll(vert, width);
			scrollView = (ScrollView)main.getParent();
			llControl = maker.makeVerticalLayout(main, width);
			llWord = maker.makeVerticalLayout(main, width);
			FormWidth = width;
			FormLayout = maker.makeVerticalLayout(main, FormWidth);
		}
		else {
		    // Normal narrow layout: controls and word panel stay fixed above a scrolling result
		    // list.
		    llControl = maker.makeVerticalLayout(vert, width);
			llWord = maker.makeVerticalLayout(vert, width);
		    LinearLayout scroll = maker.makeVerticalScroll(vert, width);
			scrollView = (ScrollView)scroll.getParent();
		    FormWidth = width;
			FormLayout = maker.makeVerticalLayout(scroll, FormWidth);
		}

	    // Refresh controls always called
		refreshControls();

		// Refresh word panel with current form
		refreshWord();

		// A new search replaces the result panel with a searching label; otherwise the existing
		// results are drawn in full.
		if(search)
			startSearch();
		else
            refreshWords(true);
	}

	//==============================
    // Make layout of control strip
    //==============================
	private void refreshControls() {
		// Cleared first because this method is called again on every rebuild of the screen.
		llControl.removeAllViews();
		Maker maker = new Maker(this);

        llControl.setBackgroundColor(Colour.getControlBackground());
        // The width comes from the layout params Maker set when refreshView created llControl, so
        // this must run after refreshView assigns it.
        int width = llControl.getLayoutParams().width;

        // Choose language
        SpinnerAdapter languageAdapter = new SpinnerAdapter(this);
        languageAdapter.setLabel(R.string.language);
        List<Language> languages = Language.getIndexes();
        for(int i=0; i<languages.size(); i++){
        		Language language = languages.get(i);
            languageAdapter.addString(language.getName(maker.isArabic()));
        }
        // The spinner starts at the stored language position; languageListener ignores a callback
        // for that same position.
        Spinner languageSpinner = languageAdapter.makeSpinner(Pref.getPronounceLanguage(), languageListener);
        llControl.addView(languageSpinner);

        // Choose selection
        SpinnerAdapter selectionAdapter = new SpinnerAdapter(this);
        selectionAdapter.setLabel(R.string.selection);
        // The spinner position of this array is stored as the selection preference and compared
        // with SELECTION_LETTER and SELECTION_PHONEME.
        selectionAdapter.addResource(R.array.form_selection_array);
        Spinner selectionSpinner = selectionAdapter.makeSpinner(Pref.getPronounceSelection(), selectionListener);
        llControl.addView(selectionSpinner);

        // Specific letters for selection or spinner for phoneme
      	if(Pref.getPronounceSelection() == SELECTION_LETTER){
      		// Label and edit for letters
    		Layout layout = new Layout(this);
    		layout.addTV(maker.makeTextView(R.string.letters, Pref.getTextSize(), Colour.getLabel()), Layout.LEFT);
    		// The search action key on this single-line field is handled by letterListener, which
    		// reads the text into Letters and searches.
    		LetterEdittext = new EditText(this);
    		LetterEdittext.setOnEditorActionListener(letterListener);
    		LetterEdittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    		LetterEdittext.setSingleLine(true);
    		LetterEdittext.setMinimumWidth(width / 3);
    		LetterEdittext.setText(Letters);
    		layout.addView(LetterEdittext, Layout.RIGHT);
    		layout.generate(llControl, width);
      	}
      	else if(!wide){
      		// Label and spinner for phoneme index
          	Layout layout = new Layout(this);
          	// The phoneme spinner is added only on narrow screens; wide screens show the scrolling
          	// phoneme list from refreshPhonemes instead.
          	layout.setMargins(5, 5, 5, 0);
          	layout.setMinSpacing(Pref.getTextSize());
          	layout.addTV(maker.makeTextView(R.string.phoneme, Pref.getTextSize(), Colour.getLabel()), Layout.LEFT);
      		Spinner phonemeSpinner = new Spinner(this);
      		phonemeSpinner.setAdapter(new PhonemeArrayAdapter(phonemeSpinner, this, this,
      													      (Language.getIndexes().get(Pref.getPronounceLanguage())).getCode()));
      		phonemeSpinner.setOnItemSelectedListener(phonemeListener);
      		// Setting the current position here reports PhonemeIndex back to phonemeListener,
      		// which ignores it because the index is unchanged.
      		phonemeSpinner.setSelection(PhonemeIndex);
      		layout.addView(phonemeSpinner, Layout.RIGHT);
      		layout.generate(llControl, width);
      	}

      	// Bottom line
        View v = maker.makeHorizLine(2, Color.DKGRAY);
        llControl.addView(v);
	}

	//=====================
	// Refresh word layout
	//=====================
	private void refreshWord(){
		// Rebuilt on every change of selection, play state or recording, so old views are cleared
		// first.
		llWord.removeAllViews();
		Maker maker = new Maker(this);

		llWord.setBackgroundColor(Colour.getControlBackground());
        int width = llWord.getLayoutParams().width;

		// Play all
        Layout playResume = new Layout(this);
        playResume.setMargins(5, 5, 5, 0);
        playResume.setMinSpacing(Pref.getTextSize());
        // The play-all or pause button appears only when the battery check allows starting the
        // player.
        boolean allowed = Battery.startPlayerOK(this);
        if(allowed){
            // While play-all runs only the pause button is shown, and the word and record rows
            // below are left out.
            if(running)
            		playResume.addView(maker.makeImageView(Image.PAUSE, Font.getImageSize(Font.LARGE), pauseListener), Layout.RIGHT);
    	    else
     			playResume.addView(maker.makeImageView(Image.PLAYER, Font.getImageSize(Font.LARGE), playAllListener), Layout.RIGHT);
        }
        playResume.generate(llWord, width);

		// Word and record rows need a selected word and no play-all in progress; recordButton and
		// replayButton exist only after this branch runs, and startRecord uses them.
		if(!running && Form != null){
			Form.setMaker(maker);

			// Word
			Layout line = new Layout(this);
			line.setMargins(5, 5, 5, 0);
			line.setMinSpacing(Pref.getTextSize());
			line.addTV(maker.makeTextView(R.string.word, Pref.getTextSize(), Colour.getLabel()), Layout.LEFT);
			line.addIV(maker.makeImageView(Image.PLAY, Font.getImageSize(Font.MEDIUM), playListener), Layout.RIGHT);
			line.addTV(Form.makeWordEU(Font.getMediumSize()), Layout.LEFT);
			line.generate(llWord, width);

			// Record buttons
			Layout recordLayout = new Layout(this);
			recordLayout.setMargins(5, 5, 5, 5);
			recordLayout.setMinSpacing(Pref.getTextSize());
			// Recording progress is drawn into this image by RecordSound while recordTick runs.
			recordLayout.addIV(RecordSound.makeProgressImage(this), Layout.LEFT);
            recordButton = maker.makeImageView(Image.RECORD, Font.getImageSize(Font.MEDIUM), recordListener);
            recordLayout.addIV(recordButton, Layout.RIGHT);
            replayButton = maker.makeImageView(Image.PLAY, Font.getImageSize(Font.MEDIUM), replayListener);
            recordLayout.addIV(replayButton, Layout.RIGHT);
            // Replay stays hidden until a recording finishes; recordTick then shows it when the
            // recording is ready.
            replayButton.setVisibility(View.INVISIBLE);
			recordLayout.generate(llWord, width);
		}

		// Bottom line
        View w = maker.makeHorizLine(2, Color.DKGRAY);
        llWord.addView(w);
	}

	//=====================
	// Show phoneme options
	//=====================
	private void refreshPhonemes(LinearLayout phonemeLayout, int width) {
		Maker maker = new Maker(this);

		String language = (Language.getIndexes().get(Pref.getPronounceLanguage())).getCode();
		// One row is built for each phoneme of the current language, in index order.
		int     noOfRows = DictPhoneme.getLanguageCount(language);
		for(int i=0; i<noOfRows; i++){

			// Container for each phoneme
			LinearLayout container = new LinearLayout(this);
			container.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
			container.setOrientation(LinearLayout.VERTICAL);

			// Indicator for selected phoneme index
			if(i == PhonemeIndex)
				container.setBackgroundColor(Color.LTGRAY);
			// The row id is its phoneme index, which phonemeScrollListener reads back as the new
			// PhonemeIndex.
			container.setId(i);
			container.setOnClickListener(phonemeScrollListener);

			// The phoneme symbol
			Layout layout = new Layout(this);
			layout.setLeftMargin(5);
			layout.setRightMargin(5);

			DictPhoneme phoneme = DictPhoneme.getLanguagePhoneme(language, i);
			phoneme.setMaker(maker);
			layout.addTV(phoneme.makeSymbolView(), Layout.LEFT);
			layout.addTV(phoneme.makeExamplesView(), Layout.RIGHT);
			layout.generate(container, width);

			phonemeLayout.addView(container);
			// Add separator
            View w = maker.makeHorizLine(1, Color.LTGRAY);
	        phonemeLayout.addView(w);
		}
	}

	//====================
	// Words found by the search
	//====================
	private void refreshWords(boolean all){
		// Cleared each time so a redraw after scaling or selection does not duplicate rows.
		FormLayout.removeAllViews();
		Maker maker = new Maker(this);

		// Before the first search completes formIds is null and the panel stays empty.
		if(formIds!=null){
			DictDb db = new DictDb();
			int noOfWords = 0;
			for(int id : formIds){

				// Only the first few forms unless all are wanted
				if(!all){
					// The counter is tested before incrementing, so values 0, 1 and 2 pass and the
					// fourth form breaks: only three rows are drawn when all is false.
					if(noOfWords++ > 2) break;
				}

				Dictword form = db.getForm(id);

				// Container for each word
				LinearLayout container = new LinearLayout(this);
				container.setLayoutParams(new ViewGroup.LayoutParams(FormWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				container.setOrientation(LinearLayout.VERTICAL);
				container.setOnClickListener(wordListener);
				// The row of the selected word gets a light grey background.
				if(Form != null && form.getFormId() == Form.getFormId())
					container.setBackgroundColor(Color.LTGRAY);
				// The row id is the form id, which wordListener uses to load the word and
				// playbackTick uses to find the row to scroll to.
				container.setId(form.getFormId());

				// Form view
				Layout line = new Layout(this);
				line.setLeftMargin(5);
				line.setRightMargin(5);
				form.setMaker(maker);
		        Language language = Language.getIndexes().get(Pref.getPronounceLanguage());
		        boolean forms = (Pref.getPronounceSelection() == SELECTION_LETTER);
                // In letter mode for Arabic, the typed keyboard letters are converted before being
                // used to mark matches in the word, in the same way SearchAsync converts them
                // before querying.
                String key = ( (forms && language.isArabic()) ? Arabic.KeyboardToInter(Letters) : Letters);
				line.addTV(forms ? form.makeMarkedWordEU(Font.getMediumSize(), key) :
							form.makeWordEU(Font.getMediumSize()), Layout.LEFT);
				line.addTV(form.makeElement(Font.getMediumSize()), Layout.LEFT);
                line.addTV(form.makeForm(Font.getMediumSize()), Layout.LEFT);
                // In phoneme mode the selected phoneme's id is marked in the phonetic text; in
                // letter mode the value 1 is used. The id is passed as a char.
                int phonemeId;
                if(Pref.getPronounceSelection() == SELECTION_PHONEME)
                    phonemeId = DictPhoneme.getLanguagePhoneme(language.getCode(), PhonemeIndex).getId();
                else
                    phonemeId = 1;
				// Arabic words get the phonetic text on the left and the Arabic word with letters
				// marked on the right; other languages show only the marked phonetic text on the
				// right.
				if(language.isArabic()) {
					line.addTV(form.makeMarkedPhonetic(Font.getMediumSize(), (char) phonemeId), Layout.LEFT);
					line.addTV(form.makeMarkedWordAR(Font.getARMediumSize(), Arabic.KeyboardToInter(Letters)), Layout.RIGHT);
				}
				else
					line.addTV(form.makeMarkedPhonetic(Font.getMediumSize(), (char) phonemeId), Layout.RIGHT);

				line.generate(container, FormWidth);

				FormLayout.addView(container);
				// Add separator
                View w = maker.makeHorizLine(1, Color.LTGRAY);
                FormLayout.addView(w);
			}
			db.close();
		}
	}

    //=========================
    // ListView EventListeners
    //=========================
    // Language selection
    AdapterView.OnItemSelectedListener languageListener = new AdapterView.OnItemSelectedListener() {
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
    		// Comparing with the stored value stops a callback for the already selected language
    		// from triggering another rebuild and search.
    		if(pos != Pref.getPronounceLanguage()){
    			Pref.setPronounceLanguage(pos);
        		refreshView(true);
    		}
    	}
    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {}
    };

	// Selection
	AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			if(pos != Pref.getPronounceSelection()){
				Pref.setPronounceSelection(pos);
				// Letters belong to letter mode, so they are cleared whenever the mode changes.
				Letters = "";
	    		refreshView(true);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

    // Phoneme selection
    AdapterView.OnItemSelectedListener phonemeListener = new AdapterView.OnItemSelectedListener() {
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
    		// Only acts in phoneme mode; a callback carrying the current index is ignored.
    		if(Pref.getPronounceSelection() == SELECTION_PHONEME)
	    		if(pos != PhonemeIndex){
	    			// A new phoneme drops the selected word and any recording, then searches
	    			// again.
	    			PhonemeIndex = pos;
	    			Form = null;
	    			recordSound = null;
	    			refreshView(true);
	    		}
    	}
    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {}
    };

    // Letter text entry
    private TextView.OnEditorActionListener letterListener = new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
             // Only the search action is handled; returning false for other actions leaves them to
             // the default handling.
             if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            	 // Word key
	        	 Letters = LetterEdittext.getText().toString();
	         	Form    = null;
	         	recordSound = null;
            	 // The keyboard is hidden before the rebuild so the result list is visible.
            	 LetterEdittext.clearFocus();
            	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            	 imm.hideSoftInputFromWindow(LetterEdittext.getWindowToken(), 0);
        		 refreshView(true);
                 return true;
             }
             return false;
         }
     };

    //===================
    // Form button click
    //===================
    // Play word
    private View.OnClickListener playListener = new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    		   // Form is set whenever this button exists, because refreshWord only adds it when
    		   // Form is not null.
    		   Playsound.play(PronunciationActivity.this, Form.getSoundId());
    		}
    };

    // Record word
    private View.OnClickListener recordListener = new View.OnClickListener(){
		// Recording starts at once when permission is held; otherwise the request result arrives
		// in onRequestPermissionsResult, which starts it.
		@Override
		public void onClick(View v) {
		    // Check for recording permission first
            if(Permissions.hasPermission(PronunciationActivity.this, Permissions.RECORD_SOUND))
                startRecord();
            else
                Permissions.requestPermission(PronunciationActivity.this, Permissions.RECORD_SOUND);
		}
    };

    // Replay sound
    private View.OnClickListener replayListener = new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// Ignored while a recording or replay is in progress.
    			if(RecordBusy) return;
    			RecordBusy = true;
    			// Clearing Recording makes recordTick treat the next ready status as the end of
    			// this replay and stop the timer.
    			Recording = false;
    			recordSound.replay();
                startTimer();
    		}
    };

    // Select word
   private View.OnClickListener wordListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Word selection is blocked during recording or replay so the record controls are not
			// rebuilt underneath them.
			if(RecordBusy) return;
			DictDb db = new DictDb();
			// The row's view id is the form id set in refreshWords.
			Form = db.getForm(v.getId());
			db.close();
			Playsound.play(PronunciationActivity.this, Form.getSoundId());
			recordSound = null;
			// Rebuilds without searching so the same results stay listed with this word
			// highlighted and the record rows shown.
			refreshView(false);
		}
    };

    // Select phoneme
    private View.OnClickListener phonemeScrollListener = new View.OnClickListener(){
	 	@Override
		public void onClick(View v) {
	 		if(RecordBusy) return;
            // The row id is the phoneme index set in refreshPhonemes.
            PhonemeIndex = v.getId();
            Form = null;
            recordSound = null;
            refreshView(true);
		}
    };

	//--------------------------------------------
	// Record progress, run on the UI thread
	//--------------------------------------------
	Runnable recordTick = new Runnable() {
		public void run() {
		    // Runs every 100 ms on the UI thread while recording or replaying, polling RecordSound
		    // for its state.
		    int recordStatus = recordSound.getStatus();
            switch(recordStatus){
                case RecordSound.STATUS_ERROR:
                    Toast.makeText(PronunciationActivity.this, recordSound.getError(), Toast.LENGTH_LONG).show();
                    // Fall into stop case
                case RecordSound.STATUS_IDLE:
                case RecordSound.STATUS_READY:
                    // The first stop after a good recording starts replay of the recording and
                    // leaves the timer running. The next stop (replay done), or an error, cancels
                    // the timer and ends the busy state.
                    if(Recording && recordStatus == RecordSound.STATUS_READY){
                        Recording = false;
                        recordSound.replay();
                    }
                    else{
                        if(progressTimer != null) {
                            progressTimer.cancel();
                            progressTimer = null;
                        }
                        recordButton.setEnabled(true);
                        // The replay button is shown only after a good recording; after an error
                        // or idle status it is removed from the layout.
                        replayButton.setVisibility(recordStatus == RecordSound.STATUS_READY ? View.VISIBLE : View.GONE);
                        RecordBusy = false;
                    }
                    break;
                case RecordSound.STATUS_RECORDING:
                    recordSound.updateProgressImage();
                    break;
            }
		}
	};

    //=============================
    // Play all words
    //=========================
    View.OnClickListener playAllListener = new View.OnClickListener(){
  	    @Override
  	    public void onClick(View v) {
   		// Starts the one-second timer, then redraws the word panel so the play button becomes
   		// pause.
   		startPlayer();
   		refreshWord();
  	    }
     };

    //--------------------
    // Pause
    //--------------------
    View.OnClickListener pauseListener = new View.OnClickListener(){
  	    @Override
  	    public void onClick(View v) {
  	    	// Stops the timer and any playing word, then redraws the word panel with the play
  	    	// button and current word.
  	    	stopPlayer();
  	    	refreshWord();
  	    }
    };

    //=============================
    // Timer object for playback
    //=============================
    private Timer timer;

    /**
     * Timer tasks run on the timer's own thread, so this only forwards to the UI thread through
     * TimerMethod.
     */
    class PronunciationTimerTask extends TimerTask {
        @Override
           public void run() {
                TimerMethod();
             }
    }

    /**
     * Views and the database are touched in playbackTick, so it is posted to the UI thread.
     */
    private void TimerMethod(){
    	this.runOnUiThread(playbackTick);
    }

    //-------------------------
    // Sound currently playing
    //-------------------------
    private Playsound playSound = null;

    //-----------
    // Play tick
    //-----------
    private boolean running = false;
    private int noOfSeconds = 0;
    private int formNo = 0;

    /**
     * Runs once a second while play-all is active. Seconds are counted only while no word is
     * sounding; when the count reaches the answer time the next result is loaded, scrolled to,
     * played and shown.
     */
    private Runnable playbackTick = new Runnable(){
    	public void run(){
    		// A finished sound is dropped so the pause between words starts counting.
    		if(playSound!=null && !playSound.isActive()) playSound = null;
    		if(running && playSound == null){
    			// When the battery check fails play-all stops and the word panel shows the play
    			// button again.
    			if(Battery.continuePlayerOK(PronunciationActivity.this)) {
    				noOfSeconds++;
    				// For example, with an answer time of 3, three silent ticks, about three
    				// seconds, pass after a word finishes before the next one starts.
    				if(noOfSeconds >= Pref.getAnswerTime()){
    					noOfSeconds = 0;
    					if(formIds == null || formIds.isEmpty())
    						return;
    					// The index wraps to 0 after the last result, so play-all loops through
    					// the list until paused.
    					formNo++;
    					if(formNo >= formIds.size())
    						formNo = 0;

    					// Play and highlight next word
            	    		DictDb db = new DictDb();
            	    		Form = db.getForm(formIds.get(formNo));
            	    		db.close();

            	    		// Highlighting
            	    		int id;
            	    		// Separator lines are children too, so every child is checked against
            	    		// the form id.
            	    		int noOfRows = FormLayout.getChildCount();
            	    		for(int i=0; i<noOfRows; i++){
                	  			View row = FormLayout.getChildAt(i);
                	  			id = row.getId();
                	  			if(id == Form.getFormId()){
                	  				// Scroll this row into view
                	  				Rect scrollBounds = new Rect();
                	  				Rect rowBounds    = new Rect();
                	  				row.getHitRect(rowBounds);
                	  				FormLayout.getHitRect(scrollBounds);
                	  				// The row offset is taken relative to FormLayout, and
                	  				// FormLayout's own offset in the scrolled content is added, so
                	  				// the ScrollView scrolls to put the row at its top.
                	  				scrollView.scrollTo(0, rowBounds.top + scrollBounds.top);
                	  			}
                	  		}

            	    		// Play
            		    if(Form.getSoundId() > 0){
            		   		// Words with no sound id above zero are not played; playSound stays
            		   		// null and the next word follows after the answer time.
            		   		playSound = new Playsound(PronunciationActivity.this);
            		   		playSound.play(Form.getSoundId());
            	        	}
            	    		// While running, refreshWord shows only the pause button, so this
            	    		// rebuilds that panel without the word rows.
            	    		refreshWord();
    				}
    			}
    		    else{
    		    	    stopPlayer();
	 	    		refreshWord();
    		    }
    		}
    	}
    };

    /**
     * The screen is kept on while play-all runs; the first tick fires at once and then every
     * second.
     */
    private void startPlayer(){
	   	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   		running = true;
   		timer = new Timer();
        timer.schedule(new PronunciationTimerTask(), 0, 1000);
    }

    /**
     * Can be called when nothing is playing; the null checks skip the cancel steps.
     */
    private void stopPlayer(){
   		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	running = false;
	    	// Cancelling and dropping the timer ensures a later startPlayer creates a new one.
	    	if(timer != null){
	    		timer.cancel();
	    		timer = null;
	    	}
	    	if(playSound != null){
	    		playSound.cancel();
	    		playSound = null;
	    	}
    }

    //========================
    // Recording Permission
    //========================
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Recording starts only when the result reports the permission as granted; otherwise
        // nothing happens.
        if(Permissions.checkPermissionResult(permissions, grantResults))
            // The requested permission is granted.
            startRecord();
    }

    //================
    // Start Recording
    //================
	private void startRecord(){
        // Needs recordButton and replayButton from refreshWord, so a word must be selected; a
        // second start during recording or replay is ignored.
        if(RecordBusy) return;
        RecordBusy = true;
        Recording = true;
        // The record button stays disabled until recordTick ends the busy state.
        recordButton.setEnabled(false);
        replayButton.setVisibility(View.GONE);
        // Each recording uses a new RecordSound, so an earlier recording is no longer available
        // for replay.
        recordSound = new RecordSound();
        recordSound.start();
        recordSound.clearProgressImage();
	    startTimer();
    }

    private void startTimer(){
        // Start timer to show progress
        progressTimer = new Timer();
        // The first tick runs at once, then one every 100 ms, until recordTick cancels the timer.
        progressTimer.schedule(new ProgressTimerTask(), 0, 100);
    }

    private class RecordAsync extends AsyncTask<Void, Void, Integer> {

        public RecordAsync(){}

        @Override
        protected Integer doInBackground(Void... params) {
            recordSound = new RecordSound();
            recordSound.start();
            return recordSound.getStatus();
        }

        @Override
        protected void onPostExecute(Integer recordStatus) {
            if(recordStatus == RecordSound.STATUS_READY)
                recordSound.replay();
            recordButton.setEnabled(true);
            replayButton.setVisibility(recordStatus == RecordSound.STATUS_READY ? View.VISIBLE : View.GONE);
            RecordBusy = false;
        }
    }

    //---------------------
    // Progress timer task
    //---------------------
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(recordTick);
        }
    }

    //===============
    // Searching
    //===============
    private void startSearch(){
    		// Returns while a search is running, so a rebuild requested during the query does not
    		// start another one.
    		if(searching) return;

    		// Letter mode needs at least one typed letter; with an empty string no search starts
    		// and the results panel is left empty.
    		if((Pref.getPronounceSelection()==SELECTION_PHONEME || Letters.length() > 0)){
    	 		searching = true;
        		// The phoneme id is looked up from PhonemeIndex in both modes, but SearchAsync
        		// reads it only in phoneme mode.
        		String language = (Language.getIndexes().get(Pref.getPronounceLanguage())).getIndex();

        		// Query in background
        		new SearchAsync(language, Pref.getPronounceSelection(),
        						DictPhoneme.getLanguagePhoneme(
        								language, PhonemeIndex).getId(),
        						Letters).
        		execute();
        		// The results panel shows a searching label until onPostExecute draws the new
        		// results.
        		makeBusy();
    		}
    }

	/**
	 * Runs the random-form query off the UI thread with values captured when it starts, then
	 * installs the result on the UI thread.
	 */
	private class SearchAsync extends AsyncTask<Void, Void, List<Integer>> {

	  	 // Parameters of random words
	  	 String language;
	  	 int    selection;
	  	 int    phonemeId;
		 String letters;

	  	 public SearchAsync(String language, int selection, int phonemeId, String letters) {
	  		 this.language = language;
	  		 this.selection = selection;
	  		 this.phonemeId = phonemeId;
	  		 this.letters   = letters;
	  	 }

	     @Override
	     protected List<Integer> doInBackground(Void... params) {
	           List<Integer> forms;
	  		DictDb db = new DictDb();
	  		 // Phoneme mode asks for forms containing the phoneme id; letter mode asks for forms
	  		 // matching the letters; both are capped at MAX_FORMS.
	  		 if(selection == SELECTION_PHONEME)
            	 	 	  forms = db.randomFormsForPhoneme(randomForm, language, phonemeId, MAX_FORMS);
	  		 else{
	  			 // Arabic letters are converted from keyboard form before the query, matching the
	  			 // conversion refreshWords uses when marking them.
	  			 if((Language.find(language)).isArabic())
	  				 letters = Arabic.KeyboardToInter(letters);
				  forms  = db.randomFormsForLetters(randomForm, language, letters, MAX_FORMS);
	  		 }
	  		 db.close();
	  		 return forms;
	     }

	     @Override
	     protected void onPostExecute(List<Integer> forms) {
	    	 	// A null FormLayout means the activity was destroyed, so the results are
	    	 	// discarded.
	    	 	if(FormLayout != null){
					formIds = forms;
					// New results restart play-all counting from the first index, to which the
					// tick's increment brings -1.
					formNo = -1;
					refreshWords(true);
	    	 	}
			// Cleared in every case so a later startSearch can run.
			searching = false;
	     }
  }

	/**
	 * Replaces the result rows with a centred searching label while the query runs.
	 */
	private void makeBusy() {
		FormLayout.removeAllViews();
		Maker maker = new Maker(this);

		// The label row fills the width of the results panel so the text can be centred in it.
		LinearLayout layout = maker.makeHorizLayout(FormLayout);
		layout.setLayoutParams(maker.makeLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
														LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		layout.addView(maker.makeTextView(R.string.searching, Font.getLargeSize(), Colour.getText()));
	}

	//===============
	// Scaling
	//===============
	private Stretcher stretcher = new Stretcher(){
      		// A full redraw rebuilds the whole screen without searching; otherwise only the result
      		// list is redrawn, with all false, so just its first three rows.
      		public void reDraw(boolean all){
          		if(all)
	    			refreshView(false);
	    		else
	    			refreshWords(all);
      		}
	};
}
