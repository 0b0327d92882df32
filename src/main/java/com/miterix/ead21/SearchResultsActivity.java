/*
 * Shows the results of a search: a title row for the searched word and a scrolling list of the
 * words whose ids arrive in the launching intent. Each refresh first hands a display title and the
 * id array to WordActivity. It then lays out the first two words at once and leaves the rest to a
 * background task that appends them when done. A pinch gesture reaches the Stretcher, which asks
 * for a complete refresh or a partial one. Leaving the screen nulls Results, so a late task
 * appends nothing, and clears WordActivity's ids.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchResultsActivity extends Activity
{
	public static final String BUNDLE_WORD = "Word";
	public static final String BUNDLE_INDEX = "Index";
	public static final String BUNDLE_WORD_IDS = "WordIds";
	
	private String SearchWord;
	private String LanguageCode;
	private int [] wordIds;
	private LinearLayout Title;
	private LinearLayout Results;
	private ResultsAsync resultsTask;	// the task appending the remaining words, if any
	private ScaleGestureDetector scaleDetector;
	/**
	 * Pinch callbacks land here, and complete passes straight through, so it decides both whether
	 * the title is rebuilt and whether a new background task starts.
	 */
	private Stretcher stretcher = new Stretcher()
	{
		public void reDraw(boolean complete) { refreshResults(complete); }
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		// run the Android init
		Initialise.init(this);
	
		Bundle bundle = getIntent().getExtras();
		SearchWord = bundle.getString(BUNDLE_WORD);
		LanguageCode = bundle.getString(BUNDLE_INDEX);
		wordIds = bundle.getIntArray(BUNDLE_WORD_IDS);
		
		ActionBarListener.open(this, R.layout.action_main, "#search");
		ActionBarListener.setTitle(this, R.string.search_results_title);
		
		Maker maker = new Maker(this);
		int width = getResources().getDisplayMetrics().widthPixels;
		LinearLayout view = maker.makeVerticalLayout(this);

		view.setBackgroundColor(Colour.getControlBackground());
		Title = maker.makeHorizLayout(view);
		view.addView(maker.makeHorizLine(2, Colour.getLine()));
		Results = maker.makeVerticalScroll(view, width);
		Results.setBackgroundColor(Colour.getBackground());
		scaleDetector = new ScaleGestureDetector(this, stretcher);
        refreshResults(true);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MainMenu.menuCreate(menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		MainMenu.menuSelect(this, item.getItemId(), "#search");
		return true;
	}
	
	public boolean onContextItemSelected(MenuItem item)
	{
		ItemMenu.menuSelect(this, item.getItemId());
		return true;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The ids are read again from the launching intent, not from data, so the list returns to
		// the starting results and is redrawn in full with a fresh task.
		wordIds = getIntent().getExtras().getIntArray(BUNDLE_WORD_IDS);
		WordActivity.setWordIds("search", wordIds);
        refreshResults(true);
    }
	
	public void onDestroy()
	{
		super.onDestroy();
		// A ResultsAsync still running after this point sees the null in onPostExecute and drops
		// its layout.
		Results = null;
		WordActivity.clearWordIds();
	}
	
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// The normal views get the event first, so taps and scrolling keep working; the value
		// returned is the scale detector's.
		super.dispatchTouchEvent(ev);
		return scaleDetector.onTouchEvent(ev);
	}

	/**
	 * With complete false, only the first two words are laid out again and no task runs, so the
	 * rest stay off screen until the next complete refresh.
	 */
	private void refreshResults(boolean complete)
	{
		setWordIds();
		if (complete) makeTitle();
		Results.removeAllViews();
		Results.addView(makeResults(wordIds, true));
		// The task appends after the preview, so the first two words always come before the rest;
		// one still running from an earlier refresh is cancelled, so it appends nothing.
		if (complete)
		{
			if (resultsTask != null) resultsTask.cancel(false);
			resultsTask = new ResultsAsync(wordIds);
			resultsTask.execute();
		}
	}

	private void setWordIds()
	{
		// For an Arabic index the title word is converted to Arabic script with the tashkyl
		// preference, or to its pronounced form, depending on maker.isArabic().
		boolean isArabic = Language.find(LanguageCode).isArabic();
		String word = SearchWord;
		if (isArabic)						// convert Eng to Arabic
		{
			Maker maker = new Maker(this);
			if (maker.isArabic())
				word = Arabic.interToArabic(SearchWord, Pref.getTashkyl());
			else word = Arabic.interToPronounced(SearchWord, true, Pref.getCapitaliseAlveolar());
		}
		String title = String.format(getString(R.string.word_title_search), word);
		WordActivity.setWordIds(title, wordIds);
	}

	private void makeTitle()
	{
		Maker maker = new Maker(this);
		int width = getResources().getDisplayMetrics().widthPixels;

		Layout layout = new Layout(this);
		layout.setMargins(5, 0, 5, 0);

		// Arabic entries show the language code, the word in European letters and, when the
		// preference allows, in Arabic script on the right; other languages show the plain search
		// word.
		if (Language.find(LanguageCode).isArabic())
		{
			layout.addTV(maker.makeTextView(LanguageCode, Font.getMediumSize(), Colour.getLanguage()), Layout.LEFT);
			TextView EU = maker.makeTextView("", Font.getLargeSize(), Colour.getLabel());
			Render.arabicAsEU(EU, SearchWord);
			layout.addTV(EU, Layout.LEFT);
			if (Pref.getShowArabic())
			{
				TextView AR = maker.makeTextView("", Font.getARLargeSize(), Colour.getLabel());
				Render.arabicAsAR(AR, SearchWord);
				layout.addTV(AR, Layout.RIGHT);
			}
		}
		else layout.addTV(maker.makeTextView(SearchWord, Font.getLargeSize(), Colour.getLabel()), Layout.LEFT);
		
		Title.removeAllViews();
		layout.generate(Title, width);
	}
	
	// lays out the search results: the preview holds the first two words,
	// otherwise all the words after them
	
	private LinearLayout makeResults(int [] wordIds, boolean preview)
	{
		int width = getResources().getDisplayMetrics().widthPixels;

		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		
		// One DictDb serves every word in this part and is closed after the loop; ResultsAsync
		// calls this off the UI thread with preview false.
		DictDb db = new DictDb();
		if (preview)
		{
			// Example: with five ids the preview lays out ids 0 and 1 and the task lays out 2 to
			// 4; with one id the preview shows it alone and the task's loop never runs, giving an
			// empty layout.
			for (int i=0; i < 2 && i<wordIds.length; i++)
			{
				LayoutWord Screen = new LayoutWord(view, width, wordIds[i]);
				Screen.makeExpandableWord(db, wordIds[i], false);
			}
		}
		else
		{
			for (int i=2; i<wordIds.length; i++)
			{
				LayoutWord Screen = new LayoutWord(view, width, wordIds[i]);
				Screen.makeExpandableWord(db, wordIds[i], false);
			}
		}
		db.close();
		return view;
	}

	// makes a screen to tell the user that searching is taking place
	
	private void makeBusy()
	{
		Maker maker = new Maker(this);
		LinearLayout view = maker.makeHorizLayout(maker.makeVerticalLayout(this));
		view.setLayoutParams(maker.makeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		view.addView(maker.makeTextView(R.string.searching, Font.getLargeSize(), Colour.getText()));
	}

	// lays out the remaining results in the background and appends them
	private class ResultsAsync extends AsyncTask<Void, Void, LinearLayout>
	{
		/**
		 * The task keeps its own reference to the array, so reassigning the activity's wordIds
		 * field later does not change what a running task lays out.
		 */
		int [] WordIds;
		public ResultsAsync(int [] wordIds) { WordIds = wordIds; }
		protected LinearLayout doInBackground(Void... args) { return makeResults(WordIds, false); }
		protected void onPostExecute(LinearLayout view) { if (Results != null) Results.addView(view); }
	}
}
