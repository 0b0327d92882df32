/*
 * Shows the reading-lesson screen: a control bar with a key-group spinner, then a scrolling area
 * that holds the selected letter's details, sample words for it and a letter keyboard. KeyPos
 * selects the letter, with 0 meaning none. Keyboard taps, flings and forward/back all change it,
 * and each change goes through makeLearn, which builds a new set of views. For a letter, makeLearn
 * fills the Letter panel at once and starts a background SearchAsync whose result later fills the
 * Forms panel; the searching flag keeps it to one search at a time. The group spinner, pinch
 * redraws and the saved bundle feed KeyGroup into the same path.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.util.List;

public class ReadLearnActivity extends Activity {
    private static final String STATE_GROUP = "group";
    /**
     * Selected letter position: 0 is the no-letter screen and 1 to DictLetter.count() are letters.
     * It is not put in the bundle, so a recreated screen starts again at 0.
     */
    private int KeyPos = 0;
    /**
     * One-based group; the spinner shows it at position KeyGroup-1.
     */
    private int KeyGroup;
        
    /**
     * Set by makeForm once words are shown, and cleared before a rebuild caused by a tap or a
     * group change. While it is false, tapping the key already selected does nothing.
     */
    private boolean ready = false;
    
    private RandomForm randomForm = null;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector flingerDetector;
    
    private Stretcher stretcher = new Stretcher() {
 
		// Rebuilds the whole screen when init is set or no letter is selected. Otherwise only the
		// Letter panel is redrawn, which relies on makeLearn having already built it.
		public void reDraw(boolean init) {
            if ((init) || (KeyPos == 0))
                makeLearn();
            else
            	makeLetter();
        }
 
    };
 
    private Flinger flinger = new Flinger() {
        @Override
        public void fling_wrong(View v) {
        	// fling_wrong steps to the next letter and fling_write to the previous one.
        	forward();
        }
    	@Override
    	public void fling_write(View v) {
        	back();
        }        
     };
    
    private LinearLayout Letter;
    private LinearLayout Forms;
    private List<Integer> formIds;
    private boolean searching;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        KeyPos = 0;		   
        // If initialisation fails, nothing below runs and the screen is not built.
        if (!Initialise.init(this))
        	return;

        randomForm = new RandomForm();
        // KeyGroup survives rotation through the saved bundle. Without one it starts at the stored
        // read group.
        if (savedInstanceState != null) 
        	KeyGroup = savedInstanceState.getInt(STATE_GROUP);
        else
        	KeyGroup = Pref.getReadGroup();

    	ActionBarListener.open(this,R.layout.action_main,"#readlearn");
    	ActionBarListener.setTitle(this, R.string.readlearn_title);	        
        scaleDetector = new ScaleGestureDetector(this, stretcher);
        
        flingerDetector = new GestureDetector(this, flinger);
   		flinger.setContext(this);

   		Letter = null;
   		Forms = null;
   		formIds = null;
   		searching = false;   		

       // KeyPos is 0 here, so the first build shows the select-letter prompt and starts no search.
       makeLearn();
    }

    @Override
    public void onDestroy() {
    	randomForm = null;
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	outState.putInt(STATE_GROUP, KeyGroup);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MainMenu.menuCreate(menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainMenu.menuSelect(this, item.getItemId(),"#readlearn");
		return true;
	}    

    @Override
	public boolean onContextItemSelected(MenuItem item) {
        ItemMenu.menuSelect(this, item.getItemId());
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {    	
    	// The views get the event first, and their result is ignored. The non-short-circuit |
    	// makes the fling detector see every event even when the scale detector reports it as
    	// handled; the method returns true if either detector did.
    	super.dispatchTouchEvent(event);
    	boolean result = scaleDetector.onTouchEvent(event);
    	result = flingerDetector.onTouchEvent(event) | result;
    	return result;
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
		
	public void forward() {
		KeyPos++;
		// Wraps to 0, the no-letter screen. For example, with 40 letters, position 40 moves on to
		// 0.
		if (KeyPos > DictLetter.count())
			KeyPos = 0;
		makeLearn();
	}

	public void back() {
		KeyPos--;
		// Moving back from 0 goes to the last letter, count().
		if (KeyPos < 0)
			KeyPos = DictLetter.count();
		makeLearn();
	}
	   
    /**
     * Spinner entries run from "1" to NO_OF_KEYGROUPS, so entry i+1 is group i+1 and KeyGroup-1 is
     * the preselected position. Write and settings icons go on the right, and the dividing line is
     * drawn under the bar.
     */
    void makeControls(LinearLayout parent, int width) {
        Maker m = new Maker(this);
        Layout lc = new Layout(this);
        lc.setBackgroundColor(Colour.getControlBackground());         
        lc.setLeftMargin(Font.getMediumSize()/2);
        lc.setRightMargin(Font.getMediumSize()/2);

        SpinnerAdapter ga = new SpinnerAdapter(this);
        for (int i = 0; i < Keyboard.NO_OF_KEYGROUPS; i++)
        	ga.addString(String.format("%d", i+1));
        lc.addTV(m.makeTextView(R.string.group, Font.getMediumSize(), Colour.getLabel()),Layout.LEFT);
        lc.addView(ga.makeSpinner(KeyGroup-1, groupListener),Layout.LEFT);
        lc.addIV(m.makeImageView(Image.WRITE,Font.getImageSize(Font.LARGE),writeListener),Layout.RIGHT);
		lc.addIV(m.makeImageView(Image.SETTINGS,Font.getImageSize(Font.LARGE),optionsListener),Layout.RIGHT);           	
        lc.generate(parent, width);
        parent.addView(m.makeHorizLine(2, Colour.getLine()));
	}
    
   private void addInfo(LinearLayout parent, int width, int labelid, String info) {
    	Maker m = new Maker(this);
    	Layout l = new Layout(this);
    	l.addTV(m.makeTextView(labelid, Font.getMediumSize(), Colour.getLabel()), Layout.LEFT);
    	l.addTV(m.makeARTextView(info, Font.getARMediumSize(), Colour.getText()), Layout.RIGHT);
    	l.generate(parent, width);
    }
    
    private void makeLetter() {
		
    	Letter.removeAllViews();
    	
        Maker m = new Maker(this);
    
        DictLetter d = DictLetter.findByKeyPos(KeyPos);
        char c = (char)d.getInter();                         
    	char midd = Arabic.inter(52);
		char last = Arabic.inter(67);
		
	    // Landscape info
		
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    int width = metrics.widthPixels;
	    boolean landscape;
        
	    // Screens at least 600 pixels wide get a side-by-side layout. With a width of 900, the
	    // info column is 900/3 = 300 wide and the notes column is 900*2/3 - 10 = 590 wide.
	    if (width >= 600)
	    	landscape = true;
	    else
	    	landscape = false;
	    
	    int info_width = width;
		LinearLayout info_parent = Letter; 
		LinearLayout content_parent = null;	    
		
		if (landscape) {
			content_parent = m.makeHorizLayout(Letter);
			info_width = width/3;
			info_parent = m.makeVerticalLayout(content_parent,info_width);
		}
		 
		addInfo(info_parent, info_width, R.string.letter, d.getName());
		// A letter with layout 'T' shows only its Arabic as a tashkyl. Any other letter shows its
		// join-left and sun-letter flags, plus each written form whose layout letter is set.
		if (d.isLayoutSet('T')) {
			addInfo(info_parent, info_width, R.string.tashkyl, d.getArabic());
		} else {
			addInfo(info_parent, info_width, R.string.join_left, getString(d.getJoinLeft()?R.string.yes:R.string.no));
			addInfo(info_parent, info_width, R.string.sun_letter, getString(d.getSunLetter()?R.string.yes:R.string.no));
			if (d.isLayoutSet('S')) {
				addInfo(info_parent, info_width, R.string.letter_solitary, d.getArabic());
			}
			if (d.isLayoutSet('I')) {
				// The initial, medial and final forms place the letter first, between two midd
				// characters, or after one midd. Each sequence is converted with interToArabic.
				addInfo(info_parent, info_width, R.string.letter_initial, Arabic.interToArabic(String.format("%c%c%c", c,midd,last),1));
			}
			if (d.isLayoutSet('M')) {
				addInfo(info_parent, info_width, R.string.letter_medial, Arabic.interToArabic(String.format("%c%c%c", midd,c,midd),1));
			}
			if (d.isLayoutSet('F')) {
				addInfo(info_parent, info_width, R.string.letter_final, Arabic.interToArabic(String.format("%c%c", midd,c),1));
			}
		}
		// In landscape the notes go in a second column beside the info; otherwise they follow the
		// info below a line.
		if (landscape) {
			content_parent.addView(m.makeVerticalLine(2, Colour.getLine()));
			info_parent = m.makeVerticalLayout(content_parent, width*2/3 - 10);
			info_parent.addView(m.makeHtmlView(d.getNotes(), Font.getMediumSize(), Colour.getText()));	
		} else {
			Letter.addView(m.makeHorizLine(2, Colour.getLine()));
			Letter.addView(m.makeHtmlView(d.getNotes(), Font.getMediumSize(), Colour.getText()));	
		}

		Letter.addView(m.makeHorizLine(2, Colour.getLine()));

    }
    
    private void makeForm(boolean speaker) {
    	
    	Forms.removeAllViews();
    	
        Maker m = new Maker(this);
        DictLetter dl = DictLetter.findByKeyPos(KeyPos);        
    	
        DictDb db = new DictDb();
        for (Integer id: formIds) {
    		Dictword df = db.getForm(id);
    		Layout lf = new Layout(this);
    		df.setMaker(m);
    		
            if (df.getSoundId() > 0) 
            	lf.addIV(df.makePlay(Font.MEDIUM), Layout.LEFT);
            lf.addTV(df.makeMarkedWordEU(Font.MEDIUM,String.format("%c", dl.getInter())),Layout.LEFT);
            lf.addTV(df.makeForm(Font.MEDIUM),Layout.LEFT);
            lf.addTV(df.makeNotesEn(Font.MEDIUM),Layout.LEFT);
            lf.addTV(df.makeMarkedWordAR(Font.MEDIUM, dl.getInter()),Layout.RIGHT);        	
	    	
	        lf.generate(Forms,getResources().getDisplayMetrics().widthPixels);        
	        
	    }
        // The database stays open until every row is built, because each getForm call uses it.
        db.close();
    	ready = true;
    }
    
    /**
     * Each call makes new Letter and Forms containers. Order matters here: both containers must
     * exist before makeLetter and startSearch run, since startSearch writes its busy message into
     * Forms. The keyboard is added last so that it sits below them in the scroll.
     */
    private void makeLearn() {
    	
        Maker m = new Maker(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        LinearLayout lc = m.makeVerticalLayout(this);
        makeControls(lc, width);        

        LinearLayout ls = m.makeVerticalScroll(lc, width);
        
        Letter = m.makeVerticalLayout(ls, width);
        Forms = m.makeVerticalLayout(ls, width);
        
        // With no letter selected, the Letter and Forms containers stay empty, a prompt is shown
        // and no search starts.
        if (KeyPos == 0) {
        	ls.addView(m.makeTextView(R.string.select_letter,Font.getMediumSize(), Colour.getLabel()));
        } else {
	        makeLetter();	
	        startSearch();
        }

        Keyboard k = new Keyboard(this);
        // buttonListener reads a tapped key's view id as the new KeyPos.
        k.setCurrentKey(KeyPos);
        k.setKeyGroup(KeyGroup);
        k.makeKeyboard(ls, buttonListener);
                
    }
    
	/**
	 * Only one search runs at a time. A second call just redraws the busy message; when the running
	 * task finishes, it fills in the words if they are for the letter now selected, and otherwise
	 * starts the search for that letter.
	 */
	private void startSearch() {	
		if (!searching) {
			searching = true;
			DictLetter d = DictLetter.findByKeyPos(KeyPos);
			// The letter is captured at the start so that onPostExecute can tell whether the
			// selection has changed since.
			new SearchAsync((char)d.getInter()).execute(); 
		}		
		makeBusy();
	}
  
	private class SearchAsync extends AsyncTask<Void, Void, List<Integer>>{
		char letter;
		
		public SearchAsync(char letter) {
			this.letter = letter;
		}
		
		@Override
		protected List<Integer> doInBackground(Void... arg0) {
			// Runs off the UI thread with its own DictDb, which is closed before returning. The
			// shared randomForm is passed in, along with the letter as a one-character string.
			DictDb db = new DictDb();
			List<Integer> ids = db.randomFormsForLetters(randomForm, "EG", String.format("%c", letter), 5);
			db.close();
			return ids;
			
		}
		
        @Override
        protected void onPostExecute(List<Integer> ids) {
    		// If the screen was never built or no letter is selected now, the results are
    		// dropped, but searching is still cleared. Words for a letter no longer selected are
    		// dropped too, and the search for the selected letter starts instead.
    		searching = false;
    		if (Forms != null && KeyPos != 0) {
    			if ((char)DictLetter.findByKeyPos(KeyPos).getInter() != letter)
    				startSearch();
    			else {
    				formIds = ids;
    				makeForm(true);
    			}
    		}
        }
		
	}
	
	private void makeBusy() {
		Forms.removeAllViews();
    	Maker m = new Maker(this);
    	LinearLayout lh = m.makeHorizLayout(Forms);
    	lh.setLayoutParams(m.makeLayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
    	lh.setGravity(Gravity.CENTER);
    	lh.addView(m.makeTextView(R.string.searching, Font.getLargeSize(), Colour.getText()));
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		public void onClick(View v) {
          int id = v.getId();

          // A different key always rebuilds the screen. The same key rebuilds only once its words
          // are shown. ready is cleared first, so the next repeat tap waits for this search to
          // finish.
          if ((KeyPos != id) || (ready)) {
              ready = false;
              KeyPos = id;
              Keyboard.feedback(v);
              makeLearn();        	   
          }
		}
	 	 
   };    

   private AdapterView.OnItemSelectedListener groupListener = new AdapterView.OnItemSelectedListener() {
	   
		public void onItemSelected(AdapterView<?> arg0, View v,
				final int position, long id) {
			// Spinner position 0 is group 1. The equality check stops a selection of the group
			// already shown, such as the spinner's initial selection after a rebuild, from
			// rebuilding again. A real change is stored with Pref.setReadGroup, so that onCreate
			// starts from it when there is no bundle.
			int g = position+1;
			if (KeyGroup != g) {
				ready = false;
				KeyGroup = g;
				Pref.setReadGroup(g);
				makeLearn();
			}
		}
		
		public void onNothingSelected(AdapterView<?> arg0) {}
	 
	};


    View.OnClickListener writeListener = new View.OnClickListener() {
		   
        public void onClick(View v) {			
            Intent intent = new Intent(ReadLearnActivity.this, ReadWriteActivity.class);
            ReadLearnActivity.this.startActivityForResult(intent,100);
        }

    };

    View.OnClickListener optionsListener = new View.OnClickListener() {
		   
        public void onClick(View v) {
            Intent intent = new Intent(ReadLearnActivity.this, ReadOptionsActivity.class);
            ReadLearnActivity.this.startActivityForResult(intent,100);
        }

    };

}
