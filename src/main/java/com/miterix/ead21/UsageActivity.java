package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public class UsageActivity extends Activity {

	private List<Integer> words;							// Array of word_ids
	private int word_no;									// Reference to a word on the words array

	/**
	 * Radio button ids are usage index plus IDBASE plus one, so the first usage gets id 5001 and
	 * the listener recovers 1.
	 */
	private static final int IDBASE = 5000;                 // Base for radio button ids

	/**
	 * The usage handler for the radio buttons.
	 */
	private View.OnClickListener usageListener = new View.OnClickListener() {
		public void onClick(View v) {
			DictDb db = new DictDb(true);
			// The stored usage is the view id minus IDBASE, which is one-based: the third button
			// (i=2) has id 5003 and saves usage 3.
			db.updateUsage(words.get(word_no),(v.getId()-IDBASE));
			db.close();
			// Advancing before the redraw moves to the next word; once word_no reaches
			// words.size() the screen shows the empty message.
			word_no++;
			refreshWord();
		}
	};

	/**
	 * The export handler for the button.
	 */
	private View.OnClickListener exportListener = new View.OnClickListener() {
		public void onClick(View v) {
			DictDb db = new DictDb();
			db.exportDatabase(UsageActivity.this);
			db.close();
		}
	};

	
	/**
	 * Reads the words that need a usage and shows the first one.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Initialise.init(this);

		// Read words from database
		DictDb db = new DictDb();
		// The list is read once; words given a usage stay in it and are skipped only by advancing
		// word_no.
		words = db.getUsageWordIds();
		db.close();

		word_no = 0;
		refreshWord();
	}

	/**
	 * Called when the activity is about to be destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Display word on screen
	 */
	private void refreshWord() {
		// Get a scroll view to put on the content view
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Colour.getBackground());

		// Get a vertical linear layout on the scroll view
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(mainLayout);

		// If no items remain on the array then say there are none
		if(words.isEmpty() || word_no >= words.size()) {
			// Say that there are no words to do
			TextView tv = new TextView(this);
			tv.setText("No words require usageing");
			tv.setPadding(0,50,0,0);
			mainLayout.addView(tv);
		}else {
			// Show current word in context
			TextView tv = new TextView(this);
			// word_no is zero-based, so the first word reads "Word 1 of N".
			tv.setText("Word " + (word_no + 1) + " of " + words.size());
			tv.setPadding(0, 0, 0, 20);
			mainLayout.addView(tv);

			// Get database and screen width
			DictDb db = new DictDb();
			int screen_width = getResources().getDisplayMetrics().widthPixels;

			// Detail the word
			LayoutWord word = new LayoutWord(mainLayout, screen_width, words.get(word_no));
			word.makeWordFullFormsAndLinks(db, words.get(word_no));

			// Close the database
			db.close();

			// Get usages
			String[] usages = getResources().getStringArray(R.array.usage_array);

			RadioGroup radioGroup = new RadioGroup(this);
			radioGroup.setOrientation(RadioGroup.VERTICAL);

			for(int i = 0; i < usages.length; i++) {
				RadioButton radioButton = new RadioButton(this);
				radioButton.setText(usages[i]);
				// Adding one keeps every id above IDBASE, so no usage maps to zero.
				radioButton.setId(i+IDBASE+1);
				radioButton.setOnClickListener(usageListener);
				radioGroup.addView(radioButton);
			}

			mainLayout.addView(radioGroup);
		}

		// Add buttons
		Button bt;

		// The export button is added in both branches, so export stays available after all words
		// are done.
		bt = new Button(this);
		bt.setOnClickListener(exportListener);
		bt.setText("Export database");
		mainLayout.addView(bt);

		// Display the scroll view
		setContentView(scrollView);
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
		MainMenu.menuSelect(this, item.getItemId(),"");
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
	 * Override the activity result to redraw the word.
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any returning activity rebuilds the current word without advancing word_no.
		refreshWord();
	}
}
