/*
 * Builds a screen for choosing dictionary words to add to a personal vocabulary list. Spinners set
 * the language, the word count, random or ordered mode, and where words come from: all words, a
 * thesaurus category or a syntax element. Any change rebuilds the view and starts a background
 * search. The search gathers candidate ids from DictDb, drops words already in PersDb and, unless
 * the preference allows them, impolite words, then hands the list to the UI thread with every word
 * ticked. The add button stores the ticked words in PersDb and shows a words-added message until a
 * setting change or refresh starts a new search.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The UI thread and the search task share the searching flag, the Results view and the parallel
 * WordIds/WordSelected pair.
 */
public class VocabAddActivity extends Activity {
  // Mode
  private static final int AM_RANDOM = 0;
  /**
   * The mode and selection constants equal spinner positions, because the listeners store the
   * chosen position directly into Mode and Selection.
   */
  private static final int AM_RANK   = 1;

  // Selection mode
  private static final int SM_ALL       = 0;
  private static final int SM_THESAURUS = 1;
  private static final int SM_ELEMENT   = 2;

  // Options
  private static final int[] WordsOptions = {5, 10, 20, 50, 100};

  // View
  private LinearLayout Results     = null;
  /**
   * True from startSearch until the newest task's onPostExecute runs. While it is set, the add and
   * tick handlers ignore the word arrays.
   */
  private boolean      searching   = false;
  /**
   * Holds the latest task so that a new search can cancel it.
   */
  private SearchAsync  search      = null;
  
  // Controls
  private int     LanguageId = 0;
  /**
   * Set after a successful add. The view then shows a message in place of the word list until a
   * setting change or refresh clears it.
   */
  private boolean wordsAdded = false;
  /**
   * Index into WordsOptions, not a count. For example, 0 asks for 5 words and 3 asks for 50.
   */
  private int     WordsNo    = 0;
  
  // Words controls
  private int Mode      = AM_RANK; 
  private int Selection = SM_ALL;
  private int Element   = 7;

  // Word control
  private List<Integer> WordIds = null;
  /**
   * WordSelected[i] is the tick state of WordIds.get(i). Both are replaced together in
   * onPostExecute, so their lengths always match.
   */
  private boolean[]     WordSelected = null;
  /**
   * The check-all box uses this view id. The per-word boxes are told apart by comparing their ids
   * with word ids.
   */
  private static final int ID_CHECK_ALL = 0;

  // Font scaling
  private ScaleGestureDetector scaleDetector;
  
  /**
   * Pinch-zoom callbacks redraw the screen without starting a search. The refresh flag decides
   * whether every word or only a preview is drawn.
   */
  private Stretcher stretcher = new Stretcher() {
    @Override
    public void reDraw(boolean refresh) {
      refreshView(refresh, false);
    }
  };
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Shared setup runs before any of the helpers used below.
    Initialise.init(this);

    // Initialise menu
    ActionBarListener.open(this, R.layout.action_leaf, "#vocabadd");
    ActionBarListener.setTitle(this, R.string.vocab_add_title);

    // Display reverse of language
    LanguageId = Pref.getSearchIndex() ^ 1;
    
    // Set up top-level dictionary
    DictThesaurus.setFirst();

    // Detect font scaling.
    scaleDetector = new ScaleGestureDetector(this, stretcher);

    // Display
    refreshView(true, true);
  }

  @Override
  public void onDestroy() {
    // Clearing the view reference lets this screen's pending search see that the screen has closed.
    Results = null;
    super.onDestroy();
  }

  // ============================
  // Action bar (buttons) for main
  // ============================
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MainMenu.menuCreate(menu);
    return true;
  }

  // ============================
  // Action bar (buttons) for main
  // ============================
  @Override 
  public boolean onOptionsItemSelected(MenuItem item) {
    MainMenu.menuSelect(this, item.getItemId(), "#vocabadd");
    return true;
  }

  // ============================
  // Popup menu handling
  // ============================
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    ItemMenu.menuSelect(this, item.getItemId());
    return true;
  }

  // ============================
  // Return from options or player - redisplay
  // ============================
  @Override 
  public void onActivityResult(int requestCode, int resultCode, Intent results) {
    // Request and result codes are ignored. Any return rebuilds the screen, and because no search
    // is asked for, the current list is drawn again in full.
    refreshView(true, false);
  }

  // ============================
  // Back button
  // ============================
  @Override
  public void onBackPressed() {
    // An empty Intent with RESULT_OK tells the caller this screen closed normally.
    setResult(RESULT_OK, new Intent());
    finish();
  }

  // ============================
  // Detect font scaling.
  // ============================
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // The event goes to the views first so that taps and scrolling still work, and then to the
    // scale detector, whose result is returned.
    super.dispatchTouchEvent(event);
    return scaleDetector.onTouchEvent(event);
  }
  
  // *********************************************************************
  //
  // Display routines
  //
  // *********************************************************************
  private void refreshView(boolean reload, boolean search) {
    // Each call builds a new view tree. Results is replaced, so a search finishing later fills the
    // current list and not a discarded one.
    Maker mk = new Maker(this);
    LinearLayout vertical = mk.makeVerticalLayout(this);
    
    // Top of screen
    refreshControls(vertical);
    
    // Main view
    LinearLayout controls;
    // Example: if the medium size is 40 px, a screen at least 400 px tall pins the controls above
    // the scroll.
    LinearLayout scroll;
    // On a screen of ten medium text lines or more, the controls stay fixed above the scrolling
    // results. Otherwise they sit inside the scroll and move with the results.
    if (getResources().getDisplayMetrics().heightPixels >= Font.getMediumSize()*10) {
      controls = mk.makeVerticalLayout(vertical, getResources().getDisplayMetrics().widthPixels);
      scroll   = mk.makeVerticalScroll(vertical, getResources().getDisplayMetrics().widthPixels);
    } else {
      scroll   = mk.makeVerticalScroll(vertical, getResources().getDisplayMetrics().widthPixels);
      controls = mk.makeVerticalLayout(scroll, getResources().getDisplayMetrics().widthPixels);
    }
    controls.setBackgroundColor(Colour.getControlBackground());
    // Builds the settings spinners and the action buttons into the controls area just chosen.
    refreshOptions(controls);
    
    // Results
    Results = mk.makeVerticalLayout(scroll, getResources().getDisplayMetrics().widthPixels);
    Results.setBackgroundColor(Colour.getBackground());

    // Populate results
    if (wordsAdded) {
      Results.addView(mk.makeTextView(R.string.words_added, Font.getMediumSize(), Colour.getText()));
    } else if (search) {
      startSearch();
    } else if (searching) {
      // The list is not found yet, so the busy message stays until the search fills it in.
      makeBusy();
    } else {
      refreshWords(reload);
    }
  }

  private void refreshControls(LinearLayout vertical) {
    // Controls relating to the entire display - back, player, options
    Maker mk = new Maker(this);
    Layout layout = new Layout(this);
    layout.setBackgroundColor(Colour.getControlBackground());
    // A margin of a third of the medium text size on each side. At 30 px that is 10 px.
    layout.setMargins(Font.getMediumSize()/3, Font.getMediumSize()/3, Font.getMediumSize()/3, Font.getMediumSize()/3);
    layout.addIV(mk.makeImageView(Image.BACK, Font.getImageSize(Font.LARGE), backListener),    Layout.LEFT);
    layout.addIV(mk.makeImageView(Image.PLAYER, Font.getImageSize(Font.LARGE), playerListener),  Layout.LEFT);
    layout.addIV(mk.makeImageView(Image.SETTINGS, Font.getImageSize(Font.LARGE), optionsListener), Layout.LEFT);
    layout.generate(vertical, getResources().getDisplayMetrics().widthPixels);
    vertical.addView(mk.makeHorizLine(2, Colour.getLine()));
  }

  /**
   * The spinners reflect the current field values. The thesaurus and element spinners appear only
   * when that selection is active.
   */
  private void refreshOptions(LinearLayout controls) {
    // Options relating to selection of words
    Maker mk = new Maker(this);
    
    // Language selection
    SpinnerAdapter languageAdapter = new SpinnerAdapter(this);
    languageAdapter.setLabel(R.string.language);
    for (Language lang : Language.getIndexes()) {
      languageAdapter.addString(lang.getName(mk.isArabic()));
    }
    // The spinner opens on LanguageId, so when it reports its first selection, the listener sees
    // no change and does not loop.
    controls.addView(languageAdapter.makeSpinner(LanguageId, languageListener));

    // Number of words selection
    SpinnerAdapter wordCountAdapter = new SpinnerAdapter(this);
    wordCountAdapter.setLabel(R.string.no_of_words);
    for (int i = 0; i < WordsOptions.length; i++) {
      wordCountAdapter.addString(String.format("%d", WordsOptions[i]));
    }
    controls.addView(wordCountAdapter.makeSpinner(WordsNo, noOfWordsListener));

    // Mode selection
    SpinnerAdapter modeAdapter = new SpinnerAdapter(this);
    modeAdapter.setLabel(R.string.mode);
    modeAdapter.addResource(R.array.add_mode_array);
    controls.addView(modeAdapter.makeSpinner(Mode, modeListener));

    // Selection mode
    SpinnerAdapter selectionAdapter = new SpinnerAdapter(this);
    selectionAdapter.setLabel(R.string.selection);
    selectionAdapter.addResource(R.array.add_selection_array);
    controls.addView(selectionAdapter.makeSpinner(Selection, selectionListener));
    if (Selection == SM_THESAURUS) {
      SpinnerAdapter sectionAdapter = new SpinnerAdapter(this);
      sectionAdapter.setLabel(R.string.section);
      for (int iSection = 0; iSection < DictThesaurus.getSectionCount(); iSection++) {
        sectionAdapter.addString(DictThesaurus.getSectionName(iSection, mk.uiLanguage()));
      }
      // Section and category positions live in DictThesaurus, not in this class, so they are read
      // back from it here.
      controls.addView(sectionAdapter.makeSpinner(DictThesaurus.getSectionNo(), sectionListener));
      
      SpinnerAdapter categoryAdapter = new SpinnerAdapter(this);
      categoryAdapter.setLabel(R.string.category);
      for (int iCategory = 0; iCategory < DictThesaurus.getCategoryCount(); iCategory++) {
        categoryAdapter.addString(DictThesaurus.getCategoryName(iCategory, mk.uiLanguage()));
      }
      controls.addView(categoryAdapter.makeSpinner(DictThesaurus.getCategoryNo(), categoryListener));
    } else if (Selection == SM_ELEMENT) {
      SpinnerAdapter elementAdapter = new SpinnerAdapter(this);
      elementAdapter.setLabel(R.string.element);
      for (int i = 0; i < Syntax.getElementCount(); i++) {
        elementAdapter.addString(Syntax.getLongElement(i, mk.uiLanguage()));
      }
      controls.addView(elementAdapter.makeSpinner(Element, elementListener));
    }

    // Refresh, select-all and add buttons
    Layout layout = new Layout(this);
    Maker mk2 = new Maker(this);
    // Refresh is offered only where a new search can give a different list: random mode, or after
    // an add has replaced the list with the message.
    if (Mode == AM_RANDOM || wordsAdded) {
      layout.addIV(mk2.makeImageView(Image.REFRESH, Font.getImageSize(Font.LARGE), refreshListener),  Layout.LEFT);
    }
    // Once words are added there is nothing to tick or add, so check-all and add are hidden.
    if (!wordsAdded) {
      layout.addView(mk.makeCheckBox("", ID_CHECK_ALL, true, selectedListener), Layout.RIGHT);
      layout.addIV(mk2.makeImageView(Image.ADD, Font.getImageSize(Font.LARGE), addListener),      Layout.LEFT);
    }
    if (Pref.getLeftHanded()) {
      // Left-handed users get the left and right button groups swapped.
      layout.swapSides();
    }
    layout.generate(controls, getResources().getDisplayMetrics().widthPixels);
  }

  // ============================
  // Show results
  // ============================
  private void refreshWords(boolean showAll) {
    Results.removeAllViews();
    int width = getResources().getDisplayMetrics().widthPixels;
    
    // One DictDb connection serves every word in the loop and is closed after it.
    DictDb dictDb = new DictDb();
    
    int limit = WordIds.size();
    if (!showAll && limit > 2){
      limit = 2;
    }
    for (int iWord = 0; iWord < limit; iWord++) {
      int wordId = WordIds.get(iWord);
      LayoutWord layout = new LayoutWord(Results, width, wordId);
      // The box starts from the stored tick, so a redraw keeps each word's state.
      layout.addCheckbox(WordSelected[iWord], selectedListener);
      layout.makeExpandableWord(dictDb, wordId, false);
    }
    
    dictDb.close();
  }

  /**
   * Writes only ticked words to PersDb. Unticked ones are left out, and the list itself is not
   * changed.
   */
  private void addWords() {
    PersDb persDb = new PersDb();
    for (int i = 0; i < WordIds.size(); i++) {
      if (WordSelected[i]) {
        persDb.addVocabWord(WordIds.get(i));
      }
    }
    persDb.close();
  }
  
  /**
   * Replaces the list with a centred searching message, which stays until onPostExecute redraws
   * the words.
   */
  private void makeBusy() {
    Results.removeAllViews();
    Maker mk = new Maker(this);
    LinearLayout layout = mk.makeHorizLayout(Results);
    layout.setLayoutParams(mk.makeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    layout.addView(mk.makeTextView(R.string.searching, Font.getLargeSize(), Colour.getText()));
  }
  
  // *********************************************************************
  //
  // Data access routines
  //
  // *********************************************************************

  // ============================
  // Track if a search is currently in progress
  // ============================
  private void startSearch() {
    // A search still running was asked for the old settings, so it is cancelled and its results
    // are never shown. onPostExecute of the new search clears the flag.
    if (searching) {
      search.cancel(false);
    }
    searching = true;
    // The task receives a snapshot of the settings. The count comes from the outer WordsNo.
    search = new SearchAsync(Language.getIndexes().get(LanguageId).getIndex(), Selection, DictThesaurus.getCategoryId(), Element, Mode);
    // Must run on the UI thread, because onPostExecute writes the activity's fields there.
    search.execute();
    // The busy message appears straight away, before the task returns.
    makeBusy();
  }

  // ============================
  // Search for words
  // ============================
  private class SearchAsync extends AsyncTask<Void, Void, List<Integer>> {
    String Index;
    int    Selection;
    int    CategoryId;
    int    Element;
    int    Mode;
    
    public SearchAsync(String index, int selection, int categoryId, int element, int mode) {
      Index      = index;
      Selection  = selection;
      CategoryId = categoryId;
      Element    = element;
      Mode       = mode;
    }

    @Override
    protected List<Integer> doInBackground(Void... params) {
      List<Integer> unfiltered = null;
      DictDb dictDb = new DictDb();
      
      // Obtain all words for this selection
      switch (Selection) {
        case SM_ALL:
          unfiltered = dictDb.getLanguageWordIds(Language.getIndexes().get(LanguageId).getIndex());
          break;
        case SM_THESAURUS:
          unfiltered = dictDb.getThesaurusWordIds(Language.getIndexes().get(LanguageId).getIndex(), DictThesaurus.getCategoryId());
          break;
        case SM_ELEMENT:
          unfiltered = dictDb.getElementWordIds(Language.getIndexes().get(LanguageId).getIndex(), Element);
          break;
      }
      
      // Convert to selection
      List<Integer> filtered = new ArrayList<Integer>();
      // PersDb is checked so that words already in the personal list are never offered again.
      PersDb persDb = new PersDb();
      switch (Mode) {
        case AM_RANK:
          // Return the highest n entries
          Iterator<Integer> iterator = unfiltered.iterator();
          // Takes words in the order DictDb returns them and stops when the target is reached or
          // the candidates run out. For example, a target of 10 from 4 eligible words gives 4.
          while (filtered.size() < WordsOptions[WordsNo] && iterator.hasNext()) {
            int wordId = iterator.next();
            if (!persDb.isPresent(wordId)) {
              if (!persDb.isPresent(wordId)) {
                // Impolite words are skipped unless the preference allows them. Each check loads
                // the word from DictDb.
                if (Pref.getShowImpolite() || !dictDb.getWord(wordId).getImpolite()) {
                  filtered.add(wordId);
                }
              }
            }
          }
          break;

        case AM_RANDOM:
          // Return n random entries
          Random random = new Random();
          int randVal = 0;
          while (filtered.size() < WordsOptions[WordsNo] && unfiltered.size() > 0) {
            // Moves from the last position by a random step, wrapped to the current size. For
            // example, with 5 candidates, a position of 3 and a step of 4, the next position is 7
            // % 5 = 2.
            randVal = (randVal + random.nextInt(unfiltered.size())) % unfiltered.size();
            int wordId = unfiltered.get(randVal);
            if (!persDb.isPresent(wordId)) {
              if (Pref.getShowImpolite() || !dictDb.getWord(wordId).getImpolite()) {
                filtered.add(wordId);
              }
            }
            // Passing an int removes by index, not by value. Every candidate tried is removed
            // whether or not it is kept, so none is picked twice, and the loop ends once the list
            // is empty.
            unfiltered.remove(randVal);
          }
          break;
      }
      // Both databases are closed only after every candidate check is done.
      persDb.close();
      dictDb.close();
      return filtered;
    }
    
    @Override
    protected void onPostExecute(List<Integer> results) {
      // Results is null after onDestroy. The list is then left alone, but the flag is still
      // cleared.
      if (Results != null) {
        WordIds = results;
        // Every new word starts ticked, which matches the check-all box being created ticked.
        WordSelected = new boolean[WordIds.size()];
        for (int i = 0; i < WordSelected.length; i++) {
          WordSelected[i] = true;
        }
        refreshWords(true);
      }
      searching = false;
    }
  }

  /**
   * Every selection listener acts only when the value really changes. Rebuilding creates new
   * spinners set to the current value, and this check keeps them from starting another search.
   */
  AdapterView.OnItemSelectedListener languageListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
      if (index != LanguageId) {
        LanguageId = index;
        wordsAdded = false;
        refreshView(true, true);
      }
    }
    @Override public void onNothingSelected(AdapterView<?> parent) {}
  };
  
  AdapterView.OnItemSelectedListener noOfWordsListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
      if (index != WordsNo) {
        WordsNo = index;
        wordsAdded = false;
        refreshView(true, true);
      }
    }
    @Override public void onNothingSelected(AdapterView<?> parent) {}
  };

  AdapterView.OnItemSelectedListener modeListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
      if (index != Mode) {
        Mode = index;
        wordsAdded = false;
        refreshView(true, true);
      }
    }
    @Override public void onNothingSelected(AdapterView<?> parent) {}
  };

  AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
      if (Selection != index) {
        Selection = index;
        wordsAdded = false;
        refreshView(true, true);
      }
    }
    @Override public void onNothingSelected(AdapterView<?> parent) {}
  };

  AdapterView.OnItemSelectedListener sectionListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
      if (index != DictThesaurus.getSectionNo()) {
        // The new position is stored in DictThesaurus, which the category spinner and the next
        // search read.
        DictThesaurus.setSectionNo(index);
        wordsAdded = false;
        refreshView(true, true);
      }
    }
    @Override public void onNothingSelected(AdapterView<?> parent) {}
  };

  AdapterView.OnItemSelectedListener categoryListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
      if (index != DictThesaurus.getCategoryNo()) {
        DictThesaurus.setCategoryNo(index);
        wordsAdded = false;
        refreshView(true, true);
      }
    }
    @Override public void onNothingSelected(AdapterView<?> parent) {}
  };

  AdapterView.OnItemSelectedListener elementListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
      if (index != Element) {
        Element = index;
        wordsAdded = false;
        refreshView(true, true);
      }
    }
    @Override public void onNothingSelected(AdapterView<?> parent) {}
  };

  View.OnClickListener addListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      int no_selected = 0;
      // While a search runs no word is listed, so none counts as ticked.
      for (int i = 0; !searching && i < WordSelected.length; i++) {
        if (WordSelected[i]) {
          no_selected++;
        }
      }
      if (no_selected == 0) {
        Toast.makeText(VocabAddActivity.this, R.string.no_words_selected, Toast.LENGTH_LONG).show();
      } else {
        // The words are stored first, and then the view is rebuilt with search false so that the
        // words-added message replaces the list.
        addWords();
        wordsAdded = true;
        refreshView(true, false);
      }
    }
  };

  View.OnClickListener backListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Closes the screen without setting a result, unlike the system back button.
      finish();
    }
  };
  
  View.OnClickListener optionsListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Intent intent = new Intent(VocabAddActivity.this, VocabOptionsActivity.class);
      // Both child screens use request code 100, and onActivityResult redraws after either one.
      startActivityForResult(intent, 100);
    }
  };

  View.OnClickListener playerListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Intent intent = new Intent(VocabAddActivity.this, VocabPlayerActivity.class);
      startActivityForResult(intent, 100);
    }
  };

  // ============================
  // "Refresh button" - i.e. get a new list of words
  // ============================
  View.OnClickListener refreshListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Clearing wordsAdded lets the new list be shown and not the added message.
      wordsAdded = false;
      refreshView(true, true);
    }
  };

  View.OnClickListener selectAllListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Ticks every word and redraws the full list so that each box shows the new state.
      for (int i = 0; i < WordSelected.length; i++) {
        WordSelected[i] = true;
      }
      refreshWords(true);
    }
  };

  View.OnClickListener selectNoneListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Unticks every word. After this, the add button reports that no words are selected.
      for (int i = 0; i < WordSelected.length; i++) {
        WordSelected[i] = false;
      }
      refreshWords(true);
    }
  };

  CompoundButton.OnCheckedChangeListener selectedListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // While a search runs there is no list to tick yet.
      if (searching) {
        return;
      }
      int tag = buttonView.getId();
      // Check-all sets every word and redraws so that each box shows the change. A single box
      // already shows its own state and only updates its entry.
      if (tag == ID_CHECK_ALL) {
        for (int i = 0; i < WordSelected.length; i++) {
          WordSelected[i] = isChecked;
        }
        refreshWords(true);
      } else {
        for (int i = 0; i < WordIds.size(); i++) {
          // A box's view id is matched against the word ids, so the entry with the same id takes
          // the new tick.
          if (tag == WordIds.get(i)) {
            WordSelected[i] = isChecked;
          }
        }
      }
    }
  };
}
