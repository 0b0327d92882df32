/*
 * Builds the settings screen for the reading lessons: three preset buttons, then rows of radio
 * choices for keyboard, sound, word display and hints, with a group spinner inside the hint row.
 * Each radio button's view id is its IDO constant. So a listener stores the checked id straight in
 * Pref, and refreshOptions preselects a button by passing the stored value to findViewById.
 * Presets write four settings at once and then call refreshOptions, which builds every view again
 * from Pref. A pinch, or a return from the learn or write screen, rebuilds it too, and pressing
 * back finishes with RESULT_OK.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ReadOptionsActivity extends Activity {

	/**
	 * These values serve both as radio view ids and as the stored setting values. Each option
	 * keeps its own hundreds range, so no two buttons on the screen share an id.
	 */
	public static final int IDO_KEYBOARD_TRANSLITERATED = 101;
	public static final int IDO_KEYBOARD_ARABIC = 102;
	public static final int IDO_KEYBOARD_BOTH = 103;

	public static final int IDO_SOUND_MANUAL = 200;
	public static final int IDO_SOUND_AUTO = 201;
	
	public static final int IDO_WORD_SHOW = 300;
	public static final int IDO_WORD_KEY = 301;
	public static final int IDO_WORD_TIME = 302;
	public static final int IDO_WORD_HIDE = 303;
    
    public static final int IDO_HINT_NEVER = 400;
    public static final int IDO_HINT_GROUP = 401;
    public static final int IDO_HINT_ALWAYS = 402;
    
    /**
     * View ids of the preset buttons, which buttonListener switches on.
     */
    private final static int IDB_BEGINNER = 1;
	private final static int IDB_INTERMEDIATE = 2;    
    private final static int IDB_ADVANCED = 3;
    
    private ScaleGestureDetector scaleDetector;
   
    private Stretcher stretcher = new Stretcher() {
    	  
		public void reDraw(boolean init) {
        	refreshOptions();        	
        }
		
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
       
       super.onCreate(savedInstanceState);   
       // The result is ignored here, and the screen is built regardless.
       Initialise.init(this);

       ActionBarListener.open(this,R.layout.action_main,"#readoptions");
       ActionBarListener.setTitle(this, R.string.readoptions_title);    
      
       scaleDetector = new ScaleGestureDetector(this, stretcher);

       refreshOptions();        
    }
    
    /**
     * Nothing extra is saved, because every value shown is read back from Pref when the screen is
     * rebuilt.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MainMenu.menuCreate(menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        MainMenu.menuSelect(this, item.getItemId(),"#readoptions");
		return true;
	}    

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        ItemMenu.menuSelect(this, item.getItemId());
        return true;
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the learn or write screen, both started with request code 100, rebuilds
		// the options. This way a read group changed on the learn screen shows in the spinner
		// here.
		refreshOptions();
	}	

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK with an empty intent.
        setResult(RESULT_OK,new Intent());
    	finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {    	
    	// The views get the event first, but only the scale detector's result is returned.
    	super.dispatchTouchEvent(event);
    	return scaleDetector.onTouchEvent(event);    	
    }
	
    /**
     * Adds one table row: a preset button with view id id and text id_text, followed by its notes
     * text.
     */
    private void makeButton(TableLayout tl, int id_text, int id_notes, int id) {
        Maker m = new Maker(this);
        
    	TableRow tr = new TableRow(this);
		Button b = new Button(this);
        b.setBackgroundResource(R.drawable.ifx_button2);   
        b.setText(id_text);
		b.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getMediumSize());
        b.setId(id);
        b.setOnClickListener(buttonListener);                    
		tr.addView(b);
		  
		tr.addView(m.makeTextView(id_notes, Font.getMediumSize(), Colour.getText()));
        tl.addView(tr);    	
    }
    
    private View.OnClickListener buttonListener = new View.OnClickListener() {

		public void onClick(View v) {
          
          // All three presets turn automatic sound on. They differ in keyboard (both for beginner,
          // Arabic otherwise), word display (show, key, hide) and hints (group for beginner, never
          // otherwise). Any other id writes nothing and only redraws.
          switch (v.getId()) {
          	case IDB_BEGINNER :
            	Pref.setReadKeyboard(IDO_KEYBOARD_BOTH);
            	Pref.setReadSound(IDO_SOUND_AUTO);
            	Pref.setReadWord(IDO_WORD_SHOW);
                Pref.setReadHint(IDO_HINT_GROUP);
                break;
          	case IDB_INTERMEDIATE :
            	Pref.setReadKeyboard(IDO_KEYBOARD_ARABIC);
            	Pref.setReadSound(IDO_SOUND_AUTO);
            	Pref.setReadWord(IDO_WORD_KEY);
                Pref.setReadHint(IDO_HINT_NEVER);
                break;
          	case IDB_ADVANCED :
            	Pref.setReadKeyboard(IDO_KEYBOARD_ARABIC);
            	Pref.setReadSound(IDO_SOUND_AUTO);
            	Pref.setReadWord(IDO_WORD_HIDE);
                Pref.setReadHint(IDO_HINT_NEVER);
                break;           
          }
         
         // The rebuild makes the radio buttons show the values just stored.
         refreshOptions();  
		}
	 	 
   };
   
	RadioGroup.OnCheckedChangeListener keyboardListener = new RadioGroup.OnCheckedChangeListener() {   

		public void onCheckedChanged(final RadioGroup rg, final int checkedId) {
			// checkedId is the IDO id of the chosen button, stored unchanged.
			Pref.setReadKeyboard(checkedId);
		}
	    
	};    

	RadioGroup.OnCheckedChangeListener soundListener = new RadioGroup.OnCheckedChangeListener() {   

		public void onCheckedChanged(final RadioGroup rg, final int checkedId) {
			Pref.setReadSound(checkedId);
		}
	    
	};    

	RadioGroup.OnCheckedChangeListener wordListener = new RadioGroup.OnCheckedChangeListener() {   

		public void onCheckedChanged(final RadioGroup rg, final int checkedId) {
			Pref.setReadWord(checkedId);
		}
	    
	};  	

    RadioGroup.OnCheckedChangeListener hintListener = new RadioGroup.OnCheckedChangeListener() {   

		public void onCheckedChanged(final RadioGroup rg, final int checkedId) {
	    	Pref.setReadHint(checkedId);
		}
	    
	};    

    AdapterView.OnItemSelectedListener groupListener = new AdapterView.OnItemSelectedListener() {
	   
		// Writes only on a change, so the spinner's initial selection after each rebuild does not
		// store the same group again.
		public void onItemSelected(AdapterView<?> arg0, View v,
				final int position, long id) {
			// As on the learn screen, spinner position 0 is group 1.
			if (Pref.getReadGroup() != position+1)
				Pref.setReadGroup(position+1);
		}
		
		public void onNothingSelected(AdapterView<?> arg0) {}
	 
	};  
	
    View.OnClickListener backListener = new View.OnClickListener() {
		   
        public void onClick(View v) {	
            finish();
         }

    };
    
    View.OnClickListener learnListener = new View.OnClickListener() {
		   
        public void onClick(View v) {
            Intent intent = new Intent(ReadOptionsActivity.this, ReadLearnActivity.class);
            ReadOptionsActivity.this.startActivityForResult(intent,100);
        }

    };
    
    View.OnClickListener writeListener = new View.OnClickListener() {
		   
        public void onClick(View v) {
            Intent intent = new Intent(ReadOptionsActivity.this, ReadWriteActivity.class);
            ReadOptionsActivity.this.startActivityForResult(intent,100);
        }

    };
    
	/**
	 * Each call builds a new view tree from the current Pref values. It has a top bar with read
	 * and write icons, then a line, then a scrolling area with the preset table above the option
	 * table. Each option row is a label followed by a RadioGroup.
	 */
	private void refreshOptions() {
	   	
        Maker m = new Maker(this);

        LinearLayout l = m.makeVerticalLayout(this);

        Layout lt = new Layout(this);
        lt.setBackgroundColor(Colour.getControlBackground());
        lt.setLeftMargin(Font.getMediumSize()/2);
        lt.setRightMargin(Font.getMediumSize()/2);
		lt.addIV(m.makeImageView(Image.READ,Font.getImageSize(Font.LARGE),learnListener),Layout.LEFT);
		lt.addIV(m.makeImageView(Image.WRITE,Font.getImageSize(Font.LARGE),writeListener),Layout.LEFT);
		lt.generate(l, getResources().getDisplayMetrics().widthPixels);
        
        l.addView(m.makeHorizLine(2, Colour.getLine()));
        LinearLayout lh = m.makeHorizontalScroll(l);
        // l now points at the inner vertical scroll content, so everything added below goes into
        // the scrolling area.
        l = m.makeVerticalScroll(lh, getResources().getDisplayMetrics().widthPixels);
        l.setBackgroundColor(Colour.getControlBackground());  
	    TableLayout tl = new TableLayout(this);
	    l.addView(tl);
	    
	    makeButton(tl,R.string.beginner,R.string.beginner_notes,IDB_BEGINNER);
	    makeButton(tl,R.string.intermediate,R.string.intermediate_notes,IDB_INTERMEDIATE);
	    makeButton(tl,R.string.advanced,R.string.advanced_notes,IDB_ADVANCED);
	    
        l.addView(m.makeHorizLine(2, Colour.getLine()));
        
        TableLayout to = new TableLayout(this);
        l.addView(to);
        
	    TableRow tk = new TableRow(this);
	    to.addView(tk);
		tk.addView(m.makeTextView(R.string.keyboard, Font.getMediumSize(), Colour.getLabel()));
	    RadioGroup rk = m.makeRadioGroup(keyboardListener);	
	    rk.addView(m.makeRadioButton(R.string.show_trans_kb,IDO_KEYBOARD_TRANSLITERATED));
	    rk.addView(m.makeRadioButton(R.string.show_arabic_kb,IDO_KEYBOARD_ARABIC));
	    rk.addView(m.makeRadioButton(R.string.show_both_kb,IDO_KEYBOARD_BOTH));	  
        // The stored keyboard value must be one of the three ids just added, because findViewById
        // returns null for any other. The sound, word and hint rows below follow the same rule.
        RadioButton rbk = (RadioButton) rk.findViewById(Pref.getReadKeyboard());
        rbk.setChecked(true);        
	    tk.addView(rk);
	    
	    TableRow tp = new TableRow(this);
	    to.addView(tp);
		tp.addView(m.makeTextView(R.string.sound, Font.getMediumSize(), Colour.getLabel()));
	    RadioGroup rp = m.makeRadioGroup(soundListener);	
	    rp.addView(m.makeRadioButton(R.string.play_auto, IDO_SOUND_AUTO));
	    rp.addView(m.makeRadioButton(R.string.play_manual, IDO_SOUND_MANUAL));
	    RadioButton rbp = (RadioButton) rp.findViewById(Pref.getReadSound());
        rbp.setChecked(true);
	    tp.addView(rp);
	    
	    TableRow tw = new TableRow(this);
	    to.addView(tw);
		tw.addView(m.makeTextView(R.string.word, Font.getMediumSize(), Colour.getLabel()));
	    RadioGroup rw = m.makeRadioGroup(wordListener);	
	    rw.addView(m.makeRadioButton(R.string.show_word_indef, IDO_WORD_SHOW));
	    rw.addView(m.makeRadioButton(R.string.show_word_key, IDO_WORD_KEY));
	    rw.addView(m.makeRadioButton(R.string.show_word_time, IDO_WORD_TIME));
	    rw.addView(m.makeRadioButton(R.string.show_word_manual, IDO_WORD_HIDE));	  
	    
	    RadioButton rbw = (RadioButton) rw.findViewById(Pref.getReadWord());
        rbw.setChecked(true);
	    tw.addView(rw);	    
	    
	    TableRow th = new TableRow(this);
	    to.addView(th);
		th.addView(m.makeTextView(R.string.hints, Font.getMediumSize(), Colour.getLabel()));
	    RadioGroup rh = m.makeRadioGroup(hintListener);	
	    rh.addView(m.makeRadioButton(R.string.hint_never, IDO_HINT_NEVER));
	    rh.addView(m.makeRadioButton(R.string.hint_above, IDO_HINT_GROUP));
        // Entries run from "1" to NO_OF_KEYGROUPS, with the read group minus 1 preselected.
        SpinnerAdapter ga = new SpinnerAdapter(this);
        for (int i = 0; i < Keyboard.NO_OF_KEYGROUPS; i++)
        	ga.addString(String.format("%d", i+1));
        ga.setFormat(1);
        ga.setLabel(R.string.hint_group);
        // The group spinner sits inside the hint RadioGroup, between "above group" and "always".
        // Its selection comes from the read group, which its listener writes.
        rh.addView(ga.makeSpinner(Pref.getReadGroup()-1, groupListener));
        
	    rh.addView(m.makeRadioButton(R.string.hint_always, IDO_HINT_ALWAYS));	  
           	    
	    // The stored hint value must be one of the three radio ids added to this group; the
	    // spinner between them gets no IDO id here.
	    RadioButton rbh = (RadioButton) rh.findViewById(Pref.getReadHint());
        rbh.setChecked(true);	    
	    th.addView(rh);
	    
	}
	
}
