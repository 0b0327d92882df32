package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Display examples for different types of example lists
 */
public class ExampleActivity extends Activity {

	// Lists of example IDs
	private List<Integer> ExampleIds = null;
	/**
	 * Filled by drawExample before drawParts reads it; a null here would throw in the word loops.
	 */
	List<Integer> LinkedWordIds;

	// Data passed in and bundle
	public static final int EXAMPLE_MODE_ALL = 1; // All examples
	public static final int EXAMPLE_MODE_WORD = 2; // Examples for one word
	public static final int EXAMPLE_MODE_ELEMENT = 3; // Examples for one
														// lesson

	public static final int EXAMPLE_DIFFICULTY_SIMPLE = 0; // Simple examples
	public static final int EXAMPLE_DIFFICULTY_AVERAGE = 1; // Average examples
	public static final int EXAMPLE_DIFFICULTY_DIFFICULT = 2; // Difficult
																// examples
	public static final int EXAMPLE_DIFFICULTY_ALL = 3; // All examples

	// Parameters
	private int ExampleMode;
	private int ModeWordId;
	private int ModeElementId;

	// Title
	private TextView Position;

	/**
	 * STATE_WORD_ID and BUNDLE_WORD_ID share the "WordId" key, but they are saved in different
	 * bundles.
	 */
	private static final String STATE_EXAMPLE_NO = "ExampleNo";
	private static final String STATE_WORD_ID = "WordId";
	private static final String STATE_DIFFICULTY = "Difficulty";
	public static final String BUNDLE_MODE = "Mode";
	public static final String BUNDLE_WORD_ID = "WordId";
	public static final String BUNDLE_ELEMENT_ID = "ElementId";

	// State
	private int ExampleNo;
	private int SelectedWordId;
	private int Difficulty;

	private DictExample Example;

	// Scale and touch for current screen
	private ScaleGestureDetector scaleDetector;
	private GestureDetector flingerDetector;
	private Timer timer;
	private boolean running = false;
	private int noOfSeconds = 0;
	private PlaySequence playSequence = null;
	LinearLayout llTop;

	/**
	 * A pinch redraws the page through refreshExample, rebuilding the layout at the new scale.
	 */
	private Stretcher stretcher = new Stretcher() {

		@Override
		public void reDraw(boolean sound) {
			refreshExample(sound);
		}
	};

	// Flinger definitions
	private Flinger flinger = new Flinger() {
		@Override
		public void fling_wrong(View v) {
			// WRONG = NEXT
			forward();
		}

		@Override
		public void fling_write(View v) {
			// WRITE = BACK
			back();
		}
	};

	/**
	 * 
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialise the app
		Initialise.init(this);

		// Start the action bar with the main menu
		ActionBarListener.open(this, R.layout.action_main, "#examples");
		ActionBarListener.hideOption(this, R.id.examples);

		// Parameters are passed in with data bundle
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; a null bundle would throw here.
		ExampleMode = bundle.getInt(BUNDLE_MODE);
		ModeWordId = bundle.getInt(BUNDLE_WORD_ID);
		ModeElementId = bundle.getInt(BUNDLE_ELEMENT_ID);

		// State
		if (savedInstanceState != null) {
			ExampleNo = savedInstanceState.getInt(STATE_EXAMPLE_NO);
			SelectedWordId = savedInstanceState.getInt(STATE_WORD_ID);
			Difficulty = savedInstanceState.getInt(STATE_DIFFICULTY);
		} else {
			ExampleNo = 0;
			// -1 means no word is selected, so drawExample chooses one for the current mode.
			SelectedWordId = -1;
			Difficulty = EXAMPLE_DIFFICULTY_ALL;
		}

		// Listen out for scale
		scaleDetector = new ScaleGestureDetector(this, stretcher);

		// Listen out for fling
		flingerDetector = new GestureDetector(this, flinger);
		flinger.setContext(this);

		// Clears the word list held by WordActivity before the first page is drawn.
		WordActivity.clearWordIds();
		refreshExample(true);
	}

	/**
	 * onSaveInstanceState () is called before onPause()
	 * 
	 * Save example no, selected word and difficulty
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState.putInt(STATE_EXAMPLE_NO, ExampleNo);
		savedInstanceState.putInt(STATE_WORD_ID, SelectedWordId);
		savedInstanceState.putInt(STATE_DIFFICULTY, Difficulty);

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Stops the timer and sound so no ticks run while paused.
	 */
	@Override
	public void onPause() {
		stopPlayer();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		stopPlayer();
		super.onDestroy();
	}

	/**
	 * App menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MainMenu.menuCreate(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainMenu.menuSelect(this, item.getItemId(), "#examples");
		return true;
	}

	/**
	 * When the context menu item is selected.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ItemMenu.menuSelect(this, item.getItemId());
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		refreshExample(true);
	}

	/**
	 * This override is to provide scaling
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Views get the event first, then both detectors see every event; a non-short-circuit OR
		// keeps the fling detector running even when the scale detector consumes the event.
		super.dispatchTouchEvent(event);

		boolean scale = scaleDetector.onTouchEvent(event);
		boolean fling = flingerDetector.onTouchEvent(event);

		return scale | fling;
	}

	/**
	 * Fill the array exampleIds with example ids based on the difficulty
	 */
	private void getExamples(DictDb db) {

		// Get list of example IDs for this mode
		switch (ExampleMode) {

		// All examples
		case ExampleActivity.EXAMPLE_MODE_ALL:
			// An unknown mode leaves the list null, and refreshExample would then throw when it
			// reads its size.
			ExampleIds = db.getAllExampleIds(Difficulty);
			break;

		// One word
		case ExampleActivity.EXAMPLE_MODE_WORD:
			ExampleIds = db.getExampleIdsForWord(ModeWordId, Difficulty);
			break;

		// One element
		case ExampleActivity.EXAMPLE_MODE_ELEMENT:
			ExampleIds = db.getExampleIdsForElement(ModeElementId, Difficulty);
			break;

		default:
			ExampleIds = null;
			break;
		}
	}

	/**
	 * 
	 * Display the example at the current pointer
	 */
	private void refreshExample(boolean sound) {

		// Text on the page - including title
		Maker make = new Maker(this);

		// Size of the screen
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;

		// The list is built only once per difficulty; setting ExampleIds to null forces a rebuild.
		DictDb db = new DictDb();

		// If the list hasn't been formed yet, then form it
		if (ExampleIds == null)
			getExamples(db);

		// Outer (typically vertical) linear layout
		llTop = make.makeVerticalLayout(this);
		llTop.setBackgroundColor(Colour.getBackground());

		// Read in example
		if (ExampleIds.size() > 0)
			Example = db.getExample(ExampleIds.get(ExampleNo));
		else
			Example = null;

		LinearLayout L = null;

		// Decide which layout to draw
		if (width > height) {
			L = make.makeHorizLayout(llTop);
			int controlWidth = width / 3;
			LinearLayout llLeft = make.makeVerticalLayout(L, controlWidth);
			drawControls(llLeft, controlWidth);

			// Divider line
			View line = make.makeVerticalLine(2, Colour.getLine());
			L.addView(line);

			width = (width * 2) / 3 - 10;

			L = make.makeVerticalScroll(L, width);
		} else {

			// Only tiny bit of space for control
			if (height < 12 * Font.getMediumSize()) {
				L = make.makeVerticalScroll(llTop, width);
				drawControls(L, width);
			} else {

				// Normal case of top slab and bottom scroll
				drawControls(llTop, width);
				L = make.makeVerticalScroll(llTop, width);
			}
		}

		// Background is changed from default by user
		L.setBackgroundColor(Colour.getBackground());

		if (ExampleIds.size() > 0) {
			drawExample(db, L, width);
			// The selected word panel is drawn only when sound is true and SelectedWordId is
			// positive.
			if (sound && SelectedWordId > 0) {
				drawWord(db, L, width);
			}
		}
		db.close();
	}

	/**
	 * Draw the controls
	 * 
	 * @param base Width of the screen
	 */
	private void drawControls(LinearLayout L, int base) {

		// Input
		Maker make = new Maker(this);
		LinearLayout movement_input = make.makeVerticalLayout(L, base);

		// Control background is changed from default by user
		movement_input.setBackgroundColor(Colour.getControlBackground());

		// Difficulty spinner
		SpinnerAdapter difficultyAdapter = new SpinnerAdapter(this);
		// The difficulty spinner stays visible once a filter is chosen, even if it leaves ten or
		// fewer examples, so the user can reset it.
		if (ExampleIds.size() > 10 || Difficulty != EXAMPLE_DIFFICULTY_ALL) {
			difficultyAdapter.setLabel(R.string.difficulty);
			difficultyAdapter.addResource(R.array.difficulty_array);
			movement_input.addView(difficultyAdapter.makeSpinner(Difficulty, difficultyListener));
		}

		if (ExampleIds.size() > 10) {
			// Horizontal slider
			SeekBar positionBar = new SeekBar(this);
			// The slider range is 0..size-1, matching the ExampleNo index.
			positionBar.setMax(ExampleIds.size() - 1);
			positionBar.setProgress(ExampleNo);
			positionBar.setLayoutParams(make.makeLayoutParams(base,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			positionBar.setOnSeekBarChangeListener(positionListener);
			movement_input.addView(positionBar);
		}

		// Navigation
		Layout layout = new Layout(this);
		// The back and next buttons are hidden at the ends, but fling and the timer wrap around.
		if (ExampleNo > 0) {
			ImageView previousButton = make.makeImageView(
					Image.PREVIOUS, Font.getImageSize(Font.MEDIUM),
					backListener);
			layout.addIV(previousButton, Layout.LEFT);
		}

		Position = make.makeTextView(
				String.format("  %d %s %d  ", ExampleNo + 1, getString(R.string.of), ExampleIds.size()),
						Font.getMediumSize(), Colour.getText());

		layout.addTV(Position, Layout.LEFT);

		// Next example
		if (ExampleNo < ExampleIds.size() - 1) {
			ImageView nextButton = make.makeImageView(
					Image.NEXT, Font.getImageSize(Font.MEDIUM),
					forwardListener);
			layout.addIV(nextButton, Layout.LEFT);
		}

		// Audio
		if (Battery.startPlayerOK(this)) {
			if (running) {
				ImageView playButton = make.makeImageView(
						Image.PAUSE, Font.getImageSize(Font.LARGE),
						pauseListener);
				layout.addView(playButton, Layout.RIGHT);
			} else {
				ImageView playButton = make.makeImageView(
						Image.PLAYER, Font.getImageSize(Font.LARGE),
						playListener);
				layout.addView(playButton, Layout.RIGHT);
			}
		}

		layout.generate(movement_input, base);
	}

	/**
	 * Display each part of example
	 */
	private void drawParts(LinearLayout L, int width, int side) {

		// Language of this side of example
		Language language = Language.find(Example.getLanguage(side));

		boolean arabic = language.isArabic();

		Maker make = new Maker(this);

		// English / Arabic
		Layout layout = new Layout(this);
		TextView title = make.makeTextView(
				language.getName(make.isArabic()),
				Font.getSmallSize(), Colour.getTitle());
		layout.addTV(title, make.isRtl() ? Layout.RIGHT : Layout.LEFT);

		int sound_id = Example.getSoundId(side);
		// Sound buttons are hidden while auto-play runs, so manual playback cannot overlap the
		// sequence; the view id carries the sound id.
		if (!running && sound_id != 0) {
			ImageView playButton = make.makeImageView(
					Image.PLAY, Font.getImageSize(Font.MEDIUM),
					soundListener);
			playButton.setId(sound_id);

			int align;
			if (Pref.getLeftHanded()) {
				align = Layout.LEFT;
			} else {
				align = Layout.RIGHT;
			}
			layout.addIV(playButton, align);
		}

		layout.generate(L, width);

		List<String> words;
		if (arabic) {
			words = Arabic.splitWords(Example.getSide(side), false);
		} else {
			words = English.splitWords(Example.getSide(side));
		}

		// Drawn words
		int no_of_word_ids = Example.getWordCount(side);

		// Words
		Layout word_layout = new Layout(this);
		for (int i = 0; i < words.size(); i++) {

			// English / Arabic Text
			TextView tv = new TextView(this);
			tv.setTextColor(Colour.getWord());
			// Size in pixels
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getMediumSize());

			if (i < no_of_word_ids) {
				int word_id = Example.getWordId(i, side);

				// Negative IDs refer back to an earlier word
				if (word_id < 0) {
					if ((i + word_id) >= 0)
						word_id = Example.getWordId(i + word_id, side);
					else
						word_id = 0;
				}

				// Save the ID of the word found at this point
				if (word_id != 0) {

					// If we have a word
					tv.setId(word_id);
					tv.setOnClickListener(wordListener);

					if (word_id == SelectedWordId) {
						tv.setTextColor(Colour.getSelected());
					} else {
						// A linked word is highlighted only when it is not itself the selected
						// word.
						for (Integer linked_word_id : LinkedWordIds) {
							if (word_id == linked_word_id) {
								tv.setTextColor(Colour.getSelectedLink());
							}
						}
					}
				}
			}

			String word = words.get(i);

			if (arabic) {

				Render.arabicAsEU(tv, word);
				// No space follows a word ending in the joining character, so the next word
				// attaches to it.
				word_layout.addTV(tv, Layout.LEFT, 0,
						word.length() != 0 && word.charAt(word.length() - 1) != Arabic.inter(52));

			} else {
				tv.setText(word);
				word_layout.addTV(tv, Layout.LEFT);
			}
		}
		word_layout.generate(L, width);

		// AR version of the example
		if (arabic) {

			// Words
			Layout AR_layout = new Layout(this);

			List<String> example_words = Arabic.splitWords(Example.getSide(side), true);
			for (int i = 0; i < example_words.size(); i++) {

				TextView tv = new TextView(this);
				tv.setTextColor(Colour.getWord());

				if (i < no_of_word_ids) {
					int word_id = Example.getWordId(i, side);

					// Negative IDs refer back to an earlier word
					if (word_id < 0) {
						// Unlike the first pass, this one does not check that the offset stays in
						// range.
						word_id = Example.getWordId(i + word_id, side);
					}

					if (word_id != 0) {

						// If we have a word
						tv.setId(word_id);
						tv.setOnClickListener(wordListener);

						if (word_id == SelectedWordId) {
							tv.setTextColor(Colour.getSelected());
						} else {
							for (Integer linked_word_id : LinkedWordIds) {
								if (word_id == linked_word_id) {
									tv.setTextColor(Colour.getSelectedLink());
								}
							}
						}
					}
				}

				// Size in pixels
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getMediumSize());
				tv.setTypeface(Font.getArabic());
				String word = example_words.get(i);
				Render.arabicAsAR(tv, word);
				// Reads the last character without checking for an empty word.
				AR_layout.addTV(tv, Layout.RIGHT, 0, word.charAt(word.length() - 1) != 'd');
			}
			AR_layout.generate(L, width);
		}
	}

	/**
	 * Draw the example
	 * 
	 * @param width Width of the screen
	 */
	private void drawExample(DictDb db, LinearLayout L, int width) {

		Maker make = new Maker(this);

		// If none selected
		if (SelectedWordId < 0) {
			// Mode element picks the last word on side 0 whose element matches; if none match, the
			// id stays -1.
			switch (ExampleMode) {
			case ExampleActivity.EXAMPLE_MODE_WORD:
				SelectedWordId = ModeWordId;
				break;

			case ExampleActivity.EXAMPLE_MODE_ELEMENT:

				int side = 0;
				for (int i = 0; i < Example.getWordCount(side); i++) {
					// Get English id
					Dictword word = db.getWord(Example.getWordId(i, side));
					if (word.getElement() == ModeElementId) {
						SelectedWordId = word.getId();
					}
				}
				break;

			default:
				SelectedWordId = Example.getWordId(0, 0);
				break;
			}
		}

		LinkedWordIds = db.getLinkIds(SelectedWordId);

		// Draw horizontal line
		View line = make.makeHorizLine(2, Colour.getLine());
		L.addView(line);

		// Parts
		for (int i = 0; i < 2; i++) {
			drawParts(L, width, i);
		}

		// Notes - if any
		if (Example.getNotes().length() > 0) {
			TextView tv = make.makeTextView(R.string.notes,
					Font.getSmallSize(), Colour.getTitle());
			make.rightIfRtl(tv);
			tv.setPadding(0, 20, 0, 0);
			L.addView(tv);
			tv = make.makeTextView(Example.getNotes(), Font.getMediumSize(),
					Colour.getText());
			L.addView(tv);
		}

		// While auto-play runs, each redraw queues both sides' sounds, side 0 first.
		if (running) {
			playSequence = new PlaySequence(this);
			if (Example.getSoundId(0) != 0) {
				playSequence.add(Example.getSoundId(0));
			}
			if (Example.getSoundId(1) != 0) {
				playSequence.add(Example.getSoundId(1));
			}
			if (playSequence.size() > 0)
				playSequence.start();
			else
				playSequence = null;
		}
	}

	/*
	 * Draw the selected word
	 */
	private void drawWord(DictDb db, LinearLayout L, int base) {

		// Text on the page - including title
		Maker make = new Maker(this);

		View line = make.makeHorizLine(2, Colour.getLine());
		L.addView(line);

		TextView tv = make.makeTextView(R.string.selected_word,
				Font.getSmallSize(), Colour.getTitle());
		L.addView(tv);

		Dictword word = db.getWord(SelectedWordId);
		Layout layout = new Layout(this);

		// English
		word.setMaker(make);
		tv = word.makeWordEU(Font.LARGE);
		if (tv != null) {
			tv.setTextColor(Colour.getSelected());
			layout.addTV(tv, Layout.LEFT);
		}

		tv = word.makeWordAR(Font.LARGE);
		if (tv != null) {
			tv.setTextColor(Colour.getSelected());
			layout.addTV(tv, Layout.RIGHT);
		}
		layout.generate(L, base);

		// Word
		LayoutWord word_layout;
		word_layout = new LayoutWord(L, base, SelectedWordId);
		word_layout.makeFullFormsAndLinks(db, SelectedWordId);
	}

	/**
	 * Is a word valid? I.e. does it have an example?
	 */
	public static boolean isWordValid(DictDb db, int word_id) {
		return db.getExampleIdsForWord(word_id, EXAMPLE_DIFFICULTY_ALL).size() > 0;
	}

	/**
	 * Go to next example
	 */
	public void forward() {

		// Stop timing
		stopPlayer();

		// Next example
		ExampleNo++;
		// Moving forward wraps from the last example back to the first.
		if (ExampleNo >= ExampleIds.size()) {
			ExampleNo = 0;
		}
		SelectedWordId = -1;

		refreshExample(true);
	}

	/**
	 * Go back one example
	 */
	public void back() {

		// Stop timing
		stopPlayer();

		ExampleNo--;
		if (ExampleNo < 0) {
			// Moving back from the first example wraps to the last.
			ExampleNo = ExampleIds.size() - 1;
		}
		SelectedWordId = -1;

		refreshExample(true);
	}

	/**
	 * OnClickListener for listener button Goes to the next example
	 */
	public View.OnClickListener forwardListener = new View.OnClickListener() {
		public void onClick(View v) {
			forward();
		}
	};

	/**
	 * OnClickListener for back button Goes to the previous example
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			back();
		}
	};

	/**
	 * 
	 * The actual difficulty
	 */
	AdapterView.OnItemSelectedListener difficultyListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Positions in the spinner map directly onto the difficulty constants 0..3.
			if (position != Difficulty) {

				// Stop timing
				stopPlayer();

				// Change
				Difficulty = position;
				ExampleNo = 0;
				SelectedWordId = -1;
				// Nulling the list makes refreshExample requery with the new difficulty.
				ExampleIds = null;
				refreshExample(true);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Ignore - always one item selected
		}
	};

	/*
	 * 
	 * The actual point we're at
	 */
	SeekBar.OnSeekBarChangeListener positionListener = new SeekBar.OnSeekBarChangeListener() {

		// Responds to the value changing forward / backward
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) {

			// Fine movement by SeekBar is a bit arbitrary so
			// printed values change in different jumps to the real position
			ExampleNo = seekBar.getProgress();

			// Stop timing
			stopPlayer();

			Position.setText(String.format("%d %s %d",
					ExampleNo + 1, getString(R.string.of), ExampleIds.size()));
		}

		// Responds to the touching / releasing
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Finally arrive at the position
		public void onStopTrackingTouch(SeekBar seekBar) {
			ExampleNo = seekBar.getProgress();
			SelectedWordId = -1;
			refreshExample(true);
		}
	};

	/**
	 * OnClickListener for a word
	 */
	private View.OnClickListener wordListener = new View.OnClickListener() {
		// This OnClickListener is for the words of the example
		public void onClick(View v) {
			// Stop timing
			stopPlayer();

			SelectedWordId = v.getId();
			refreshExample(true);
		}
	};

	/**
	 * OnClickListener for sound
	 */
	private View.OnClickListener soundListener = new View.OnClickListener() {
		public void onClick(View v) {
			int sound_id = v.getId();
			Playsound.play(v.getContext(), sound_id);
		}
	};

	/**
	 * OnClickListener to play
	 */
	View.OnClickListener playListener = new View.OnClickListener() {
		public void onClick(View v) {
			startPlayer();
			refreshExample(true);
		}
	};

	/**
	 * OnClickListener to pause
	 */
	View.OnClickListener pauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			stopPlayer();
			refreshExample(true);
		}
	};

	private void startPlayer() {
		running = true;

		// Set flag to keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		timer = new Timer();
		// Ticks fire every 1000 ms on the timer thread, starting at once.
		timer.schedule(new ExampleTimerTask(), 0, 1000);
	}

	/**
	 * Safe to call repeatedly; it runs on every navigation and lifecycle exit.
	 */
	private void stopPlayer() {

		// Reset flag to keep screen on
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Set player as not running
		running = false;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (playSequence != null) {
			playSequence.cancel();
			playSequence = null;
		}
	}

	/*
	 * Every second refresh
	 */
	class ExampleTimerTask extends TimerTask {

		@Override
		public void run() {
			TimerMethod();
		}
	}

	// ///////////////////////////////////////////////// TIMING
	// ///////////////////////////////

	/**
	 * Call anonymous thread
	 */
	private void TimerMethod() {
		// This method is called directly by the timer
		// and runs in the same thread as the timer.
		// We call the method runOnUiThread to do actions on the main UI thread
		this.runOnUiThread(TimerTick);
	}

	/**
	 * Code to run every second while playing
	 */
	private Runnable TimerTick = new Runnable() {
		public void run() {

			// Drop the sequence once it has finished
			if (playSequence != null) {
				if (!playSequence.isActive()) {
					playSequence = null;
				}
			}

			// Only if there isn't a sequence running
			if (running && playSequence == null) {

				// When the battery check fails, playback stops and the play button is redrawn.
				if (Battery.continuePlayerOK(ExampleActivity.this)) {

					// noOfSeconds is not reset when play stops, so a later run can advance sooner.
					noOfSeconds++;

					// Move on once the answer time has passed - assumes 1 second ticks
					if (noOfSeconds >= Pref.getAnswerTime()) {

						// Reset counter
						noOfSeconds = 0;

						// Next
						ExampleNo++;

						if (ExampleNo >= ExampleIds.size()) {
							ExampleNo = 0;
						}
						SelectedWordId = -1;

						refreshExample(true);
					}

				} else {
					stopPlayer();
					refreshExample(true);
				}
			}
		}
	};

}
