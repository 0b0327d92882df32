package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class WordActivity extends Activity {

	// Bundle fields
	public final static String BUNDLE_WORD_ID = "WordId";

	// Globals
	private int WordId;
	private LinearLayout llScroll;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector flingerDetector;
	private SimilarAsync similarAsync = null;

	// For word ids
	private static String title;
	private static int[] wordIds;
	
	private Stretcher stretcher = new Stretcher() {
		@Override
		public void reDraw(boolean fromStretched) {
			refreshWord(fromStretched);
		}
	};

	private Flinger flinger = new Flinger() {
		@Override
		public void fling_write(View v) {
			previous();
		}

		@Override
		public void fling_wrong(View v) {
			next();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Initialise.init(this);

		// Custom action bar
		ActionBarListener.open(this, R.layout.action_main, "#word");
		ActionBarListener.setTitle(this, R.string.word_title);

		// Initialise stretching
		scaleDetector = new ScaleGestureDetector(this, stretcher);

		// Initialise flings
		flingerDetector = new GestureDetector(this, flinger);
		flinger.setContext(this);

		// Get word
		WordId = getIntent().getExtras().getInt(BUNDLE_WORD_ID);
		refreshWord(true);
	}

	@Override
	public void onDestroy() {
		// Prevent leak
		llScroll = null;
		super.onDestroy();
	}

	// OPTIONS MENU

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MainMenu.menuCreate(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainMenu.menuSelect(this, item.getItemId(), "#word");
		return true;
	}

	// CONTEXT MENU

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ItemMenu.menuSelect(this, item.getItemId());
		return true;
	}

	// RESPOND TO ACTIVITY RESULTS

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		refreshWord(true);
	}

	// Stetching
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		boolean stretched = scaleDetector.onTouchEvent(event);
		boolean flinged = flingerDetector.onTouchEvent(event);
		return stretched | flinged;
	}

	// MAIN FUNCTION - REFRESH WORD FORMS
	
	private View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Add to personal dictionary
			ItemMenu.menuSelect(WordActivity.this, ItemMenu.MENU_ID_VOCAB, WordId);
			refreshWord(true);
		}
	};
	
	private View.OnClickListener examplesListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Toggle examples visibility for this id
			ItemMenu.menuSelect(WordActivity.this, ItemMenu.MENU_ID_WORD_EXAMPLES, WordId);
		}
	};

	private View.OnClickListener verbListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Toggle verb forms visibility for this id
			ItemMenu.menuSelect(WordActivity.this, ItemMenu.MENU_ID_VERB, WordId);
		}
	};

	private void refreshWord(boolean fromStretched) {
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		Maker maker;

		DictDb dictDb = new DictDb();

		maker = new Maker(this);

		// Vertical layout for all
		LinearLayout llTheme = maker.makeVerticalLayout(this);
		llTheme.setBackgroundColor(Colour.getBackground());

		// Vertical layout for title and word forms
		LinearLayout llAll = maker.makeVerticalLayout(llTheme, widthPixels);
		llAll.setBackgroundColor(Colour.getControlBackground());

		// Show title and buttons for navigation amongst words
		int index = findCurrentId();
		if (index >= 0) {
			Layout layout = new Layout(this);
			layout.addTV(maker.makeTextView(title, Font.getEUTextSize(Font.MEDIUM), Colour.getText()), Layout.LEFT);
			layout.addView(maker.makeImageView(Image.NEXT, Font.getImageSize(Font.LARGE), nextListener), Layout.RIGHT);
			layout.addTV(maker.makeTextView(String.format("  %d %s %d  ", index + 1, getString(R.string.of), wordIds.length),
					Font.getEUTextSize(Font.MEDIUM), Colour.getLabel()), Layout.RIGHT);
			layout.addView(maker.makeImageView(Image.PREVIOUS, Font.getImageSize(Font.LARGE), prevListener), Layout.RIGHT);
			if (Pref.getLeftHanded()) {
				// Swap sides for left-handed use
				layout.reverseSide(Layout.RIGHT);
				layout.swapSides();
			}
			layout.generate(llAll, widthPixels);
		}

		// Word and pron in a layout
		Layout layout = new Layout(this);
		layout.setMargins(5, 0, 5, 0);
		Dictword dictword = dictDb.getWord(WordId);
		dictword.setMaker(maker);
		layout.addTV(dictword.makeWordEU(Font.LARGE), Layout.LEFT);
		// See if already present in the personal dictionary and if not add the icon for adding
		PersDb persDb = new PersDb();
		boolean present = persDb.isPresent(WordId);
		persDb.close();
		if (! present) {
			layout.addIV(maker.makeImageView(Image.ADD, Font.getImageSize(Font.LARGE), addListener), Layout.RIGHT);
		}
		// If word has examples add the icon for toggling their visibility
		if (dictword.hasExamples()) {
			layout.addIV(maker.makeImageView(Image.EXAMPLES, Font.getImageSize(Font.LARGE), examplesListener), Layout.RIGHT);
		}
		// If word is verb add the icon for toggling verb forms visibility
		if (dictword.hasVerbInfo()) {
			layout.addIV(maker.makeImageView(Image.VERB, Font.getImageSize(Font.LARGE), verbListener), Layout.RIGHT);
		}
		layout.addTV(dictword.makeWordAR(Font.LARGE), Layout.RIGHT);
		layout.generate(llAll, widthPixels);

		// Horizontal line
		llTheme.addView(maker.makeHorizLine(2, Colour.getLine()));

		// Scrolling layout for word forms
		llScroll = maker.makeVerticalScroll(llTheme, widthPixels);
		new LayoutWord(llScroll, widthPixels, WordId).makeFullFormsAndLinks(dictDb, WordId);

		// Examples
		if (fromStretched) {
			LayoutExample layoutExample = new LayoutExample(dictDb, WordId);
			if (layoutExample.hasExamples()) {
				// There are examples
				// Horizontal line
				llScroll.addView(maker.makeHorizLine(2, Colour.getLine()));
				// Title
				layoutExample.makeTitle(this, llScroll, Font.getSmallSize());
				// Make example words
				int limit = 3;
				if (getResources().getDisplayMetrics().heightPixels > 1000) {
					// Show 5 examples on taller screens
					limit = 5;
				}
				layoutExample.makeExamples(this, llScroll, limit, 0);
			} 
			// A search still running for the word shown before is cancelled, so that only this
			// word's similar words are added.
			if (similarAsync != null) {
				similarAsync.cancel(false);
			}
			similarAsync = new SimilarAsync(WordId);
			similarAsync.execute();
		} 
		dictDb.close();
	}

	public static void setWordIds(String title, int[] wordIds) {
		WordActivity.title = title;
		WordActivity.wordIds = wordIds;
	}
	
	public static void setWordIds(String title, List<Integer> list) {
		WordActivity.title = title;
		WordActivity.wordIds = new int[list.size()];
		for (int i=0; i<WordActivity.wordIds.length; i++) {
			WordActivity.wordIds[i] = list.get(i);
		}
	}
	
	public static void clearWordIds() {
		WordActivity.wordIds = null;
	}
	
	public int findCurrentId() {
		if (wordIds != null) {
			for (int i=0; i<WordActivity.wordIds.length; i++) {
				if (wordIds[i] == WordId) {
					return i;
				}
			}
		} 
		return -1;
	}
	
	public void next() {
		if (wordIds != null) {
			int index = findCurrentId();
			// Increment with boundary check; nothing to do if the word is not in the list
			if (index >= 0) {
				index++;
				if (index >= wordIds.length) {
					index = 0;
				}
				WordId = wordIds[index];
				refreshWord(true);
			} 
		}
	}
	
	public void previous() {
		if (wordIds != null) {
			int index = findCurrentId();
			// Decrement with boundary check; nothing to do if the word is not in the list
			if (index >= 0) {
				index--;
				if (index < 0) {
					index = wordIds.length-1;
				}
				WordId = wordIds[index];
				refreshWord(true);
			}
		}
	}
	
	
	View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			next();	
		}
	};
	
	View.OnClickListener prevListener = new View.OnClickListener() {
		public void onClick(View v) {
			previous();
		}
	};
	
	
	// ***************** SIMILAR WORDS *****************
	
	private class SimilarAsync extends AsyncTask<Void, Void, int[]> {
		
		int wordId;
		
		public SimilarAsync(int _wordId) {
			wordId = _wordId;
		}
		
		@Override
        protected int[] doInBackground(Void... params) {
			DictDb dictDb = new DictDb();
			// Get word that matches the id
			Dictword d = dictDb.getWord(wordId);
			// Find similar words
			int[] ids = dictDb.findSimilarWords(d.getWord(), d.getIndex(), 10);
			dictDb.close();
			return ids;
        }
	
		@Override
		protected void onPostExecute(int[] ids) {
			// Prevent leak
			if (llScroll != null) {
				// Show similar ids
				refreshSimilar(ids);
			}
		}
	}

	
	private void refreshSimilar(int[] ids) {
		Maker maker = new Maker(llScroll.getContext());
		int widthPixels = getResources().getDisplayMetrics().widthPixels;

		DictDb dictDb = new DictDb();

		// Horizontal line
		llScroll.addView(maker.makeHorizLine(2, Colour.getLine()));

		// Similar words title
		TextView tv = maker.makeTextView(R.string.similar, Font.getSmallSize(), Colour.getTitle());
		maker.rightIfRtl(tv);
		tv.setPadding(0, Font.getMediumSize()/2, 0, 0);
		llScroll.addView(tv);

		// Show words
		LayoutWord layoutWord;
		for (int i=0; i<ids.length; i++) {
			int id = ids[i];
			if (id != WordId) {
				layoutWord = new LayoutWord(llScroll, widthPixels, id);
				layoutWord.makeExpandableWord(dictDb, id, false);
			}
		}

		dictDb.close();
	}	
	
}
