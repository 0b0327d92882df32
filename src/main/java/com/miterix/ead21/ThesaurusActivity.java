/*
 * Shows the words of one thesaurus category, chosen with three spinners for search language,
 * section and category, above a list of matching words. The chosen language lives in LanguageId
 * and the section and category in DictThesaurus. Any spinner change calls refreshView, which
 * rebuilds controls and result area and then calls startSearch. startSearch fetches word ids off
 * the main thread in SearchAsync, and refreshWords then draws them. The drawn id list is also
 * handed to WordActivity with a title, and it is cleared on destroy. A pinch, caught in
 * dispatchTouchEvent, redraws through the Stretcher callback.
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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public class ThesaurusActivity extends Activity {
	public static final String BUNDLE_THESAURUS_ID = "ThesaurusId";

	private static final String STATE_LANGUAGE_ID = "LanguageId";
	private static final String STATE_THESAURUS_ID = "ThesaurusId";

	private LinearLayout Controls;
	private LinearLayout Results;
	/**
	 * Word ids from the last finished search; this stays null until the first search ends, which
	 * reDraw checks.
	 */
	List<Integer> WordIds = null;

	/**
	 * Position in Language.getIndexes(). It serves both as the language spinner's selection and to
	 * pick the index string that the search uses.
	 */
	private int LanguageId;

	/**
	 * searching is true from startSearch until that search's onPostExecute, and search holds the
	 * task so a newer request can cancel it.
	 */
	private boolean searching = false;
	private SearchAsync search = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Initialise.init(this);
		ActionBarListener.open(this, R.layout.action_main, "#thesaurus");
		ActionBarListener.setTitle(this, R.string.thesaurus_title);
		ActionBarListener.hideOption(this, R.id.thesaurus);
		// if we get created we always want to refresh
		int iThesaurusId;
		// A recreated activity restores the language and category it saved. A fresh start takes
		// the language from preferences and the category id from the launching intent, where 0
		// selects the first category.
		if (savedInstanceState != null) {
			LanguageId = savedInstanceState.getInt(STATE_LANGUAGE_ID);
			iThesaurusId = savedInstanceState.getInt(STATE_THESAURUS_ID);
		} else {
			Bundle extras = getIntent().getExtras();
			LanguageId = Pref.getSearchIndex();
			iThesaurusId = extras.getInt(BUNDLE_THESAURUS_ID);
		}
		if (iThesaurusId == 0) {
			DictThesaurus.setFirst();
		} else {
			DictThesaurus.setCategoryId(iThesaurusId);
		}
		// Created before refreshView so dispatchTouchEvent has a detector from the first touch.
		scaleDetector = new ScaleGestureDetector(this, stretcher);
		refreshView();
	}

	@Override
	public void onDestroy() {
		// Nulling Results makes a SearchAsync that finishes later skip drawing into this destroyed
		// activity.
		Results = null;
		WordActivity.clearWordIds();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_LANGUAGE_ID, LanguageId);
		// The category id, not the spinner positions, is saved, so onCreate can restore the
		// selection through setCategoryId.
		outState.putInt(STATE_THESAURUS_ID, DictThesaurus.getCategoryId());
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MainMenu.menuCreate(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainMenu.menuSelect(this, item.getItemId(), "#thesaurus");
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ItemMenu.menuSelect(this, item.getItemId());
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity, whatever its request or result, triggers a full rebuild and a
		// new search.
		refreshView();
	}

	// Make main viewport, bottom half is scrollable.
	private void refreshView() {
		Maker maker = new Maker(this);
		int portraitWidth = getResources().getDisplayMetrics().widthPixels;
		int portraitHeight = getResources().getDisplayMetrics().heightPixels;
		LinearLayout vertLayout = maker.makeVerticalLayout(this);
		vertLayout.setBackgroundColor(Colour.getControlBackground());
		LinearLayout plainLayout;

		// Controls go inside the scroll area, scrolling away with the words, when the screen is
		// landscape or shorter than twelve medium text sizes; e.g. 1080x1920 with a 40 px medium
		// size gives 480 < 1920, so the spinners stay fixed above a scrolling result area.
		if (portraitWidth > portraitHeight
				|| portraitHeight < (12 * Font.getMediumSize())) {
			plainLayout = maker.makeVerticalScroll(vertLayout, portraitWidth);
			Controls = maker.makeVerticalLayout(plainLayout, portraitWidth);
		} else {
			Controls = maker.makeVerticalLayout(vertLayout, portraitWidth);
			plainLayout = maker.makeVerticalScroll(vertLayout, portraitWidth);
		}
		refreshControls();
		plainLayout.setBackgroundColor(Colour.getBackground());
		Results = maker.makeVerticalLayout(plainLayout, portraitWidth);
		// Results must exist before this call, as makeBusy writes the busy message into it.
		startSearch();
	}

	// Spinners for Language, Section, and Category to choose from.
	private void refreshControls() {
		Maker maker = new Maker(this);
		Controls.removeAllViews();
		Controls.setBackgroundColor(Colour.getControlBackground());
		int portraitWidth = getResources().getDisplayMetrics().widthPixels;
		// At 800 pixels or wider the three spinners share one row, with short language codes and
		// no labels; narrower screens stack them, each with a label.
		boolean wideScreen = (portraitWidth >= 800);

		// ----- First spinner.
		SpinnerAdapter langAdapter = new SpinnerAdapter(this);
		if (!wideScreen) {
			langAdapter.setLabel(R.string.language);
		}
		List<Language> index = Language.getIndexes();
		for (int i = 0; i < index.size(); i++) {
			if (wideScreen) {
				langAdapter.addStringShort(index.get(i).getCode());
			}
			langAdapter.addString(index.get(i).getName(maker.isArabic()));
		}
		// Each spinner opens on the current choice, so rebuilding the controls keeps the
		// selection.
		Spinner langSpinner = langAdapter.makeSpinner(LanguageId,
				languageListener);

		// ----- Second spinner.
		SpinnerAdapter sectAdapter = new SpinnerAdapter(this);
		if (!wideScreen) {
			sectAdapter.setLabel(R.string.section);
		}
		for (int i = 0; i < DictThesaurus.getSectionCount(); i++) {
			sectAdapter.addString(DictThesaurus.getSectionName(i,
					maker.uiLanguage()));
		}
		Spinner sectSpinner = sectAdapter.makeSpinner(
				DictThesaurus.getSectionNo(), sectionListener);

		// ----- Third spinner.
		SpinnerAdapter cateAdapter = new SpinnerAdapter(this);
		if (!wideScreen) {
			cateAdapter.setLabel(R.string.category);
		}
		for (int i = 0; i < DictThesaurus.getCategoryCount(); i++) {
			cateAdapter.addString(DictThesaurus.getCategoryName(i,
					maker.uiLanguage()));
		}
		Spinner cateSpinner = cateAdapter.makeSpinner(
				DictThesaurus.getCategoryNo(), categoryListener);
		if (wideScreen) {
			Layout layout = new Layout(this);
			layout.setBackgroundColor(Colour.getControlBackground());
			layout.addView(langSpinner, Layout.LEFT);
			layout.addView(sectSpinner, Layout.LEFT);
			layout.addView(cateSpinner, Layout.LEFT);
			layout.generate(Controls, portraitWidth);
		} else {
			Controls.addView(langSpinner);
			Controls.addView(sectSpinner);
			Controls.addView(cateSpinner);
		}
		Controls.addView(maker.makeHorizLine(2, Colour.getLine()));
	}

	private void makeBusy() {
		Results.removeAllViews();
		Maker maker = new Maker(this);
		LinearLayout hori = maker.makeHorizLayout(Results);
		hori.setLayoutParams(maker.makeLayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		hori.setGravity(Gravity.CENTER);
		TextView waitView = maker.makeTextView(R.string.searching,
				Font.getLargeSize(), Colour.getText());
		hori.addView(waitView);
	}

	/**
	 * Draws the ids in WordIds into Results, every one when all is true, else at most the first
	 * three. Before drawing, the list and a title naming the category are handed to WordActivity.
	 */
	private void refreshWords(boolean all) {
		Results.removeAllViews();
		Maker maker = new Maker(this);
		int categoryId = DictThesaurus.getCategoryId();
		String title = String.format(getString(R.string.word_title_thesaurus),
				DictThesaurus.getThesaurusName(categoryId, maker.isArabic()));
		WordActivity.setWordIds(title, WordIds);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// One database connection serves every word drawn and is closed after the loop.
		DictDb db = new DictDb();
		int index = 0;
		Iterator<Integer> iterator = WordIds.iterator();
		while (iterator.hasNext() && (all || index < 3)) {
			index++;
			int id = iterator.next();
			LayoutWord layout = new LayoutWord(Results, screenWidth, id);
			layout.makeExpandableWord(db, id, false);
		}
		db.close();
	}

	private void startSearch() {
		// Only one search runs at a time; a request made while one is running cancels it, as its
		// words belong to the choice made before, and starts one for the current choice.
		if (searching) {
			search.cancel(false);
		}
		searching = true;
		List<Language> index = Language.getIndexes();
		String indexLang = index.get(LanguageId).getIndex();
		search = new SearchAsync(indexLang, DictThesaurus.getCategoryId());
		search.execute();
		// The busy message replaces the results until the new search's words are drawn.
		makeBusy();
	}

	private class SearchAsync extends AsyncTask<Void, Void, List<Integer>> {
		int categoryId;
		String Index;

		public SearchAsync(String index, int category) {
			categoryId = category;
			Index = index;
		}

		@Override
		protected List<Integer> doInBackground(Void... arg0) {
			// Runs off the main thread, so it touches no views; the list is passed to
			// onPostExecute.
			DictDb db = new DictDb();
			List<Integer> wordIds = db.getThesaurusWordIds(Index, categoryId);
			db.close();
			return wordIds;
		}

		@Override
		protected void onPostExecute(List<Integer> result) {
			// Results is null once the activity is destroyed, and then the words are dropped. A
			// task cancelled by startSearch before it finished gets no onPostExecute call.
			if (Results != null) {
				WordIds = result;
				refreshWords(true);
			}
			// Cleared whether or not the results were used, as this search has ended.
			searching = false;
		}
	}

	/**
	 * Each listener acts only when the choice differs from the stored one. This skips the call a
	 * newly built spinner makes for its initial selection, which would otherwise start another
	 * rebuild and search each time.
	 */
	AdapterView.OnItemSelectedListener languageListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int newIndex,
				long arg3) {
			if (newIndex != LanguageId) {
				LanguageId = newIndex;
				refreshView();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	AdapterView.OnItemSelectedListener sectionListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			if (index != DictThesaurus.getSectionNo()) {
				DictThesaurus.setSectionNo(index);
				// refreshView rebuilds all three spinners from the new DictThesaurus state and
				// starts a search for it.
				refreshView();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	AdapterView.OnItemSelectedListener categoryListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			if (index != DictThesaurus.getCategoryNo()) {
				DictThesaurus.setCategoryNo(index);
				refreshView();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private ScaleGestureDetector scaleDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Child views get the event first, but the value returned is the scale detector's, not
		// theirs.
		super.dispatchTouchEvent(event);
		return scaleDetector.onTouchEvent(event);
	}

	private Stretcher stretcher = new Stretcher() {
		// While stretching, the controls are rebuilt and every word is redrawn. When stretching is
		// false, the controls are left alone and only the first three words are drawn.
		public void reDraw(boolean stretching) {
			if (stretching) {
				refreshControls();
			}
			// Before the first search has finished there are no words to redraw.
			if (WordIds != null) {
				refreshWords(stretching);
			}
		}
	};

}
