/*
 * Shows a scrollable list of dictionary words for one selectable language, ordered by a collation,
 * with a language spinner and a start-text box above it. onCreate restores the language, collation
 * and start text from saved state or preferences, loads the word ID array with getIndex, builds
 * the control strip through refreshControls and attaches DictionaryAdapter, which renders each row
 * from wordIds. The spinner and editor listeners change that shared state, reload the array when
 * needed and jump to a word with findFirstWord. A pinch, fed through dispatchTouchEvent to the
 * stretcher, cuts the adapter down to two rows until the gesture ends, and the current ID array is
 * handed to WordActivity on each control rebuild and row render.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class DictionaryActivity extends Activity {

    private static final String STATE_LANGUAGE_ID = "LanguageId";
    private static final String STATE_COLLATE = "Collate";
    private static final String STATE_START_TEXT = "StartText";

    /**
     * True while a pinch is in progress; the adapter then reports only two rows, starting at
     * scalingFirst.
     */
    private boolean scalingChanging;
    private ScaleGestureDetector scaleDetector;
    /**
     * First visible list position captured when a pinch starts; it offsets row positions while
     * scaling and is restored as the selection when the pinch ends.
     */
    private int scalingFirst;


    private int LanguageId;
    private int collate;              // collation for column of listed entries
    private String StartText;

    /**
     * Word IDs for the current language and collation, in list order; list position i shows
     * wordIds[i].
     */
    private int[] wordIds;
    private List<Language> indexes;

    private EditText StartEdittext;
    private LinearLayout Control;
    private ListView listView;

    public DictionaryActivity() {
        scalingChanging = false;
        scalingFirst = 0;
        LanguageId = 0;
        collate = 0;
        StartText = "";
        StartEdittext = null;
    }

    /**
     * Stretcher object pinches to stretch and locks on selected node
     */
    private Stretcher stretcher = new Stretcher() {

        // The first call of a pinch records the first visible row and switches the adapter to its
        // two-row mode; the call with last set scrolls back to that row and restores the full
        // count. Every call redraws the rows and rebuilds the controls.
        public void reDraw(boolean last) {
            if (!scalingChanging) {
                scalingFirst = listView.getFirstVisiblePosition();
                scalingChanging = true;
            }

            if (last) {
                listView.setSelection(scalingFirst);
                scalingChanging = false;
            }

            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            refreshControls();
        }
    };


    /**
     * onCreate is called whenever the activity is created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When initialisation fails, the rest of onCreate does not run.
        if (!Initialise.init(this))
            return;

        // get entry from saved state, or from preferences
        if (savedInstanceState != null) {
            LanguageId = savedInstanceState.getInt(STATE_LANGUAGE_ID);
            collate = savedInstanceState.getInt(STATE_COLLATE);
            StartText = savedInstanceState.getString(STATE_START_TEXT);
        }
        else {
            LanguageId = Pref.getSearchIndex();
            // With no saved state, the collation falls back to the default for the preferred
            // language and the start text is empty, so no jump is made.
            collate = Collate.getDefault(Language.getIndexes().get(LanguageId));
            StartText = "";
        }
        // The index must be loaded before refreshControls and the adapter, since both read
        // wordIds.
        getIndex();

        ActionBarListener.open(this, R.layout.action_main, "#dictionary");
        ActionBarListener.hideOption(this, R.id.dictionary);
        ActionBarListener.setTitle(this, R.string.dictionary_title);

        Maker maker = new Maker(this);
        int width = getResources().getDisplayMetrics().widthPixels;
        LinearLayout layout = maker.makeVerticalLayout(this);
        layout.setBackgroundColor(Colour.getControlBackground());

        // The control strip is added before the list view, so it sits above it; refreshControls
        // can run before listView exists because it does not touch the list.
        Control = maker.makeVerticalLayout(layout, width);
        refreshControls();

        layout.addView(maker.makeHorizLine(2, Colour.getLine()));

        listView = maker.makeListView(layout, width);
        listView.setAdapter(new DictionaryAdapter());
        // A restored start text repositions the list at that word, which needs listView and its
        // adapter already in place.
        if (StartText.length() > 0)
            findFirstWord();

        // activate stretcher when necessary to adjust contents
        scaleDetector = new ScaleGestureDetector(this, stretcher);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These three values are exactly what onCreate reads back when the activity is recreated.
        outState.putInt(STATE_LANGUAGE_ID, LanguageId);
        outState.putInt(STATE_COLLATE, collate);
        outState.putString(STATE_START_TEXT, StartText);
        super.onSaveInstanceState(outState);
    }

    /**
     * onCreateOptionsMenu is called when the Menu button is pressed
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MainMenu.menuCreate(menu);
        return true;
    }

    /**
     * onOptionsItemSelected is called when a menu item is selected
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        MainMenu.menuSelect(this, item.getItemId(), "#dictionary");
        return true;
    }

    /**
     * onContextItemSelected is called when a context menu item is selected
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        ItemMenu.menuSelect(this, item.getItemId());
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Controls are rebuilt whatever the request or result code, which also hands wordIds to
        // WordActivity again.
        refreshControls();
    }

    @Override
    public void onBackPressed() {
        // finish and return to calling activity
        WordActivity.clearWordIds();
        // The word list held by WordActivity is cleared before a cancelled result is returned.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WordActivity.clearWordIds();
    }

    /**
     * dispatchTouchEvent is inserted to handle pinch and zoom gestures for stretcher
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        /* dispatchTouchEvent gets first chance at motions, so ListView will
        do a fling if it can before it can do a pinch */
        super.dispatchTouchEvent(event);
        // The default dispatch runs first but its result is discarded; the value returned is
        // whether the scale detector consumed the event.
        return scaleDetector.onTouchEvent(event);
    }


    private void refreshControls() {
        Maker maker = new Maker(this);
        Control.removeAllViews();
        Control.setBackgroundColor(Colour.getControlBackground());

        int width = getResources().getDisplayMetrics().widthPixels;
        // Screens at least 800 pixels wide put the spinner and editor on one row and add short
        // language codes; narrower screens stack a labelled spinner above a start-at row.
        boolean WideScreen = (width >= 800);


        // get the list of languages in the index
        com.miterix.ead21.SpinnerAdapter adapter =
                new com.miterix.ead21.SpinnerAdapter(this);
        if (!WideScreen)
            adapter.setLabel(R.string.language);

        // Each language contributes its name, plus its code on wide screens, in the order of
        // Language.getIndexes().
        List<Language> indexes = Language.getIndexes();
        for (int lan = 0; lan < indexes.size(); lan++) {
            if (WideScreen)
                adapter.addStringShort(indexes.get(lan).getCode());

            adapter.addString(indexes.get(lan).getName(maker.isArabic()));
        }

        // The spinner opens on LanguageId, and languageListener receives later selections.
        Spinner LanguageSpinner = adapter.makeSpinner(LanguageId, languageListener);


        // initialise word editor
        StartEdittext = new EditText(this);
        StartEdittext.setText(StartText);
        StartEdittext.setOnEditorActionListener(editorListener);
        StartEdittext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        StartEdittext.setSingleLine(true);

        // Arabic languages get the Arabic typeface and Arabic medium size; other languages get
        // only the standard medium size.
        if (indexes.get(LanguageId).isArabic()) {
            StartEdittext.setTypeface(Font.getArabic());
            StartEdittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getARMediumSize());
        }
        else
            StartEdittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getMediumSize());

        StartEdittext.setTextColor(Color.BLACK);
        StartEdittext.setCursorVisible(true);
        StartEdittext.setMinWidth(width / 3);
        StartEdittext.setBackgroundResource(R.drawable.rounded_corners_border);


        // display the controls
        if (WideScreen) {
            Layout layout = new Layout(this);
            layout.setBackgroundColor(Colour.getControlBackground());

            layout.addView(LanguageSpinner, Layout.LEFT);
            layout.addView(StartEdittext, Layout.LEFT);
            layout.generate(Control, getResources().getDisplayMetrics().widthPixels);
        }
        else {
            Control.addView(LanguageSpinner);

            Layout layout = new Layout(this);
            layout.addTV(maker.makeTextView(R.string.start_at,
                    Font.getMediumSize(),
                    Colour.getTitle()), Layout.LEFT);
            layout.addView(StartEdittext, Layout.RIGHT);
            layout.generate(Control, getResources().getDisplayMetrics().widthPixels);
        }

        Control.addView(maker.makeHorizLine(2, Colour.getLine()));

        // Hands WordActivity the current ID array under a title formatted with the language name.
        WordActivity.setWordIds(
                String.format(getString(R.string.word_title_dictionary),
                        Language.getIndexes().get(LanguageId).getName(maker.isArabic())),
                wordIds);
    }


    /**
     * Retrieve the index for a requested language
     */
    private void getIndex() {
        Language language = Language.getIndexes().get(LanguageId);
        DictDb dictDb = new DictDb();

        // Replaces wordIds with the IDs for this language code in the given collation order; the
        // database is closed once the array is fetched.
        wordIds = dictDb.getWordIndex(language.getCode(), collate);

        dictDb.close();
    }

    /**
     * Find the first occurrence of a starting word, and display at the top
     * of the list view.
     */
    private void findFirstWord() {
        DictDb dictDb = new DictDb();
        int wordId = dictDb.findInIndex(Language.getIndexes().get(LanguageId).getCode(), collate, StartText);
        dictDb.close();

        // The scan keeps the last index whose ID equals the found one and leaves position at 0 if
        // none matches; for wordIds {5, 9, 12} and a found ID of 9, row 1 is selected.
        int position = 0;
        for (int idx = 0; idx < wordIds.length; idx++) {
            if (wordIds[idx] == wordId) {
                position = idx;
            }
        }
        listView.setSelection(position);
    }

    /**
     * languageListener decides if the language selection has changed
     */
    AdapterView.OnItemSelectedListener languageListener =
            new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A report of the already active position does nothing, so re-selecting the
                    // current language does not reload the index or rebuild the controls.
                    if (position != LanguageId) {
                        LanguageId = position;
                        // A new language clears the start text, takes its default collation and
                        // reloads wordIds before the list is told to redraw.
                        StartText = "";
                        StartEdittext.setText("");

                        collate = Collate.getDefault(Language.getIndexes().get(LanguageId));
                        getIndex();
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        // The editor takes the new language's typeface and size, as the list does.
                        refreshControls();
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            };

    /**
     * editorListener decides if the editor action has changed
     */
    private TextView.OnEditorActionListener editorListener =
            new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    // Only the keyboard's search action is handled; any other action returns false
                    // and is left to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        StartText = StartEdittext.getText().toString();
                        // The collation may depend on the typed text; the index is reloaded only
                        // when the new collation differs, and the list then jumps to the text
                        // either way.
                        int new_collate = Collate.getForInput(Language.getIndexes().get(LanguageId), StartText);

                        if (new_collate != collate) {
                            collate = new_collate;

                            getIndex();
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }

                        findFirstWord();

                        // clear focus and hide keyboard
                        StartEdittext.clearFocus();
                        // After the search the editor loses focus and the soft keyboard is hidden.
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(StartEdittext.getWindowToken(), 0);

                        handled = true;
                    }

                    return handled;
                }
            };


    /**
     * DictionaryAdapter loads dictionary items into ListView
     */
    public class DictionaryAdapter extends ArrayAdapter<Object> {

        public DictionaryAdapter() {
            // The resource ID is never used, because getView builds each row itself.
            super(DictionaryActivity.this, -1);
        }

        public int getCount() {
            // During a pinch only two rows are reported, so only those are laid out at the
            // changing scale.
            return (scalingChanging ? 2 : wordIds.length);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int width = getResources().getDisplayMetrics().widthPixels;

            // A fresh row layout is built on every call and convertView is not reused; a database
            // handle is opened and closed for each row.
            LinearLayout layout = new LinearLayout(DictionaryActivity.this);
            DictDb dictDb = new DictDb();
            // While scaling, positions 0 and 1 map to scalingFirst and scalingFirst + 1.
            if (scalingChanging)
                position = position + scalingFirst;

            LayoutWord layoutWord = new LayoutWord(layout, width, wordIds[position]);
            layoutWord.makeExpandableWord(dictDb, wordIds[position], false);

            dictDb.close();

            Maker maker = new Maker(DictionaryActivity.this);
            // Every rendered row also hands the ID array to WordActivity again.
            WordActivity.setWordIds(
                    String.format(getString(R.string.word_title_dictionary),
                            Language.getIndexes().get(LanguageId).getName(maker.isArabic())),
                    wordIds);
            return layout;
        }
    }
}
