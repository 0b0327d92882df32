package com.miterix.ead21;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Builds an on-screen alphabet keyboard as a table of TextViews whose ids are 1-based key
 * positions.
 */
public class Keyboard {
	Context context;
    /**
     * Letters whose group equals this are red; lower groups are pale red as already covered.
     */
    private int KeyGroup;			// Valid keys for current puzzle
    private int CurrentKey;			// Current target
    private int HintKey;
    private boolean hasBackspace;
    public static final int NO_OF_KEYGROUPS = 10;	// Number of key groups
    private int screen_width, screen_height;
    private int button_width;
    private int button_height;
    private int button_ncols;
    private int hPadding;
    
    public Keyboard(Context context) {
    	this.context = context;
	    KeyGroup = -1;
	    CurrentKey = -1;
	    HintKey = -1;
	    hasBackspace = false;
    }
    
    // Set button size based on screen width and height
    private void setButtonSize() {
        screen_height = context.getResources().getDisplayMetrics().heightPixels;
        screen_width = context.getResources().getDisplayMetrics().widthPixels;
        
        // 5 buttons in portrait mode, 10 in landscape mode
        if (screen_height > screen_width) {
	        button_ncols = 5;
	        // Portrait uses a ninth-eleventh split: eleven rows' worth of height per button,
	        // landscape nine.
	        button_height = screen_height/11;
        } else {
	        button_ncols = 10;
	        button_height = screen_height/9;
        }
        
        // Set horizontal padding
        hPadding = screen_width / ((button_ncols + 1) * 2);
        if (hPadding < 0) hPadding = 5;
        
        // Three pixels are taken off each button to leave room between them.
        button_width  = (screen_width - hPadding*2)/button_ncols - 3;    	
    }
    
    // Accessors mainly
    public void setCurrentKey(int code) { CurrentKey = code; }
    public void setBackspace(boolean flag) { hasBackspace = flag; }
    public void setHintKey(int hint) { HintKey = hint; }
    public void setKeyGroup(int group) { KeyGroup = group; }
    
    // Make keyboard views
    public void makeKeyboard(LinearLayout just_below, View.OnClickListener listener) {
    	int r, c, keyPos;
    	
        // Set background color
    	just_below.setBackgroundColor(Colour.getBackground());

    	// Determine button size
		setButtonSize();
		
		// Make main table for keyboard
		TableLayout table = new TableLayout(context);
		table.setPadding(hPadding, 5, 5, 5);
		just_below.addView(table);
		
		// Number of buttons
		int nButtons = DictLetter.count();
		// Two extra keys follow the letters: a blank spare then backspace.
		if (hasBackspace) nButtons += 2;	// Include spare and backspace

		// Ceiling division; 30 keys at 10 columns gives 3 rows, 31 gives 4.
		int nRows = ((nButtons-1) / button_ncols) + 1;
		
		for (r = 0; r < nRows; r++) {
			// Add a row to the table
			TableRow row = new TableRow(context);
			row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, button_height, 1));
			row.setWeightSum(button_ncols);
			table.addView(row);
			
			// Number of buttons in this row
			int rowNcols = button_ncols;
			// The last row holds only the remainder, e.g. 31 keys at 10 columns leaves 1.
			if ((button_ncols * r) + button_ncols >= nButtons) // Last row
				rowNcols = nButtons - (button_ncols * r);
			
			for (c = 0; c < rowNcols; c++) {
				TextView tv = new TextView(context);
				tv.setWidth(button_width);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(5, 5, 5, 5);
				
				// Find out which button
				keyPos = (button_ncols * r) + c + 1;
				// Position count+1 is the spare, count+2 the backspace; these exist only when
				// hasBackspace added them.
				if (keyPos > DictLetter.count() + 1) {
					// Backspace button
					tv.setBackgroundResource(R.drawable.ifx_backspace);
				} else if (keyPos > DictLetter.count()) {
					tv.setBackgroundResource(R.drawable.ifx_button); // spare button
				} else {
					// Ordinary alphabet button
					DictLetter dict_letter = DictLetter.findByKeyPos(keyPos);
					tv.setBackgroundResource(R.drawable.ifx_button);
					
					// Set colour
					if (keyPos == CurrentKey)
						tv.setTextColor(Color.rgb(0, 191, 0)); 	// Highlight key to press
					else if (keyPos == HintKey)
						tv.setTextColor(Color.rgb(127, 255, 127)); 	// Hint key
					else if (dict_letter.getKeyGroup() == KeyGroup)
						tv.setTextColor(Color.RED);		// Relevant key(s)
					else if (dict_letter.getKeyGroup() < KeyGroup)
						tv.setTextColor(Color.rgb(255, 127, 127));	// Covered by a previous hint
					else
						tv.setTextColor(Color.BLACK); // Irrelevant key in middle of puzzle
					
					// Arabic to display (for Arabic text display)
					String arabic = dict_letter.getArabic();
					
					// Any other preference value leaves the letter key without text.
					switch (Pref.getReadKeyboard()) {
					    case ReadOptionsActivity.IDO_KEYBOARD_BOTH: 
						    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getSmallSize());
						    tv.setText(arabic + " " + dict_letter.getTrans());
						    break;

					    case ReadOptionsActivity.IDO_KEYBOARD_TRANSLITERATED: 
						    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getMediumSize());
						    tv.setText(dict_letter.getTrans());
						    break;

					    case ReadOptionsActivity.IDO_KEYBOARD_ARABIC:
						    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getARMediumSize());
						    tv.setText(arabic);
						    tv.setTypeface(Font.getArabic());
						    break;
					}
				}

				// The view id is the key position, which the click listener uses to tell keys
				// apart.
				tv.setId(keyPos);
				tv.setOnClickListener(listener);
				row.addView(tv);
			}
		}
    }
    
 // Feedback after use, by flashing View for a short period
    public static void feedback(final View v) {
    	v.setVisibility(View.INVISIBLE);  
    	// The view is hidden and shown again 200 ms later to flash it.
    	new Handler().postDelayed(new Runnable() {
    	    @Override
    		 public void run() {
    	    	v.setVisibility(View.VISIBLE);
    	      }
    	    }, 200L);
    }
}
