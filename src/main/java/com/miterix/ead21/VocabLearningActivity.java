/*
 * Runs a vocabulary flashcard drill over the user's saved words. getWords loads word ids from the
 * personal database and turns each stored score into a weight ("width") kept in a parallel list,
 * and WorkingSet limits which leading entries can be drawn. Each word is first shown as a question
 * (Show false) and then as its answer (Show true). In answer mode, rating buttons or a swipe call
 * score, which updates the weight, saves it and draws the next word at random by weight.
 * refreshView redraws both the control strip and the word area from the shared fields, so every
 * state change ends with a call to it.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VocabLearningActivity extends Activity {

	/**
	 * Bundle keys for the six state fields; onSaveInstanceState writes them and onCreate reads
	 * them back under the same keys.
	 */
	private static final String STATE_WORD_IDS    = "WordIds";
	private static final String STATE_WORD_WIDTHS = "WordWidths";
	private static final String STATE_WORKING_SET = "WorkingSet";
	private static final String STATE_PREV_WORD_NO = "PrevWordNo";
	private static final String STATE_WORD_NO     = "WordNo";
	private static final String STATE_SHOW        = "Show";
 
	/**
	 * Number of rating buttons, and the divisor in score: with 5, each rating step moves the
	 * target width by 100 / 5 = 20.
	 */
	public  static final int    MAX_RATING        = 5;
	
	/**
	 * One generator shared by the first word choice, the choice of linked entry in question mode,
	 * the weighted pick in score, and randomizeWords.
	 */
	private Random random;

	/**
	 * Holds the navigation bar and, in answer mode, the rating row; it is rebuilt only when
	 * refreshView gets useDB true.
	 */
	private LinearLayout llControl;
	/**
	 * Scrollable word area; it alone receives the pinch and fling touches.
	 */
	private LinearLayout llWord;

		// Scaling : -----------------------------------------------------------------

	private Stretcher stretcher = new Stretcher() {
		@Override
		public void reDraw(boolean useDB) {
			// A pinch redraw passes its useDB flag through, and false skips the control strip and
			// the database-heavy answer layout.
			refreshView(useDB);
		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v,MotionEvent ev) {
			// The non-short-circuit | makes both detectors see every event; with || a scale event
			// that returned true would hide the event from the fling detector.
			return scaleDetector.onTouchEvent(ev) | flingerDetector.onTouchEvent(ev);
		}
	};
	
	private ScaleGestureDetector scaleDetector;

		// Flinging. -----------------------------------------------------------

	private Flinger flinger = new Flinger() {
		@Override
		public void fling_wrong(View src) {
			// With no words there is nothing to reveal or rate.
			if (WordIds.isEmpty()) {
				return;
			}
			// A fling in answer mode scores the word with the swipe rating from preferences; in
			// question mode it only reveals the answer through next().
			if (Show) {
			    score(Pref.getVocabSwipeRating());
			}
			else {
				next();
			}
		}
		// The opposite fling goes back one word, the same as the previous button.
		@Override
		public void fling_write(View src) {
			previous();
		}
	};

	private GestureDetector flingerDetector;
	private PlaySequence playSequence;
	
	// General: ------------------------------------------------------------------

	@Override

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Initialise.init(this);
		ActionBarListener.open(this,R.layout.action_main,"#vocabulary");
		ActionBarListener.setTitle(this,R.string.vocab_title);
		ActionBarListener.hideOption(this, R.id.vocabulary);

		random = new SecureRandom();

		// After rotation or process restore the drill resumes with the same word, mode and
		// adjusted weights instead of reloading from the database.
		if (savedInstanceState != null) {
			Show    = savedInstanceState.getBoolean(STATE_SHOW);
			WordNo  = savedInstanceState.getInt(STATE_WORD_NO);
			PrevWordNo  = savedInstanceState.getInt(STATE_PREV_WORD_NO);
			WorkingSet = savedInstanceState.getInt(STATE_WORKING_SET);
			WordIds = savedInstanceState.getIntegerArrayList(STATE_WORD_IDS);
			WordWidths = savedInstanceState.getIntegerArrayList(STATE_WORD_WIDTHS);
		} else {
			getWords();
			PrevWordNo = -1;
			// Random.nextInt needs a positive bound, hence the guard; with no words WordNo stays 0
			// and refreshView shows the empty message instead of reading the list.
			WordNo = WorkingSet > 0 ? random.nextInt(WorkingSet) : 0;
			Show = false;
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth  = metrics.widthPixels;
		
		Maker maker = new Maker(this);
		LinearLayout mainLayout = maker.makeVerticalLayout(this);
		mainLayout.setBackgroundColor(Colour.getBackground());

		llControl = maker.makeVerticalLayout(mainLayout,screenWidth);
		llWord    = maker.makeVerticalScroll (mainLayout,screenWidth);
		llWord.setBackgroundColor(Colour.getBackground());
		llWord.setOnTouchListener(onTouchListener);
		
		// The detectors are built after the touch listener is attached, but the listener reads
		// these fields only when a touch arrives, so no touch reaches it before they exist.
		scaleDetector = new ScaleGestureDetector(this,stretcher);
		flingerDetector = new GestureDetector(this,flinger);
		flinger.setContext(this);

		// First full build, including database reads for the control strip and the word.
		refreshView(true);

	}


	@Override
	public void onSaveInstanceState(Bundle state) {

		// WordWidths is saved along with the ids because score changes the widths in memory, and a
		// reload from the database would redo the age decay.
		state.putBoolean(STATE_SHOW,Show);
	   	state.putInt(STATE_WORD_NO,WordNo);
	   	state.putInt(STATE_PREV_WORD_NO,PrevWordNo);
	   	state.putInt(STATE_WORKING_SET,WorkingSet);
	   	state.putIntegerArrayList(STATE_WORD_IDS,WordIds);
	   	state.putIntegerArrayList(STATE_WORD_WIDTHS,WordWidths);
		super.onSaveInstanceState(state);

	}


		// Menu: ---------------------------------------------------------------------

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MainMenu.menuCreate(menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainMenu.menuSelect(this,item.getItemId(),"#vocabulary");
		return true;
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ItemMenu.menuSelect(this,item.getItemId());
		return true;
	}
	
	
		// Override of superclass: ---------------------------------------------------

	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data) {
		// Runs after the add or options screen returns, whatever the request or result code,
		// because either may have changed the word list or date range; the drill restarts at index
		// 0 in question mode.
		getWords();
		WordNo  = 0;
		PrevWordNo = -1;
		Show    = false;
		refreshView(true);
	}
	
	
  	// Specifics: ------------------------------------------------------------------

	private ArrayList<Integer> WordIds;
	/**
	 * Parallel to WordIds: entry i is 100 minus the decayed score of word i. Higher means less
	 * well known and more likely to be drawn.
	 */
	private ArrayList<Integer> WordWidths;
	/**
	 * Only indices below this are drawn in score; it starts at most 6 and grows there.
	 */
	private int     WorkingSet;
	/**
	 * Index of the word shown before the current one, or -1 when there is no way back.
	 */
	private int     PrevWordNo;
	private int     WordNo;
	private boolean Show;

	
	private void getWords() {
		int today = DayNumber.today();
		// Called before the date preferences are read so that the range passed to getVocabWords is
		// the current one.
		VocabOptionsActivity.setDateRange();
		PersDb db = new PersDb();
		ArrayList<PersVocab> persVocabs = db.getVocabWords(Pref.getVocabShowHidden(),Pref.getVocabFromDate(),Pref.getVocabToDate());
		db.close();
		WorkingSet = persVocabs.size();
		// Cap the first working set at 6 words; score enlarges it later.
		if (WorkingSet > 6) WorkingSet = 6;
		WordIds = new ArrayList<Integer>();
		WordWidths = new ArrayList<Integer>();
		for (PersVocab persVocab : persVocabs) {
			WordIds.add(new Integer(persVocab.getWordId()));
			int score = persVocab.getScore();
			// Days since the stored score was last updated. Example: score 80 is left as 80 on day
			// 0, becomes 80 * 91 / 100 = 72 after 3 days, 80 * 70 / 100 = 56 after 10 days, and 80
			// / 3 = 26 after 30 days.
			int days = today - persVocab.getLastUpdate();
			// Older scores count for less.
			if (days > 0) {
				if (days < 7) {
					score = (score * (100 - 3 * days)) / 100;
				} else if (days < 25) {
					score = (score * (80 - days)) / 100;
				} else {
					score = score / 3;
				}
			}
			WordWidths.add(100 - score);
		}
	}

	
	/**
	 * useDB true rebuilds the control strip and the full word view; false (pinch) rebuilds only
	 * the word area, using the lighter answer layout.
	 */
	private void refreshView(boolean useDB) {
		if (useDB) {
			refreshControls(useDB);
		}
		if (WordIds.isEmpty()) {
			Maker maker = new Maker(this);
			llWord.removeAllViews();
			llWord.addView(maker.makeHorizLine(2,Colour.getLine()));
            TextView textView = maker.makeTextView(R.string.no_vocab,Font.getMediumSize(),Colour.getText());
			textView.setPadding(0,Font.getMediumSize() / 2,0,0);
			llWord.addView(textView);
		} else {
			refreshWord(useDB);
		}
	}
		
	
	/**
	 * Builds the top bar: add, settings and player icons on one side, and the hide toggle,
	 * forward, counter and previous on the other, swapped for left-handed users.
	 */
	private void refreshControls(boolean useDB) { // This is really Nav+Spaced

		llControl.removeAllViews();

       	Maker maker = new Maker(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth  = metrics.widthPixels;
	        
        Layout layout = new Layout(this);
        layout.setBackgroundColor(Colour.getControlBackground());
        int margin = Font.getMediumSize() / 3;
        layout.setMargins(margin,margin,margin,margin);
		layout.addIV(maker.makeImageView(Image.ADD,Font.getImageSize(Font.LARGE),addListener),Layout.LEFT);
       	layout.addIV(maker.makeImageView(Image.SETTINGS,Font.getImageSize(Font.LARGE),optionsListener),Layout.LEFT);
       	layout.addIV(maker.makeImageView(Image.PLAYER,Font.getImageSize(Font.LARGE),playerListener),Layout.LEFT);
        
       	// Word-specific controls appear only when there is a current word, since they index
       	// WordIds with WordNo.
       	if ((WordIds != null) && (!WordIds.isEmpty())) {
			PersDb persDb = new PersDb();
			boolean hidden = persDb.isHidden(WordIds.get(WordNo));
	       	persDb.close();
	       	layout.addIV(maker.makeImageView(hidden ? Image.HIDDEN : Image.VISIBLE,Font.getImageSize(Font.LARGE),hideListener),Layout.RIGHT);
        	// Forward appears only in question mode; in answer mode the rating buttons take over
        	// moving on.
        	if (!Show) layout.addIV(maker.makeImageView(Image.FORWARD,Font.getImageSize(Font.LARGE),nextListener),Layout.RIGHT);
        	// The counter is 1-based, e.g. WordNo 0 of 12 words shows "1 of 12".
        	layout.addTV(maker.makeTextView(String.format("  %d %s %d  ",WordNo + 1,getString(R.string.of),WordIds.size()), Font.getMediumSize(),Colour.getText()),Layout.RIGHT);
        	if (PrevWordNo >= 0) layout.addView(maker.makeImageView(Image.PREVIOUS,Font.getImageSize(Font.LARGE),prevListener),Layout.RIGHT);
		}

       	if (Pref.getLeftHanded()) layout.swapSides();

        layout.generate(llControl,screenWidth);
       	
       	if ((!WordIds.isEmpty()) && (Show)) {
       		TextView rateLabel = maker.makeTextView(R.string.rate_answer,Font.getMediumSize(),Colour.getLabel());
       		TextView spacer = maker.makeTextView("",Font.getMediumSize(),Colour.getLabel());
       		TableLayout tableLayout = new TableLayout(this);
    		TableRow tableRow = new TableRow(this);
       		// The weight sum equals the button count and each button has weight 1, so the buttons
       		// share the row equally.
       		tableRow.setWeightSum(MAX_RATING);
       		tableLayout.addView(tableRow);
       		
       		for (int i = 1; i <= MAX_RATING; i++) {
       			Button button = maker.makeTextButtonView(String.format("%d",i),spacedListener);
       			button.setBackgroundResource(R.drawable.ifx_button);
       			// The button id is its rating 1..MAX_RATING, which spacedListener passes straight
       			// to score.
       			button.setId(i);
       			TableRow.LayoutParams layoutParams = 
       					new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,Font.getImageSize(Font.LARGE),1);
       			layoutParams.span = 1;
       			button.setLayoutParams(layoutParams);
       			tableRow.addView(button);
       		}
       		
       		// On screens narrower than 15 large icons, the label and the buttons go on two rows,
       		// aligned to opposite sides; otherwise they share one row.
       		if (screenWidth < (15 * Font.getImageSize(Font.LARGE))) {
       			if (Pref.getLeftHanded() || maker.isRtl()) {
       				Layout textLayout = new Layout(this);
       				textLayout.addView(rateLabel,Layout.RIGHT);
       				textLayout.generate(llControl,screenWidth);
       				Layout buttonLayout = new Layout(this);
       				buttonLayout.addView(tableLayout,Layout.LEFT);
       				buttonLayout.generate(llControl,screenWidth);
       			} else {
       				Layout textLayout = new Layout(this);
       				textLayout.addView(rateLabel,Layout.LEFT);
       				textLayout.generate(llControl,screenWidth);
       				Layout buttonLayout = new Layout(this);
       				buttonLayout.addView(tableLayout,Layout.RIGHT);
       				buttonLayout.generate(llControl,screenWidth);
       			}
       		} else {
   				LinearLayout linearLayout = new LinearLayout(this);
   				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
   				RelativeLayout.LayoutParams layoutParams = 
   						new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
           		linearLayout.setLayoutParams(layoutParams);
           		rateLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0.0f));
           		spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1.0f));
           		tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0.0f));
   				// In left-handed or right-to-left layouts the order is mirrored so the buttons sit
   				// on the left. spacer is an empty view with weight 1 that pushes the two
   				// sides apart.
   				if ((Pref.getLeftHanded()) || (maker.isRtl())) {
   					linearLayout.addView(tableLayout);
   					linearLayout.addView(spacer);
   					linearLayout.addView(rateLabel);
   				} else {
   					linearLayout.addView(rateLabel);
   					linearLayout.addView(spacer);
   					linearLayout.addView(tableLayout);
   				}
   				llControl.addView(linearLayout);
       		}
       	}
       	
 		llControl.addView(maker.makeHorizLine(2,Colour.getLine()));
	}


	private void refreshWord(boolean useDB) {

		llWord.removeAllViews();

       	Maker maker = new Maker(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth  = metrics.widthPixels;

		DictDb dictDb = new DictDb();
		Dictword word = dictDb.getWord(WordIds.get(WordNo));
		
		// Question mode: a prompt, then either the word itself or, in direction 0, one of its
		// linked entries picked at random when it has any.
		if (! Show) {
	        Layout layout = new Layout(this);
	        layout.setBackgroundColor(Colour.getControlBackground());
            TextView textView = maker.makeTextView("",Font.getMediumSize(),Colour.getText());
			if (Pref.getVocabDirection() == 0) {
				textView.setText(String.format(getString(R.string.what_word),word.getFullLanguage(VocabLearningActivity.this)));
			} else {
				textView.setText(getString(R.string.what_meaning));
			}
        	textView.setPadding(0,Font.getMediumSize() / 2,0,Font.getMediumSize() / 2);
	        layout.addView(textView,Layout.LEFT);
	        layout.generate(llWord,screenWidth); 
	        llWord.addView(maker.makeHorizLine(2,Colour.getLine()));
	        int id = word.getId();
	        if (Pref.getVocabDirection() == 0) {
	        	List<Integer> links = dictDb.getLinkIds(id);
	        	if (links.size() > 0) id = links.get(random.nextInt(links.size()));
	        }
	        LayoutWord lw = new LayoutWord(llWord,screenWidth,id);
	        lw.makeWordNotesFullForms(dictDb,id);
			
		} else {
			// Full answer: forms and links, up to the first example block, and optionally a queued
			// playback of the form sounds (ids above 0), plus example sounds when enabled.
			if (useDB) {
				LayoutWord lw = new LayoutWord(llWord,screenWidth,word.getId());
		        lw.makeWordFullFormsAndLinks(dictDb,word.getId());
	  			LayoutExample le = new LayoutExample(dictDb,word.getId());
				if (le.hasExamples()) {
					llWord.addView(maker.makeHorizLine(2,Colour.getLine()));
					le.makeButton();
					le.makeTitle(this,llWord,Font.getSmallSize());
			       	le.makeExamples(this,llWord,5,0);
				}
				if (Pref.getVocabPlaySound() && useDB) {
					playSequence = new PlaySequence(this);
			       	List<Dictword> forms = dictDb.getForms(word.getId(),word);
			       	for (Dictword form : forms) {
			       		int soundId = form.getSoundId();
			       		if (soundId > 0) playSequence.add(soundId);
			       	}
			       	if (Pref.getVocabPlayExamples()) le.addSounds(playSequence,3);
			       	if (playSequence.size() > 0) playSequence.start();
				}
			} else {
				LayoutWord lw = new LayoutWord(llWord,screenWidth,word.getId());
		        // Pinch redraw of the answer shows only the word details, with no database layout
		        // and no sound replay.
		        lw.makeWordDetails(Font.MEDIUM,word);
			}
		}
		dictDb.close();
	}   
	

	/**
	 * Rating 0 (possible from the swipe preference) leaves the width unchanged, but the score is
	 * still saved and the next word is still drawn.
	 */
	private void score(int rating) {
  		if (rating > 0) {
  			// The width moves halfway toward 100 - rating * 20. Example: width 60 and rating 4
  			// give (60 + 20) / 2 = 40; rating 5 pulls toward 0 and rating 1 toward 80.
  			WordWidths.set(WordNo,(WordWidths.get(WordNo) + (100 - rating * (100 / MAX_RATING)))/2);
  		}
  		PersDb persDb = new PersDb();
  		persDb.setScore(WordIds.get(WordNo),100 - WordWidths.get(WordNo));
  		persDb.close();
		// With a single word there is nothing else to draw, so only Show flips back to the
		// question for the same word.
		if (WordIds.size() > 1) {
			int testedNo = 0;
			// Hiding words can shrink the lists below WorkingSet, so it is clamped before
			// indexing.
			if (WorkingSet > WordWidths.size()) WorkingSet = WordWidths.size();
			int totalWidth = 0;
			int aboveAvg = 0; // Words in the working set with a width above 50.
			for (int i = 0;i < WorkingSet;i++) {
				if (i != WordNo) {
					// The total excludes the current word so it cannot be drawn twice in a row,
					// but aboveAvg below counts it.
					totalWidth = totalWidth + WordWidths.get(i);
				}
				if (WordWidths.get(i) > 50) {
					aboveAvg++;
				}
			}
			// The working set grows by one only while a word stays outside it, fewer
			// than 6 members have a width above 50, and the average width of the others is below
			// 50, meaning most of them are well known.
			if (WorkingSet < WordIds.size() && aboveAvg < 6) {
				// The divisor is the number of other members. Example: WorkingSet 3, WordNo 0,
				// other widths 30 and 40 give 70 / 2 = 35, so the set grows to 4.
				if ((totalWidth / (WordNo < WorkingSet ? WorkingSet - 1 : WorkingSet)) < 50) {
					WorkingSet++;
				}
			}
			// Pick the next word at random, weighted by width.
			int which = totalWidth > 0 ? random.nextInt(totalWidth) : 0;
			int runningWidth = 0;
			for (int i = 0;i < WorkingSet;i++) {
				if (i != WordNo) {
					runningWidth = runningWidth + WordWidths.get(i);
					if (runningWidth >= which) {
						testedNo = i;
						break;
					}
				}
			}
			PrevWordNo = WordNo;
			WordNo  = testedNo;
		}
		// Scoring happens in answer mode, so this returns to question mode for the new word.
		Show = ! Show;
		refreshView(true);
	}

	
	/**
	 * In question mode this only reveals the answer. In answer mode it steps to the next index in
	 * list order, not by weight, wrapping so that index 2 of 3 words goes to 0.
	 */
	private void next() {
		if (Show) {
			PrevWordNo = WordNo;
  			WordNo++;
  			if (WordNo >= WordIds.size()) WordNo = 0;
		}
		Show = ! Show;
		refreshView(true);
	}
	

	private void previous() {
		// Only one step back is kept: PrevWordNo is cleared, so a second call does nothing until
		// another move records a new previous word.
		if (PrevWordNo != -1) {
			WordNo = PrevWordNo;
			PrevWordNo  = -1;
			Show   = false;
			refreshView(true);
		}
	}
	

	private void randomizeWords() {
		ArrayList<Integer> newWordIds = new ArrayList<Integer>();
		int last = 0;
		while (WordIds.size() > 0) {
			// Each pick steps a random offset from the last removed position. Example: 4 ids with
			// draw 2 take index 2; then 3 ids with draw 2 take (2 + 2) % 3 = 1.
			last = (last + random.nextInt(WordIds.size())) % WordIds.size();
			newWordIds.add(WordIds.get(last));
			WordIds.remove(last);
		}
		WordIds = newWordIds;
	}
	

	View.OnClickListener spacedListener = new View.OnClickListener() {
		@Override
		public void onClick(View src) {
			// The view id is the rating set in refreshControls.
			score(src.getId());
		}
	};
	

	View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View src) {
			next();
	    }
	};
	

	View.OnClickListener prevListener = new View.OnClickListener() {
		@Override
		public void onClick(View src) {
			previous();
	    }
	};
	

	View.OnClickListener hideListener = new View.OnClickListener() {
		@Override
		public void onClick(View src) {
			PersDb persDb = new PersDb();
			boolean hidden = ! persDb.isHidden(WordIds.get(WordNo));
    		persDb.setHidden(WordIds.get(WordNo),hidden);
	    	persDb.close();
	    	// When hidden words are excluded, the word leaves both parallel lists together so
	    	// their indices stay aligned; WorkingSet is clamped later in score.
	    	if (hidden && ! Pref.getVocabShowHidden()) {
	    		WordIds.remove(WordNo);
	    		WordWidths.remove(WordNo);
	    		// The previous word's entry moves down one if it came after the hidden word.
	    		if (PrevWordNo == WordNo) PrevWordNo = -1;
	    		else if (PrevWordNo > WordNo) PrevWordNo--;
	    		// Removing the last entry wraps to index 0; if the list is now empty, refreshView
	    		// shows the empty message.
	    		if (WordNo >= WordIds.size()) WordNo = 0;
	    	}
			refreshView(true);
	    }
	};

	
	View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View src) {
			Intent intent = new Intent(VocabLearningActivity.this,VocabAddActivity.class);
			// Request code 100 is not checked; any return reloads the list through
			// onActivityResult.
			startActivityForResult(intent,100);
	    }
	};
	

	View.OnClickListener optionsListener = new View.OnClickListener() {
		@Override
		public void onClick(View src) {
			Intent intent = new Intent(VocabLearningActivity.this,VocabOptionsActivity.class);
			startActivityForResult(intent,100);
	    }
	};


	View.OnClickListener playerListener = new View.OnClickListener() {
		@Override
		public void onClick(View src) {
			Intent intent = new Intent(VocabLearningActivity.this,VocabPlayerActivity.class);
			// Started without a result, so returning from the player keeps the current drill
			// state.
			startActivity(intent);
	    }
	};
		
}
