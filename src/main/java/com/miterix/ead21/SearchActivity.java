/*
 * Builds a dictionary search screen where the user picks an index language and an input mode, then
 * types a word into an EditText (hardware keyboard mode) or builds it from an on-screen grid of
 * letter buttons. makeSearch rebuilds the whole view tree each time the language or input mode
 * changes, and setSearchText copies SearchWord into whichever input view exists. startQuery runs a
 * SimilarAsync in the background. In KM_REAL mode its result is listed inline in Results; in the
 * other modes it is passed to SearchResultsActivity. The static fields dialog, searching and
 * current carry a pending search across instance recreation, so only one search runs at a time.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

/**
 * For Arabic indexes SearchWord holds the internal form, made of key_to_offset_inter codes or the
 * output of Arabic.KeyboardToInter. For other indexes it holds the letters as typed. Conversion
 * for display happens only in setSearchText and setWordIds.
 */
public class SearchActivity extends Activity
{
	// ids of the control buttons; letter keys use their key index as id
	private static final int KEY_GO = 10000;
	/**
	 * The control ids sit far above the largest key index (28), so the onClick switch can tell
	 * control buttons from letter keys.
	 */
	private static final int KEY_BACK = 10001;
	private static final int KEY_CLEAR = 10002;
	
	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate.
	 */
	private static final String STATE_WORD_IDS = "WordIds";
	private static final String STATE_SEARCH_WORD = "searchWord";
	
	/**
	 * KeyMode stores the keyboard spinner position directly, so these values follow spinner order.
	 * keyboard_images_ar has three entries and keyboard_images_en two, so KM_ARABIC only lines up
	 * with an image for Arabic indexes.
	 */
	private static final int KM_REAL = 0;
	private static final int KM_EUROPEAN = 1;
	private static final int KM_ARABIC = 2;
	
	// arabic keys: displayed letter, transliteration and internal code
	private static final String[] key_to_unicode = { "\ufe8d", "\ufe8f", "\ufe95", "\ufe99", "\ufe9d", "\ufea1",
			"\ufea5", "\ufea9", "\ufeab", "\ufead", "\ufeaf", "\ufeb1", "\ufeb5", "\ufeb9", "\ufebd", "\ufec1",
			"\ufec5", "\ufec9", "\ufecd", "\ufed1", "\ufed5", "\ufed9", "\ufedd", "\ufee1", "\ufee5", "\ufee9",
			"\ufeed", "\ufef1", " " };
	/**
	 * The three Arabic tables are parallel and each has 29 entries: index i is the same key in all
	 * three. makeArabicKeyboard bounds its loop by key_to_unicode.length and indexes the other two
	 * tables with the same ix, so their lengths must stay equal.
	 */
	private static final String[] key_to_trans = { "aa", "b", "t", "th", "g", "H", "K", "d", "dh", "r", "z", "s", "sh",
			"S", "D", "T", "Z", "A", "G", "f", "Q", "k", "l", "m", "n", "h", "w", "y", " " };
	/**
	 * Entry i is appended to SearchWord when key i is pressed; the last entry belongs to the space
	 * key.
	 */
	private static final char[] key_to_offset_inter = { '2', '=', '>', '?', '@', 'A', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'S', 'U', 'V', 'W', 'X', 'Z', '\\', '_', 's' };
	
	/**
	 * 27 keys; the last one, a space, is drawn four columns wide.
	 */
	private final String[] euro_keys = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p",
			"q", "r", "s", "t", "u", "v", "w", "x", "y", "z", " " };
	
	/**
	 * Position in this list is both SearchIndex and the language spinner position.
	 */
	private List<Language> indexes;
	
	private int SearchIndex;
	private int KeyMode;
	private String SearchWord;
	/**
	 * Stays null until a search completes; refreshResults returns early while it is null.
	 */
	private int[] WordIds = null;
	/**
	 * Picks the default KeyMode: KM_REAL with a hardware keyboard, KM_EUROPEAN without one.
	 */
	private boolean HasKeyboard;

	private Button BackButton;
	private Button ClearButton;
	/**
	 * These three stay null in KM_REAL mode, which is why enableButtons checks each one.
	 */
	private View GoButton;
	/**
	 * After makeSearch exactly one of SearchTextview and SearchEdittext is non-null, depending on
	 * KeyMode.
	 */
	private TextView SearchTextview;
	private EditText SearchEdittext;
	
	private ScaleGestureDetector scaleDetector;
	
	/**
	 * Recomputed by setButtonSize on every makeSearch, so a rotation or mode change picks up the
	 * new screen size.
	 */
	private int screen_height;
	private int screen_width;
	private int topPadding;
	private int hPadding;
	private int button_ncols;
	private int button_height;
	private int button_width;
	private int text_size;
	
	/**
	 * Static so that a task started by an earlier instance can dismiss the dialog a newer instance
	 * is showing.
	 */
	private static ProgressDialog dialog;
	/**
	 * True from startQuery until onPostExecute. It blocks a second query and makes a recreated
	 * instance show the progress dialog again.
	 */
	private static boolean searching = false;
	/**
	 * The instance shown, so a SimilarAsync started by an earlier instance, as before a rotation,
	 * hands its result to it; null once that instance is destroyed.
	 */
	private static SearchActivity current;
	
  	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // When Initialise.init returns false nothing else is set up, current included.
        if (!Initialise.init(this))
        	return;
        current = this;

        // Restoring WordIds lets refreshResults list the earlier results again without a new
        // query.
        if (savedInstanceState != null)
        {
        	SearchWord = savedInstanceState.getString(STATE_SEARCH_WORD);
        	WordIds = savedInstanceState.getIntArray(STATE_WORD_IDS);
        } else
        {
        	SearchWord = "";
        	WordIds = null;
        }
        
        ActionBarListener.open(this, R.layout.action_main, "#search");
        ActionBarListener.setTitle(this,  R.string.search_title);
        ActionBarListener.hideOption(this, R.id.search);
        
        indexes = Language.getIndexes();
        SearchIndex = Pref.getSearchIndex();
        HasKeyboard = getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
        // The saved mode is kept separately for Arabic and non-Arabic indexes; the default is the
        // one picked from HasKeyboard.
        KeyMode = Pref.getSearchKeyboard(HasKeyboard ? KM_REAL : KM_EUROPEAN, indexes.get(SearchIndex).isArabic());
        
        // dispatchTouchEvent feeds this detector, and a pinch calls stretcher, which redraws the
        // results.
        scaleDetector = new ScaleGestureDetector(this, stretcher);
        
		makeSearch();
		
		// A search started before recreation is still running, so its dialog is shown again;
		// onPostExecute dismisses it through the static field.
		if (searching)
			showProgress();
		else
			refreshResults(true);
    }
  	
  	@Override
  	public void onDestroy()
  	{
  		// The dialog belongs to this instance's window, so it goes with it; the next instance
  		// shows its own while searching is true.
  		if (dialog != null)
  		{
  			dialog.dismiss();
  			dialog = null;
  		}
  		// Cleared so that a task finishing after destruction fills no views that are gone.
  		Results = null;
  		// A newer instance may already have replaced current, and that one must keep receiving
  		// results.
  		if (current == this)
  			current = null;
  		super.onDestroy();
  	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putString(STATE_SEARCH_WORD, SearchWord);
		outState.putIntArray(STATE_WORD_IDS, WordIds);

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MainMenu.menuCreate(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		MainMenu.menuSelect(this, item.getItemId(), "#search");
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		ItemMenu.menuSelect(this, item.getItemId());
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is SearchResultsActivity, started by onPostExecute; cancelling there
		// clears the word. Any other return only redraws, and refreshResults does that only in
		// KM_REAL mode.
		if (requestCode == 0 && resultCode == RESULT_CANCELED)
		{
			SearchWord = "";
			setSearchText();
			enableButtons();
		} else
			refreshResults(true);
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) 
    {
    	// super runs first so child views still get the touch. The scale detector also sees every
    	// event, and the result is true if either consumed it.
    	boolean retval = super.dispatchTouchEvent(event);
    
    	if (scaleDetector != null)
    		retval |= scaleDetector.onTouchEvent(event);
    
    	return retval;
    }
    
	/**
	 * Trims only the space character, not tabs or other whitespace: "  ab c " gives "ab c".
	 */
	private String stripBlanks(String in)
	{
		int first;
		int last;

		for (first = 0; first < in.length(); first++)
		{
			if (in.charAt(first) != ' ')
				break;
		}
		// last is an exclusive end and stops at first, so an input of only spaces gives "".
		for (last = in.length(); last > first; last--)
		{
			if (in.charAt(last - 1) != ' ')
				break;
		}

		return in.substring(first, last);
	}
	
	/**
	 * Builds every view from scratch and reassigns every view field. onCreate calls it, and so
	 * does each language or key mode change.
	 */
	private void makeSearch()
	{
	    Maker maker = new Maker(this);
	    
	    // setButtonSize reads KeyMode, so KeyMode must be set before this runs.
	    setButtonSize();

	    LinearLayout outerLayout = maker.makeVerticalLayout(this);
	    Layout controlLayout = new Layout(this);
	    
	    // set up language control

	    outerLayout.setBackgroundColor(Colour.getBackground());

	    controlLayout.setBackgroundColor(Colour.getControlBackground());
	    controlLayout.setLeftMargin(Font.getMediumSize() / 2);
	    controlLayout.setRightMargin(Font.getMediumSize() / 2);
		
	    SpinnerAdapter languageAdapter = new SpinnerAdapter(this);
	    
	    // Reads the first two index entries, so indexes must hold at least two. The flag images
	    // are used only for this EN then EG order, matching language_images_en_eg.
	    boolean isConfigEgyptian = indexes.get(0).getCode().equals("EN")
	    							&& indexes.get(1).getCode().equals("EG");
	    if (isConfigEgyptian)
		    languageAdapter.addImages(language_images_en_eg);
	    
	    // Entries are added in index order, so the spinner position that languageListener receives
	    // is a position in indexes.
	    for (int count = 0; count < indexes.size(); count++)
	    {
	    	languageAdapter.addStringShort(indexes.get(count).getCode());
	    	languageAdapter.addString(indexes.get(count).getName(maker.isArabic()));
	    }

	    controlLayout.addView(languageAdapter.makeSpinner(SearchIndex, languageListener), Layout.LEFT);

	    
	    // set up keyboard type control
	    
	    SpinnerAdapter keyboardAdapter = new SpinnerAdapter(this);
	    // Arabic indexes get the Arabic keyboard list and three images; others get two.
	    keyboardAdapter.addResource(indexes.get(SearchIndex).isArabic() ? R.array.ar_keyboard_array : R.array.en_keyboard_array);

	    keyboardAdapter.addImages(indexes.get(SearchIndex).isArabic() ? keyboard_images_ar : keyboard_images_en);
	    controlLayout.addView(keyboardAdapter.makeSpinner(KeyMode, keyboardListener),
	    		Layout.LEFT);

	    // make search word edittext when using the real keyboard
	    
	    if (KeyMode == KM_REAL)
	    {
	    	// Hardware keyboard path: an EditText in the control bar and a scrolling Results list
	    	// below it; the on-screen control buttons are nulled.
	    	SearchTextview = null;
	    	
	    	SearchEdittext = new EditText(this);
	    	SearchEdittext.setOnKeyListener(searchListener);
	    	SearchEdittext.setOnEditorActionListener(editorListener);
	    	SearchEdittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	    	SearchEdittext.setSingleLine(true);
	    
	    	if (indexes.get(SearchIndex).isArabic())
	    	{
	    		SearchEdittext.setTypeface(Font.getArabic());
	    		SearchEdittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getARMediumSize());
	    	} else
	    		SearchEdittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getMediumSize());
	   	
	    	SearchEdittext.setTextColor(Color.BLACK);
	    	SearchEdittext.setCursorVisible(true);
	    	SearchEdittext.setMinWidth(screen_width / 3);
	    	SearchEdittext.setBackgroundResource(R.drawable.rounded_corners_border);
	    
	    	controlLayout.addView(SearchEdittext, Layout.LEFT);

	    	// Called before generate so a restored word appears in the new EditText.
	    	setSearchText();
	    	controlLayout.generate(outerLayout, screen_width);

	    	GoButton = null;
	    	BackButton = null;
	    	ClearButton = null;

	    	outerLayout.addView(maker.makeHorizLine(2, Colour.getLine()));
	    	Results = maker.makeVerticalScroll(outerLayout, screen_width);
	    	Results.setBackgroundColor(Colour.getBackground());
	    
	    	SearchEdittext.requestFocus();
	    } else
	    {
	    	// On-screen keyboard path: controls, word display and keys all go inside one scroll.
	    	// Results is not reassigned here, and refreshResults skips it outside KM_REAL.
	    	LinearLayout mainLayout = maker.makeVerticalScroll(outerLayout, screen_width);
	        mainLayout.setBackgroundColor(Colour.getBackground());
	        controlLayout.generate(mainLayout, screen_width);
	        
	    	// construct keyboard
	    	
	        TableLayout tl = new TableLayout(this);
	        mainLayout.addView(tl);
	        
	    	TableRow topMargin = new TableRow(this);
	    	// The top row holds the display across button_ncols - 3 columns plus three one-column
	    	// buttons, filling the row: with 5 columns the display takes 2.
	    	topMargin.setWeightSum(button_ncols);
	    	tl.addView(topMargin);
	
	    	// construct search word display layout

	    	LinearLayout searchDisplay = new LinearLayout(this);
	    	searchDisplay.setPadding(5,  5, 5, 5);
	    	setColSpan(searchDisplay, button_ncols - 3);
	    	
	    	SearchEdittext = null;
	    	SearchTextview = new TextView(this);
	    	if (KeyMode == KM_ARABIC)
	    		SearchTextview.setTypeface(Font.getArabic());
	    	SearchTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
	    	SearchTextview.setBackgroundResource(R.drawable.rounded_corners_border);
	    	SearchTextview.setWidth(button_width * (button_ncols - 3));
	    	SearchTextview.setGravity(Gravity.CENTER);
	    	SearchTextview.setTextColor(Color.BLACK);
	    	SearchTextview.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
	    																TableLayout.LayoutParams.FILL_PARENT				));
	    	searchDisplay.addView(SearchTextview);
	    	
	    	setSearchText();

	    	// construct search button
	    	
	        GoButton = makeButton(KEY_GO, R.drawable.ifx_search);
	        setColSpan(GoButton, 1);
	        
	    	// construct back button
	    	
	        BackButton = makeButton(KEY_BACK, R.drawable.ifx_backspace);
	        setColSpan(BackButton, 1);
	        
	    	// construct clear button
	    	
	        ClearButton = makeButton(KEY_CLEAR, R.drawable.ifx_delete);
	        setColSpan(ClearButton, 1);
	        
	    	// The left-handed setting puts the three control buttons before the display.
	    	if (Pref.getLeftHanded())
	    	{
	    		topMargin.addView(GoButton);
	    		topMargin.addView(BackButton);
	    		topMargin.addView(ClearButton);
	    		topMargin.addView(searchDisplay);
	    	} else
	    	{
		        topMargin.addView(searchDisplay);
	    		topMargin.addView(GoButton);
	    		topMargin.addView(BackButton);
	    		topMargin.addView(ClearButton);
	    	}
	    	
	    	// construct keyboard
	    	
	        if (indexes.get(SearchIndex).isArabic())
	        	makeArabicKeyboard(tl);
	        else
	        	makeEuropeanKeyboard(tl);
	    }
	}

	private void makeArabicKeyboard(TableLayout tl)
	{
		// Rounds up: 29 keys in 5 columns give 28 / 5 + 1 = 6 rows, and in 10 columns give 3 rows.
		int nrows = (key_to_unicode.length - 1) / button_ncols + 1;
		
		for (int ir = 0; ir < nrows; ir++)
		{
	        TableRow tableRow = new TableRow(this);
	        tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
	        		button_height, 1.0f));
	        tableRow.setWeightSum(button_ncols);

	        tl.addView(tableRow);

	        int start = ir * button_ncols;
	        int ncols = button_ncols;
			// Shortens the last row: with 5 columns row 5 starts at 25 and holds 4 keys. A row
			// that ends exactly at the last key also takes this branch and gets the same count.
			if (start + button_ncols >= key_to_unicode.length)
				ncols = key_to_unicode.length - start;
			
			for (int ic = 0; ic < ncols; ic++)
			{
				int ix;
				Button keyButton = new Button(this);
				keyButton.setTextColor(Color.BLACK);

				// Only KM_ARABIC shows Arabic glyphs, and it reverses each row: with 5 columns row
				// 0 shows key 4 leftmost and key 0 rightmost. KM_EUROPEAN shows transliterations
				// in order.
				if (KeyMode > KM_EUROPEAN)
				{
					// arabic letters run right to left
					ix = start + ncols - ic - 1;
					keyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size * 3 / 4);
					keyButton.setText(key_to_unicode[ix]);
					keyButton.setTypeface(Font.getArabic());
				} else
				{
					ix = start + ic;
					keyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
					keyButton.setText(key_to_trans[ix]);
				}

				// The id is the key's table index whichever label is shown, and buttonListener
				// uses it to pick the code from key_to_offset_inter.
				keyButton.setId(ix);

				keyButton.setOnClickListener(buttonListener);
				// The last key, the space, gets the second background and spans two columns.
				boolean colour2 = ix == key_to_unicode.length - 1;
				keyButton.setBackgroundResource(colour2 ? R.drawable.ifx_button2 : R.drawable.ifx_button);
				int span = colour2 ? 2 : 1;
				setColSpan(keyButton, span);

				tableRow.addView(keyButton);
			}
		}
	}

	private void makeEuropeanKeyboard(TableLayout tl)
	{
		// 27 keys give 6 rows in portrait, the last holding "z" and the space, and 3 rows in
		// landscape, the last holding 7 keys.
		int nrows = (euro_keys.length - 1) / button_ncols + 1;
		
		for (int ir = 0; ir < nrows; ir++)
		{
	        TableRow tableRow = new TableRow(this);
	        tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
	        		button_height, 1.0f));
	        tableRow.setWeightSum(button_ncols);

	        tl.addView(tableRow);

	        int start = ir * button_ncols;
	        int ncols = button_ncols;
			if (start + button_ncols >= euro_keys.length)
				ncols = euro_keys.length - start;
			
			for (int ic = 0; ic < ncols; ic++)
			{
				int ix = start + ic;
				Button keyButton = new Button(this);

				// The space key gets its own background and a four-column span.
				boolean colour2 = ix == euro_keys.length - 1;
				keyButton.setBackgroundResource(colour2 ? R.drawable.ifx_button4 : R.drawable.ifx_button);
				int span = colour2 ? 4 : 1;
				setColSpan(keyButton, span);

				keyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
				keyButton.setTextColor(Color.BLACK);
				keyButton.setText(euro_keys[ix]);

				keyButton.setId(ix);

				keyButton.setOnClickListener(buttonListener);
				tableRow.addView(keyButton);
			}
		}
	}
	
	/**
	 * For Arabic indexes the transliteration mode shows Arabic.interToTrans. Both the Arabic-glyph
	 * and hardware modes show Arabic script, with diacritics following the Tashkyl preference.
	 */
	private void setSearchText()
	{
		String dispText;

		if (indexes.get(SearchIndex).isArabic())
		{
			if (KeyMode == KM_EUROPEAN)
				dispText = Arabic.interToTrans(SearchWord);
			else
				dispText = Arabic.interToArabic(SearchWord, Pref.getTashkyl());
		} else
		{
			dispText = SearchWord;
		}

		if (SearchTextview != null)
			SearchTextview.setText(dispText);

		if (SearchEdittext != null)
			SearchEdittext.setText(dispText);
	}

	/**
	 * A pinch redraws the results, and the detector decides whether to recalculate; refreshResults
	 * lists at most two words when it does not.
	 */
	private Stretcher stretcher = new Stretcher()
	{
		@Override
		public void reDraw(boolean recalculate)
		{
			refreshResults(recalculate);
		}
	};
	
	/**
	 * Every press ends by refreshing the display and the enabled state of the control buttons,
	 * KEY_GO included.
	 */
	private View.OnClickListener buttonListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
	    	Keyboard.feedback(v);
				
			switch (id)
			{
			case KEY_GO: 
				startQuery();
				break;
			case KEY_BACK: 
				// On Arabic indexes each key adds one code character, so dropping the last
				// character undoes exactly one key.
				if (SearchWord.length() > 0)
					SearchWord = SearchWord.substring(0, SearchWord.length() - 1);
				break;
			case KEY_CLEAR: 
				if (SearchWord.length() > 0)
					SearchWord = "";
				break;
			default:
				// Letter ids come from both keyboard builders, and the index type decides which
				// table the id is read from.
				if (indexes.get(SearchIndex).isArabic())
					SearchWord += key_to_offset_inter[id];
				else
					SearchWord += euro_keys[id];
				break;
			}
			
			setSearchText();
			enableButtons();
		}
	};

	private AdapterView.OnItemSelectedListener keyboardListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) 
		{
	    	// Only a real change rebuilds; a selection equal to KeyMode, such as the spinner
	    	// reporting its starting position, does nothing.
	    	if (KeyMode != pos)
	    	{
	    		KeyMode = pos;
	    		// Saved under the Arabic or non-Arabic key, so each index type remembers its own
	    		// mode.
	    		Pref.setSearchKeyboard(KeyMode, indexes.get(SearchIndex).isArabic());
	    		makeSearch();
	    	}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{			
		}
	};

	private AdapterView.OnItemSelectedListener languageListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) 
		{
	    	// SearchWord is cleared because Arabic and other indexes store it in different forms.
	    	// KeyMode is reloaded for the new index type, and WordIds is kept.
	    	if (pos != SearchIndex)
	    	{
	    		SearchIndex = pos;
	    		Pref.setSearchIndex(SearchIndex);
	    		SearchWord = "";
	    		KeyMode = Pref.getSearchKeyboard(HasKeyboard ? KM_REAL : KM_EUROPEAN, indexes.get(SearchIndex).isArabic());
	    		makeSearch();
	    	}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{			
		}
	};

	private View.OnKeyListener searchListener = new View.OnKeyListener()
	{		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			EditText tb = (EditText) v;

			// Runs for every key event in the EditText and re-reads its whole text, so SearchWord
			// always follows the field rather than the single key.
			SearchWord = tb.getText().toString();
			SearchWord = stripBlanks(SearchWord);
			
			if (indexes.get(SearchIndex).isArabic())
				SearchWord = Arabic.KeyboardToInter(SearchWord);

			if (GoButton != null)
				GoButton.setEnabled(SearchWord.length() > 0);
			
			// Enter on key down starts the query; with an empty word it is still consumed, so
			// nothing is searched.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			{
				if (SearchWord.length() == 0)
					return true;
				
				tb.clearFocus();
				startQuery();
				return true;
			}
			return false;
		}
	};    
	
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// The IME search action reads the word the same way as searchListener, starts the
			// query, then hides the soft keyboard.
			if (actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				EditText tb = (EditText) v;
				
				SearchWord = tb.getText().toString();
				SearchWord = stripBlanks(SearchWord);
				
				if (indexes.get(SearchIndex).isArabic())
					SearchWord = Arabic.KeyboardToInter(SearchWord);
				
				if (SearchWord.length() == 0)
					return true;
				startQuery();
				tb.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tb.getWindowToken(), 0);
				return true;
			}
			return false;
		}
	};    
	
	private Button makeButton(int id, int backgroundId)
	{
		Button tv = new Button(this);
	    tv.setOnClickListener(buttonListener);
		tv.setBackgroundResource(backgroundId);
		tv.setId(id);
		// The null check covers a call made before SearchWord is set; an empty word leaves the
		// button disabled.
		tv.setEnabled(SearchWord != null && SearchWord.length() > 0);
		
		return tv;
	}
	
	private void setColSpan(View v, int nspan)	
	{
        // Every cell gets weight 1 and button_width; span sets how many table columns it covers.
        TableRow.LayoutParams tlpar = new TableRow.LayoutParams(button_width, button_height, 1.0f);
        tlpar.span = nspan;
        v.setLayoutParams(tlpar);
	}
	
	private void setButtonSize()
	{
		// Example, 1080x1920 portrait: xtra 660, topPadding 220 capped to 50, 5 columns, height
		// 1260/8 = 157. Then hPadding 147, width 786/5 - 3 = 154, so both become 154 and text_size
		// is 77, or 92 in KM_ARABIC.
		screen_height = getResources().getDisplayMetrics().heightPixels;
		screen_width = getResources().getDisplayMetrics().widthPixels;
		
		// Below 600 pixels of height xtra is negative, so topPadding is 0 and subtracting xtra
		// adds to the height used for buttons.
		int xtra = (screen_height - 600) / 2;
		if (xtra < 0)
			topPadding = 0;
		else
		{
			topPadding = xtra / 3;
			if (topPadding > 50) topPadding = 50;
		}
		
		if (screen_height > screen_width)
		{
			button_ncols = 5;
			button_height = (screen_height - xtra) / 8;
		} else
		{
			button_ncols = 10;
			button_height = (screen_height - xtra) / 7;
		}
		
		hPadding = (screen_width - button_height * button_ncols) / 2;
		// When the square buttons are wider than the screen allows, a fixed padding of 5 is used
		// instead.
		if (hPadding < 0)
			hPadding = 5;
		
		button_width = (screen_width - 2 * hPadding) / button_ncols - 3;
		
		// Keeps keys square by taking the smaller of the two sides.
		if (button_height > button_width)
			button_height = button_width;
		else
			button_width = button_height;
		
		text_size = button_height;
		
		if (KeyMode == KM_ARABIC) 
			text_size = text_size * 3 / 5;
		else
			text_size = text_size / 2;
	}
	
	private void enableButtons()
	{
		// All three controls follow one rule: enabled only while SearchWord is non-empty.
		if (GoButton != null)
			GoButton.setEnabled(SearchWord.length() > 0);
		if (BackButton != null)
			BackButton.setEnabled(SearchWord.length() > 0);
		if (ClearButton != null)
			ClearButton.setEnabled(SearchWord.length() > 0);
	}
	
	/**
	 * This instance's own list, so that an older instance destroyed later leaves it alone; a
	 * pending SimilarAsync reaches the list of the instance shown through current.
	 */
	private LinearLayout Results;	

	private void refreshResults(boolean full)
	{
		// Does nothing until a search has produced ids.
		if (WordIds == null)
			return;
		
		if (Results != null && KeyMode == KM_REAL)
		{
			Results.removeAllViews();
	
			// The title and ids are handed to WordActivity before the list is drawn.
			setWordIds();
		    
			// list found words
			
	    	int width = getResources().getDisplayMetrics().widthPixels;
	    	
	    	DictDb dictdb = new DictDb();
			// With 20 ids, full lists all 20, while a pinch redraw without recalculation lists 2.
			int maxLists = full ? WordIds.length : Math.min(2, WordIds.length);
			for (int iw = 0; iw < maxLists; iw++)
				new LayoutWord(Results, width, WordIds[iw]).makeExpandableWord(dictdb, WordIds[iw], false);
			dictdb.close();
	    }
	}
	
	/**
	 * Image order follows the KM_ values: KM_REAL, KM_EUROPEAN, then KM_ARABIC for Arabic indexes.
	 */
	private static final int[] keyboard_images_en = { Image.KEYBOARD, Image.ROMAN };
	private static final int[] keyboard_images_ar = { Image.KEYBOARD, Image.TRANS, Image.ARABIC };
	private static final int[] language_images_en_eg = { Image.FLAG_EN, Image.FLAG_EG };
	
	private void setWordIds()
	{
		String term;
		
    	if (indexes.get(SearchIndex).isArabic())
    	{
    		Maker maker = new Maker(this);
    		// The title term is in Arabic script when Maker reports Arabic, and otherwise in
    		// pronounced form using the alveolar capitalisation preference.
    		term = maker.isArabic() ? Arabic.interToArabic(SearchWord, Pref.getTashkyl())
        							: Arabic.interToPronounced(SearchWord, true, Pref.getCapitaliseAlveolar());
    	}
		else
			term = SearchWord;
    	
		String titleFormat = getString(R.string.word_title_search);
		
		WordActivity.setWordIds(String.format(titleFormat,  term), WordIds);
	}
	
	private class SimilarAsync extends AsyncTask<Void, Void, int[]>
	{
		/**
		 * The word and index code are copied when the task starts, so later edits don't change the
		 * query.
		 */
		String Word;
		String Index;
		
		public SimilarAsync(String Word, String Index)
		{
			super();
			this.Word = Word;
			this.Index = Index;
		}
		
		@Override
		protected int[] doInBackground(Void... params)
		{
			// Runs on the worker thread with its own DictDb, passing 20 along with the word and
			// index code.
			DictDb dictdb = new DictDb();
			int[] wordIds = dictdb.findSimilarWords(Word, Index, 20);
			dictdb.close();
			return wordIds;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Runs on the UI thread of the instance that started the task.
			showProgress();
		}
		
		@Override
		protected void onPostExecute(int[] result) 
		{
			// This may dismiss a dialog shown by a newer instance, since the field is static.
			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
			
			// The result goes to the instance shown, which is a new one after a rotation; a closed
			// screen takes none.
			if (current != null && current.KeyMode == KM_REAL)
			{
		    	// Results appear only in an instance whose list exists.
		    	if (current.Results != null)
		    	{
			    	current.WordIds = result;
			    	current.refreshResults(true);
		    	}
			} else if (current != null)
			{
				// In the on-screen modes the results open SearchResultsActivity with request code
				// 0. It uses the current instance's index and word, not the task's copies.
				Intent intent = new Intent(current, SearchResultsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Index", current.indexes.get(current.SearchIndex).getCode());
				bundle.putString("Word", current.SearchWord);
				bundle.putIntArray("WordIds", result);
				intent.putExtras(bundle);
				current.startActivityForResult(intent, 0);
			}
			// Cleared last and on every path, including when no instance is shown, so the next
			// query can start.
			searching = false;
		}
	}
	
	private void startQuery()
	{
		// Presses made while a search is running are ignored.
		if (!searching)
		{
			searching = true;
			new SimilarAsync(SearchWord, indexes.get(SearchIndex).getCode()).execute();
		}
	}

	private void showProgress()
	{
    	// The message shows the word, transliterated for Arabic indexes; the dialog goes into the
    	// static field for onPostExecute and onDestroy.
    	dialog = ProgressDialog.show(SearchActivity.this, getString(R.string.searching),
    			indexes.get(SearchIndex).isArabic() ? Arabic.interToTrans(SearchWord) : SearchWord);
	}
}
