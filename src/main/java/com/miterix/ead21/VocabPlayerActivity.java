/*
 * Runs a timed vocabulary drill. getWords loads word ids from PersDb, keeps a random subset and
 * parks on the last index, and the screen shows the current word from DictDb with its forms, links
 * and examples. start() runs a Timer that posts TimerTick to the UI thread each second. The tick
 * waits while a PlaySequence is active, then counts seconds and moves through the ask, answer and
 * optional example states; playWord queues the sounds for each state, and nextWord steps through
 * the list and reshuffles it. The fields running, state, WordNo, CycleNo and WordIds are shared by
 * the tick, the control buttons and the saved instance state, and stop() runs before the screen
 * goes so that no timer or sound outlives it.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VocabPlayerActivity extends Activity
{
    /**
     * True while timer ticks should advance the drill; it also decides whether the control bar
     * shows pause or play.
     */
    private boolean running;

    private LinearLayout llControl;
    private LinearLayout llWord;

    /**
     * Ids for the current drill in shuffled order, at most getMaxVocabCycleWords() long;
     * randomizeWords replaces the list rather than reordering it in place.
     */
    private ArrayList<Integer> WordIds;
    /**
     * Index into WordIds of the word on screen; getWords sets it to size minus one, so it is -1
     * when the list is empty.
     */
    private int WordNo;
    /**
     * Set by refreshPlayer for the word on screen and read by the tick to decide whether the
     * example state follows the answer.
     */
    private boolean hasExamples;

    private Random random;
    private Timer timer;

    /**
     * Reset to 0 by getWords and compared with getMaxVocabCycles() in nextWord at each wrap past
     * the end of the list.
     */
    private int CycleNo = 0;	// No of word cycles run

    /**
     * The tick only increments this while no sound is pending, so sound length is not counted in
     * the ask or answer time.
     */
    private int noOfSeconds = 0;
	/**
	 * The tick moves ask to answer, then to example when enabled, then back to ask on the next
	 * word.
	 */
	private int state = STATE_ANSWER;
	private static final int STATE_ASK = 1;
	private static final int STATE_ANSWER = 2;
	private static final int STATE_EXAMPLE = 3;
	/**
	 * Non-null while queued sounds are pending; the tick drops it once isActive() is false, and
	 * stop() cancels it.
	 */
	private PlaySequence playSequence = null;

    /**
     * Bundle keys for onSaveInstanceState; noOfSeconds and playSequence are not saved, so a
     * restored drill restarts its count with no sound.
     */
    private static final String STATE_STATE = "State";
    private static final String STATE_RUNNING = "Running";
    private static final String STATE_WORD_NO = "WordNo";
    private static final String STATE_CYCLE_NO = "CycleNo";
    private static final String STATE_WORD_IDS = "WordIds";

	/**
	 * Pinch gestures reach this listener through scaleDetector, and it passes the draw flag on to
	 * refreshView.
	 */
	private Stretcher stretcher = new Stretcher() 
	{	
		// Called from Stretcher
		@Override
		public void reDraw(boolean draw) 
		{
			refreshView(draw);
		}
	};
	
	private ScaleGestureDetector scaleDetector;
	/**
	 * Every touch on the word area goes to scaleDetector, whose return value reports whether the
	 * touch was consumed.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			return scaleDetector.onTouchEvent(event);
		}
    };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Initialise.init(this);
		
		// Set action bar
		ActionBarListener.open(this, R.layout.action_main, "#vocabplayer");
	   	ActionBarListener.setTitle(this, R.string.vocab_player_title);
	   	ActionBarListener.hideOption(this, R.id.vocabulary);

		// Used only by randomizeWords to draw shuffle offsets.
		random = new SecureRandom();

		// On recreation the saved list and position are reused without reshuffling; otherwise
		// getWords builds a fresh list.
		if (savedInstanceState != null)  
		{
			state = savedInstanceState.getInt(STATE_STATE);
			running = savedInstanceState.getBoolean(STATE_RUNNING);
			WordNo = savedInstanceState.getInt(STATE_WORD_NO);
			CycleNo = savedInstanceState.getInt(STATE_CYCLE_NO);
			WordIds = savedInstanceState.getIntegerArrayList(STATE_WORD_IDS);
	    }
	    else
	    	getWords();

	    // Screen display
	    DisplayMetrics display = getResources().getDisplayMetrics();
		int displayWidth = display.widthPixels;

		Maker maker = new Maker(this);
	    LinearLayout llMain = maker.makeVerticalLayout(this);
	    llControl = maker.makeVerticalLayout(llMain, displayWidth);
	    llWord = maker.makeVerticalScroll(llMain, displayWidth);
	    llWord.setBackgroundColor(Colour.getBackground());
	    llWord.setOnTouchListener(onTouchListener);
	    scaleDetector = new ScaleGestureDetector(this, stretcher);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
        // The screen is drawn before start(). Playback then begins whenever words exist, whatever
        // the restored running flag says.
        refreshView(true);
        if (!WordIds.isEmpty())
        	start();
	}

	@Override
	public void onPause()
	{
        // Cancels the timer and any sound whenever the screen leaves the foreground, including
        // when the add or options screen opens.
        stop();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
        stop();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
	    outState.putInt(STATE_STATE, state);
	    outState.putBoolean(STATE_RUNNING, running);
	    outState.putInt(STATE_WORD_NO, WordNo);
	    outState.putInt(STATE_CYCLE_NO, CycleNo);
	    outState.putIntegerArrayList(STATE_WORD_IDS, WordIds);
	    
	    super.onSaveInstanceState(outState);
	}

	// Menu
 	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
 	{
	    MainMenu.menuCreate(menu);
        return true;
    }
 	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		MainMenu.menuSelect(this, item.getItemId(), "#vocabplayer");
		return true;
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) 
	{
		ItemMenu.menuSelect(this, item.getItemId());
		return true;
    } 

	// Options result
 	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
 	{
 		// Runs on return from the add or the options screen, whatever the codes. The list is
 		// rebuilt and reshuffled, but start() is not called, so the player stays stopped after
 		// onPause.
 		getWords();
 		refreshView(true);
	}
 	
 	// Handle the Back button
 	@Override
 	public void onBackPressed() 
 	{
        stop();
        finish();
 	}
	// Get array of word Ids from database with random order
 	private void getWords()
 	{
 		VocabOptionsActivity.setDateRange();
		PersDb db = new PersDb();	
		WordIds = db.getVocabWordIds(Pref.getVocabShowHidden(), Pref.getVocabFromDate(), Pref.getVocabToDate());	
		db.close();

		// Keeps at most getMaxVocabCycleWords() ids in random order; the rest of the query result
		// is dropped.
		randomizeWords(Pref.getMaxVocabCycleWords());

		// Parking on the last index in the example state makes the first timed nextWord wrap to
		// index 0, and that wrap already counts as a cycle.
		WordNo = WordIds.size() - 1;
		state = STATE_EXAMPLE;
		CycleNo = 0;
 	}

	// Rebuild the screen layout
 	private void refreshView(boolean draw)
 	{
	    // Screen layout
	    if (draw)
	    	refreshControls(draw);
 	    
	    // With an empty list, refreshPlayer is skipped because it indexes WordIds with WordNo; a
	    // line and the no_vocab message fill the word area instead.
	    if (WordIds.isEmpty())
	    {
			Maker maker = new Maker(this);
	    	llWord.removeAllViews();
			llWord.addView(maker.makeHorizLine(2, Colour.getLine()));
	    	TextView tv = maker.makeTextView(R.string.no_vocab, Font.getMediumSize(), Colour.getText());
	    	tv.setPadding(0, 50, 0, 0);
	    	llWord.addView(tv);
	    }
	    else
	    	refreshPlayer(draw);
 	}

// *********************************
// Controls
// *********************************

	private void refreshControls(boolean draw)
	{
	    // Remove existing buttons
	    llControl.removeAllViews();	
		Maker maker = new Maker(this);	    
	    DisplayMetrics display = getResources().getDisplayMetrics();
		int displayWidth = display.widthPixels;

		Layout layout = new Layout(this);
	    layout.setBackgroundColor(Colour.getControlBackground());
	    // The margin is a third of the medium font size, for example 12 for a size of 36.
	    int margin = Font.getMediumSize() / 3;
	    layout.setMargins(margin, margin, margin, margin);
	    
	    layout.addIV(maker.makeImageView(Image.BACK, Font.getImageSize(Font.LARGE), backListener), Layout.LEFT);
	    layout.addIV(maker.makeImageView(Image.ADD, Font.getImageSize(Font.LARGE), addListener), Layout.LEFT);	    
	    layout.addIV(maker.makeImageView(Image.SETTINGS, Font.getImageSize(Font.LARGE), optionsListener), Layout.LEFT);
 	    
	    // Play and pause only appear when the battery check passes and words exist, so an empty
	    // list cannot be started from the bar.
	    if (Battery.startPlayerOK(this) && !WordIds.isEmpty())
	    {
			if (running)
		    	layout.addView(maker.makeImageView(Image.PAUSE, Font.getImageSize(Font.LARGE), pauseListener), Layout.RIGHT);
		    else
		    	layout.addView(maker.makeImageView(Image.PLAYER, Font.getImageSize(Font.LARGE), playListener), Layout.RIGHT);
	    }

	    // The counter is one-based: WordNo 0 with twelve words reads "1 of 12".
	    String s = String.format("  %d %s %d  ", WordNo + 1, getString(R.string.of), WordIds.size());
	    // WordNo is always below the size here, so the next button shows whenever words exist,
	    // while previous shows only above index 0.
	    if (WordNo < WordIds.size())
	    	layout.addView(maker.makeImageView(Image.NEXT, Font.getImageSize(Font.LARGE), nextListener), Layout.RIGHT);
	    layout.addTV(maker.makeTextView(s, Font.getMediumSize(), Colour.getText()), Layout.RIGHT);
	    if (WordNo > 0)
	    	layout.addView(maker.makeImageView(Image.PREVIOUS, Font.getImageSize(Font.LARGE), prevListener), Layout.RIGHT);

	    layout.addIV(maker.makeImageView(Image.REFRESH, Font.getImageSize(Font.LARGE), refreshListener), Layout.RIGHT);
	    
	    if (Pref.getLeftHanded())
	    	layout.swapSides();
	    
	    layout.generate(llControl, displayWidth);
	}

	OnClickListener playListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			start();
			refreshView(true);
		}
	};

	OnClickListener pauseListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			stop();
			refreshView(true);
		}
	};
	
	OnClickListener prevListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Run previous word
			stop();
			// Stopping first leaves the player paused after a manual step; going below 0 wraps to
			// the last index.
			if (--WordNo < 0)
				WordNo = WordIds.size() - 1;
			refreshView(true);
		}
	};
	
	OnClickListener nextListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Run next Word
			stop();
			// Wraps past the end: WordNo 4 with five words becomes 0.
			if (++WordNo >= WordIds.size())
				WordNo = 0;
			refreshView(true);
		}
	};

	OnClickListener addListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Show add dialog
	 		Intent intent = new Intent(VocabPlayerActivity.this, VocabAddActivity.class);
	 		// onActivityResult ignores request code 100 and reloads the words for either screen.
	 		startActivityForResult(intent, 100);
		}
	};

	OnClickListener optionsListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Show options dialog
	 		Intent intent = new Intent(VocabPlayerActivity.this, VocabOptionsActivity.class);
	 		startActivityForResult(intent, 100);
		}
	};
    
	OnClickListener backListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			stop();
			finish();
		}
	};
	
	OnClickListener refreshListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			// Reread the word ids in random order
			running = false;
			// getWords leaves the state on example and WordNo on the new last index. The timer is
			// not touched, so a running drill continues from that parked position and steps to
			// index 0 of the new order.
			getWords();
			// Playing goes on only if it was playing, with its timer
			running = timer != null;
			refreshView(true);
		}
	};

// *********************************
// Player
// *********************************
	
	private void refreshPlayer(boolean draw)
	{
        // Remove existing words
        llWord.removeAllViews();

	    // Screen display size
	    DisplayMetrics display = getResources().getDisplayMetrics();
		int displayWidth = display.widthPixels;

		// Word
		Maker maker = new Maker(this);	    
		DictDb db = new DictDb();
	    // WordNo must be a valid index here; refreshView only calls this when WordIds is not
	    // empty.
	    Dictword word = db.getWord(WordIds.get(WordNo));
	    LayoutWord layoutWord = new LayoutWord(llWord, displayWidth, word.getId());
	    layoutWord.makeWordFullFormsAndLinks(db, word.getId());

	    // Examples
	    LayoutExample layoutExample = new LayoutExample(db, word.getId());
	   	hasExamples = layoutExample.hasExamples();
	    if (layoutExample.hasExamples())
	    {
			llWord.addView(maker.makeHorizLine(2, Colour.getLine()));	    
	        layoutExample.makeButton();
	        layoutExample.makeTitle(this, llWord, Font.getSmallSize());
	        // The grid follows the screen pixels: 1080 by 1920 gets 5 rows and 10 columns, and 480
	        // by 800 gets 3 rows and 5 columns.
	        int rows = getResources().getDisplayMetrics().heightPixels > 1000 ? 5 : 3;

	        int cols = getResources().getDisplayMetrics().widthPixels > 800 ? 10 : 5;
	        layoutExample.makeExamples(this, llWord, rows, cols);
	    }

	    // Closed only after LayoutWord and LayoutExample have finished reading from it.
	    db.close();
	}

	private void playWord()
	{
	   DictDb db = new DictDb();
       Maker maker = new Maker(this);
	   // The UI language chooses between the Arabic and English prompt tables.
	   Language language = Language.find(maker.uiLanguage());
       boolean arabic = language.isArabic(); 
	   playSequence = new PlaySequence(this);
	   int wordId = WordIds.get(WordNo);
	   Dictword word = db.getWord(wordId);

       // Play examples
	   if (state == STATE_EXAMPLE)
	   {
		    // In the example state only example sounds are queued, with 3 passed to addSounds.
		    LayoutExample layoutExamples = new LayoutExample(db, word.getId());
		   	if (layoutExamples.hasExamples())
		   		layoutExamples.addSounds(playSequence, 3);
	   }

	   else
	   {
	       // Word
	        boolean showWord = (state == STATE_ASK);
		    // Because == binds tighter than ^, this is showWord XOR (direction is 1). With any
		    // other direction, ask plays the word side and answer plays the meaning side;
		    // direction 1 swaps them.
		    if (showWord ^ Pref.getVocabDirection() == 1)
		    {
		        if (state == STATE_ASK)
		        {
		        	// Only the ask step adds a prompt sound, chosen by word.getElement(), which
		        	// must be 0 to 18 to index the 19-entry tables.
		        	int sound = 0;
		        	if (arabic)
		 	        	sound = se_ar_word_sound_ids[word.getElement()];
		        	else
		        		sound = se_en_word_sound_ids[word.getElement()];

		    		playSequence.add(sound);
		        }

			    // For each linked word, only the first form's sound is queued, and only when its
			    // id is positive.
			    List<Integer> linkIds = db.getLinkIds(wordId);
			    for (int id : linkIds)
			    {
			    	Dictword linkWord = db.getWord(id);
	                List<Dictword> forms = db.getForms(linkWord.getId(), linkWord);
	                if (forms.size() > 0)
	                {
			    		int sound = forms.get(0).getSoundId();
			    		if (sound > 0)
			    			playSequence.add(sound);
	                }	
			    }
		    }
		    
		    // Meaning
		    else
		    {
		        if (state == STATE_ASK)
		        {
		        	int sound = 0;
		        	if (arabic)
		        		sound = se_ar_meaning_sound_ids[word.getElement()];
		        	else
		        		sound = se_en_meaning_sound_ids[word.getElement()];
		        	
		        	playSequence.add(sound);
		        }

	            // The meaning side queues every form of the word itself that has a positive sound
	            // id.
	            List<Dictword> forms = db.getForms(wordId, word);
		        for (Dictword form : forms)
		        {
		    		int sound = form.getSoundId();
		    		if (sound > 0)
		    			playSequence.add(sound);
		        }
		    }
	    }
 	    
	    db.close();

	    // An empty sequence is dropped at once so the tick does not wait on it and the seconds
	    // start counting.
	    if (playSequence.size() > 0)
	    	playSequence.start();
	    else
	    	playSequence = null;
	}
	
	private void nextWord()
	{
        noOfSeconds = 0;

        // With getMaxVocabCycles() of 2, the startup wrap off the parked index sees CycleNo 0, and
        // the next two pass ends see 1 and then 2, so the second full pass ends in a reread. After
        // a reread WordNo starts at 0, so three full passes run before the next one.
        WordNo++;
        if (WordNo == WordIds.size())
        {
            // The post-increment compares the old count, so the list is reread after
            // getMaxVocabCycles() passes; earlier passes just reshuffle the current words.
            if (CycleNo++ >= Pref.getMaxVocabCycles())
            {
            	// Reread the word ids, and ask the first of them
            	getWords();
            	// Overrides the example state set by getWords so that the fresh list starts with a
            	// normal ask.
            	state = STATE_ASK;
            	if (!WordIds.isEmpty())
            		WordNo = 0;
            }
            else
            {
                // Restart at first word with new random order
                WordNo = 0;
        		// The current list already holds at most the maximum, so this only reorders the
        		// same words.
        		randomizeWords(Pref.getMaxVocabCycleWords());
            }
        }

        // The redraw comes before playWord so that hasExamples matches the new word before the
        // tick reads it.
        refreshView(true);
        // A reread can leave no words, and then the player stops.
        if (WordIds.isEmpty())
        	stop();
        else
        	playWord();
	}

	private void start()
	{
        running = true;
    	// The first run comes after a delay of 0, then every 1000 ms.
    	timer = new Timer();
    	timer.schedule(new PlayerTimerTask(), 0, 1000);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void stop()
	{
        running = false;

    	// Nulling the fields means a repeat call, as from onPause and then onDestroy, only clears
    	// the flag again.
    	if (timer != null)
    	{
			timer.cancel();
			timer = null;
    	}
		
		if (playSequence != null)
		{
			playSequence.cancel();
			playSequence = null;
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

    // Select maximum number of words in random order from set
    private void randomizeWords(int max)
    {
    	ArrayList<Integer> wordIds = new ArrayList<Integer>();
    	int index = 0;
    	// With four ids and max 3, offsets 2, 2 and 0 pick index 2, then (2+2)%3 = 1, then (1+0)%2
    	// = 1, so three ids are drawn and one is left. A max of 0 or less yields an empty list.
    	while (wordIds.size() < max && WordIds.size() > 0)
    	{
    		// Random offset from the previous index
	    	index = (index + random.nextInt(WordIds.size())) % WordIds.size();
	    	wordIds.add(WordIds.get(index));
	    	WordIds.remove(index);
    	}
    	// The undrawn ids are discarded with the old list.
    	WordIds = wordIds;
    }

   class PlayerTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Timer calls this on its own background thread; TimerMethod posts TimerTick to the UI
			// thread, so the fields and views are only touched there.
			VocabPlayerActivity.this.TimerMethod();
		}
	}
	
	private void TimerMethod()
	{
		runOnUiThread(TimerTick);
	}
	
	// Called every second
	private Runnable TimerTick = new Runnable() 
	{
		public void run() 
		{
			// Check if playSequence has finished
			if (playSequence != null)
				if (!playSequence.isActive())
					playSequence = null;

			// A finished sequence is released even while stopped; counting below needs both
			// running and no pending sound.
			if (!running)
				return;
			
			// Sound playing?
			if (playSequence != null)
				return;

			// Check battery state
			if (!Battery.continuePlayerOK(VocabPlayerActivity.this))
			{
				// After a failed battery check, the redraw brings the control bar into line with
				// the stopped player.
				stop();
				refreshView(true);
				return;
			}
			
            noOfSeconds++;

            switch (state)
            {
            case STATE_ASK:
                // Show ask
            	if (noOfSeconds >= Pref.getAskTime())
            	{
					// When the ask time is up, the answer sounds play, and the answer count starts
					// once they finish.
					state = STATE_ANSWER;
					noOfSeconds = 0;
					playWord();
            	}
            	break;
            case STATE_ANSWER:
                // Show answer
            	if (noOfSeconds >= Pref.getAnswerTime())
            	{
            		// Examples follow only when the preference is on and the word on screen has
            		// them; otherwise nextWord moves on and clears the count itself.
            		if (Pref.getVocabPlayExamples() && hasExamples)
            		{	
    					state = STATE_EXAMPLE;
    					noOfSeconds = 0;
    					playWord();
            		}
            		else
            		{
    					state = STATE_ASK;
    					nextWord();
            		}
            	}
            	break;
            case STATE_EXAMPLE:
            	// Show example
            	if (noOfSeconds >= Pref.getAnswerTime())
            	{
        			// The example step reuses getAnswerTime() as its length; nextWord clears
        			// noOfSeconds again.
        			state = STATE_ASK;
        			noOfSeconds = 0;
        			nextWord();
            	}
            	break;
            }
		}
	};		
	
	// Sound ids ************************************************************************
	
    private static final int[] se_en_word_sound_ids =
		{19200, 19210, 19200, 19213, 19213, 19211, 19200, 19202, 19203, 19212, 19200, 19200, 19200, 19200, 19200, 19200, 19200, 19213, 19200 };
	
    /**
     * Together with the table above and the two below, each holds 19 prompt sound ids indexed by
     * word.getElement(); playWord chooses the word or meaning table and the Arabic or English set.
     */
    private static final int[] se_en_meaning_sound_ids =
		{19201, 19206, 19201, 19209, 19209, 19207, 19201, 19204, 19205, 19208, 19201, 19201, 19201, 19201, 19201, 19201, 19201, 19209, 19201 };

    private static final int[] se_ar_word_sound_ids =
        {1025869, 1025878, 1025869, 1025868, 1025868, 1025865, 1025869, 1025866, 1025867, 1025870, 1025869, 1025869, 1025869, 1025869, 1025869, 1025869, 1025869, 1025868, 1025869};

    private static final int[] se_ar_meaning_sound_ids =
    	{1025877, 1025872, 1025877, 1025875, 1025875, 1025871, 1025877, 1025876, 1025874, 1025873, 1025877, 1025877, 1025877, 1025877, 1025877, 1025877, 1025877, 1025875, 1025877};
}
