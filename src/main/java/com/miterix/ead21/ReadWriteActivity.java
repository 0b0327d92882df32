/*
 * Runs an exercise where a random Arabic dictionary word is fetched in the background and the user
 * copies it on an on-screen keyboard. SearchAsync loads the word into Form, resets the typed text
 * and sets whether the word is visible. Each key press in buttonListener updates writing, compares
 * it letter by letter with the word and stores a marked-up copy in markedWriting for display.
 * makeWrite rebuilds the control rows and the keyboard from the shared fields Form, writing,
 * markedWriting, ShowWord and HintKey whenever the word, its visibility or the hinted key changes.
 * Pinch gestures redraw the screen and the fling callback moves to a new word.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ReadWriteActivity extends Activity {

    // ------------- state keywords ---------------------------------------------
    private static final String STATE_FORM_ID = "formId";
    private static final String STATE_WRITING = "writing";
    private static final String STATE_MARKED = "markedWriting";
    private static final String STATE_SHOW_WORD = "ShowWord";

    // -------------- map form to writing ----------------------------------------
    private Dictword Form;                                                      // Current Dictionary word, to be typed
    private String writing;                                                     // letters typed so far, in international
    private String markedWriting;                                               // letters typed so far, marked up for display
    /**
     * Holds the value last returned by getHintKey, where -1 means no key is hinted; buttonListener
     * compares a fresh value against it to decide whether the keyboard must be rebuilt.
     */
    private int HintKey = 0;                                                    // keyboard key to hint
    /**
     * Whether the word to copy is shown in the second control row; set per word from the read-word
     * preference, toggled by the show button, and cleared by WordTimerTask or by the first key
     * press under IDO_WORD_KEY.
     */
    private boolean ShowWord = false;

    // -------------- async --------------------------------------------------------
    private boolean searching;                                                  // set before launching
    /**
     * Passed to DictDb.randomArabicForm by each background search; created in onCreate.
     */
    private RandomForm randomForm = null;

    // ---------------- scale-up/down gesture detection ----------------------------------------
    private ScaleGestureDetector scaleDetector;
    /**
     * The pinch direction passed in is ignored; every scale event rebuilds the whole screen.
     */
    private Stretcher stretcher = new Stretcher() {                       // for scaling by pinching fingers
        @Override
        public void reDraw(boolean up)
        {
            makeWrite();
        }
    };

    // ----------------------- swipe gesture detection ---------------------------------------
    private GestureDetector flingerDetector;
    /**
     * This callback moves to a new word, just as the Next button does.
     */
    private Flinger flinger = new Flinger() {                             // for gesture swiping
        @Override
        public void fling_wrong(View view)
        {
            next();
        }
    };

    /**
     * Replaced on every makeControls call, so buttonListener always writes into the view currently
     * on screen and a key press need not rebuild the layout.
     */
    private TextView writingView;
    /**
     * Created on the UI thread in onPostExecute, so WordTimerTask, which runs on the Timer's own
     * thread, can post its redraw back to the UI thread.
     */
    private Handler handler;                                                    // timing
    private Timer timer;                                                        // hides the word after five seconds

    //===========================================================================
    //
    //								Overrides
    //
    //===========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        searching = false;
        // If initialisation fails, the activity returns before any state or layout is set up.
        if (!Initialise.init(this)) return;

        randomForm = new RandomForm();
        Form = null;
        writing = "";
        markedWriting = "";
        ShowWord = true;
        // A saved form id of 0 means no word was loaded when state was saved, so the typed text is
        // not restored and a fresh search starts instead.
        if (savedInstanceState != null) {
            int formId = savedInstanceState.getInt(STATE_FORM_ID);
            if (formId != 0) {
                DictDb db = new DictDb();
                Form = db.getForm(formId);
                db.close();
                writing = savedInstanceState.getString(STATE_WRITING);
                markedWriting = savedInstanceState.getString(STATE_MARKED);
                ShowWord = savedInstanceState.getBoolean(STATE_SHOW_WORD);
            }
        }
        // Form is still null on first start, with no saved word, or when the saved id no longer
        // loads; startSearch also sets the "searching" message as markedWriting.
        if (Form == null) {
            startSearch();
        }
        ActionBarListener.open(this, R.layout.action_main, "#readwrite");
        ActionBarListener.setTitle (this, R.string.readwrite_title);

        // Both detectors are fed from dispatchTouchEvent rather than from any single view.
        scaleDetector = new ScaleGestureDetector(this, stretcher);
        flingerDetector = new GestureDetector(this, flinger);
        flinger.setContext(this);
        // Until the search finishes Form is null, so this first layout shows no word and no hint.
        makeWrite();
    }

    @Override
    public void onDestroy()
    {
        randomForm = null;
        // Cancelling the timer stops a pending hide task from redrawing an activity that is gone.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (Form == null) {
            // Zero is the marker onCreate checks for meaning no word to reload.
            savedInstanceState.putInt(STATE_FORM_ID, 0);
        } else {
            savedInstanceState.putInt(STATE_FORM_ID, Form.getFormId());
        }
        savedInstanceState.putString(STATE_WRITING, writing);
        savedInstanceState.putString(STATE_MARKED, markedWriting);
        savedInstanceState.putBoolean(STATE_SHOW_WORD, ShowWord);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MainMenu.menuCreate(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MainMenu.menuSelect(this, item.getItemId(), "#readwrite");
        return true;
    }


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        ItemMenu.menuSelect(this, item.getItemId());
        return true;
    }

    /**
     * Results from ReadLearnActivity and ReadOptionsActivity, both started with request code 100,
     * are ignored here.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data)
    {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Normal dispatch runs first so buttons and keys still get their clicks; its return value
        // is not used.
        super.dispatchTouchEvent(ev);
        boolean value = this.scaleDetector.onTouchEvent(ev);
        // The non-short-circuit |= makes the fling detector see every event even when the scale
        // detector has consumed it.
        value |= this.flingerDetector.onTouchEvent(ev);
        return value;
    }

    //===========================================================================
    //
    //					Display
    //
    //===========================================================================

    void makeControls(LinearLayout outerLayout, int width) {
        Maker maker = new Maker(this);
        Layout layout;
        ImageView icon;

        // icons are selected by index
        layout = new Layout (this);
        // First row: learn and settings icons on the left; next, visibility and play icons on the
        // right.
        layout.setBackgroundColor(Colour.getControlBackground());
        layout.setLeftMargin  (Font.getMediumSize()/2);
        layout.setRightMargin (Font.getMediumSize()/2);
        icon = maker.makeImageView (Image.READ, Font.getImageSize(Font.LARGE), learnListener);
        layout.addIV (icon, Layout.LEFT);
        icon = maker.makeImageView (Image.SETTINGS, Font.getImageSize(Font.LARGE), optionsListener);
        layout.addIV (icon, Layout.LEFT);
        icon = maker.makeImageView (Image.NEXT, Font.getImageSize(Font.LARGE), nextListener);
        layout.addIV (icon, Layout.RIGHT);
        // The icon reflects the current ShowWord, so after showListener toggles it the rebuild
        // swaps the icon.
        icon = maker.makeImageView (ShowWord? Image.VISIBLE : Image.HIDDEN, Font.getImageSize(Font.MEDIUM), showListener);
        layout.addIV (icon, Layout.RIGHT);
        icon = maker.makeImageView (Image.PLAY, Font.getImageSize(Font.MEDIUM), playListener);
        layout.addIV (icon, Layout.RIGHT);
        layout.generate(outerLayout, width);

        layout = new Layout (this);
        layout.setBackgroundColor(Colour.getControlBackground());

        layout.addTV(maker.makeTextView(R.string.copy_word, Font.getMediumSize(), Colour.getLabel()), Layout.LEFT);
        // The word is drawn in Arabic script only when one is loaded and visible; otherwise the
        // row holds just its label.
        if (Form != null && ShowWord) layout.addTV(
            maker.makeARTextView (Arabic.interToArabic(Form.getWord(),1), Font.getARMediumSize(), Colour.getText()), Layout.RIGHT);
        layout.generate(outerLayout, width);

        layout = new Layout (this);
        layout.setBackgroundColor(Colour.getControlBackground());
        layout.addTV(maker.makeTextView(R.string.your_word, Font.getMediumSize(), Colour.getLabel()), Layout.LEFT);
        // Third row shows the typed text, with the correctness markup from buttonListener rendered
        // through Render.highlight.
        writingView = maker.makeARTextView ("", Font.getARMediumSize(), Colour.getText());
        writingView.setText(Render.highlight(markedWriting));
        writingView.setBackgroundResource(R.drawable.rounded_corners_border);
        // A minimum width of a third of the screen keeps the bordered box visible while nothing
        // has been typed.
        writingView.setMinimumWidth(width/3);
        layout.addTV(writingView, Layout.RIGHT);
        layout.generate(outerLayout, width);

        outerLayout.addView(maker.makeHorizLine(2, Colour.getLine()));
    }

    /**
     * Returns the keyboard position of the next letter the user should type, the one at index
     * writing.length() in the word, or -1 when no word is loaded, the word is fully typed, the
     * letter is unknown or the hint preference rules it out. For example, with a four-letter word
     * and two letters typed, the hint is for the word's third letter.
     */
    private int getHintKey ()
    {
        if (Form != null) {
            String RWord = Form.getWord();
            if (writing.length() < RWord.length()) {
                // A letter with no key of its own is hinted at the key the listener accepts for it.
                DictLetter letter = DictLetter.findByInter(keyed(RWord.charAt(writing.length())));
                if (letter != null) {
                    // IDO_HINT_ALWAYS hints every letter; IDO_HINT_GROUP hints only letters whose key
                    // group is at or above the chosen read group.
                    if (Pref.getReadHint() == ReadOptionsActivity.IDO_HINT_ALWAYS || (
                            Pref.getReadHint() == ReadOptionsActivity.IDO_HINT_GROUP &&
                            letter.getKeyGroup() >= Pref.getReadGroup()))
                    return letter.getKeyPos();
                }
            }
        }
        return -1;
    }

    /** The letter whose key types c: ى is typed at the alif key, ق said as a glottal stop at the ق key. */
    private static char keyed(char c) {
        // The same mapping is used for the hint and for the correctness check, so both agree on
        // which key a letter belongs to.
        if (c == Arabic.inter(3)) return Arabic.inter(2);
        if (c == Arabic.inter(35)) return Arabic.inter(34);
        return c;
    }

    private void next () {
        // Form keeps the old word until the search ends, so this redraw still shows it, now with
        // the "searching" text; onPostExecute redraws again with the new word.
        startSearch(); // activate in background
        HintKey = getHintKey();
        makeWrite();
    }

    /**
     * Builds a fresh layout tree on each call: the control rows first, then the keyboard with a
     * backspace key and the current hint.
     */
    private void makeWrite() {
        Maker maker = new Maker(this);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        LinearLayout originalLayout = maker.makeVerticalLayout(this);
        LinearLayout mainLayout;

        // On a wider screen the controls are added to the outer layout ahead of the scroll area,
        // so only the keyboard scrolls.
        if (screenWidth < 450) {
            // for a small screen, controls scroll together with the keyboard
            mainLayout = maker.makeVerticalScroll(originalLayout, screenWidth);
            makeControls(mainLayout, screenWidth);
        } else {
            makeControls(originalLayout, screenWidth);
            mainLayout = maker.makeVerticalScroll(originalLayout, screenWidth);
        }

        Keyboard keyboard = new Keyboard(this);
        keyboard.setBackspace(true);
        if (Form != null) {
            // HintKey is refreshed here so it matches the drawn keyboard, which buttonListener
            // later compares against; without a word no key is hinted.
            HintKey = getHintKey();
            keyboard.setHintKey(HintKey);
        }
        keyboard.makeKeyboard(mainLayout, buttonListener);
    }

    private void startSearch() {
        // The flag stops a second task from starting while one runs; extra Next taps during a
        // search only reset the message.
        if (!searching) {
            searching = true;
            new SearchAsync().execute();
        }
        markedWriting = getString(R.string.searching);
        // writingView is still null when onCreate calls this before its first makeWrite.
        if (writingView != null ) writingView.setText(markedWriting);
    }


    //===========================================================================
    //
    //					Execute search in the background
    //
    //===========================================================================

    private class SearchAsync extends AsyncTask<Void, Void, Dictword>
    {
        public SearchAsync() { }

        /**
         * Runs on a worker thread with its own DictDb: it picks a random Arabic form id and loads
         * that form.
         */
        protected Dictword doInBackground(Void... params) {
            Dictword form;
            DictDb db = new DictDb();
            form = db.getForm(db.randomArabicForm(randomForm));
            db.close();
            return form;
        }

        /**
         * Runs on the UI thread, so it can replace the shared fields and rebuild the screen.
         */
        protected void onPostExecute(Dictword form)
        {
            Form = form;
            writing = "";
            markedWriting = getString(R.string.start_typing);
            // IDO_WORD_HIDE hides the word from the start; IDO_WORD_TIME shows it and then hides it
            // after five seconds through WordTimerTask. The previous word's timer is cancelled, so it
            // cannot hide this word early.
            ShowWord = (Pref.getReadWord() != ReadOptionsActivity.IDO_WORD_HIDE);
            if (Pref.getReadSound() == ReadOptionsActivity.IDO_SOUND_AUTO) {
                // Automatic playback happens only for words that have a sound id above zero.
                if (Form.getSoundId() > 0) Playsound.play(ReadWriteActivity.this, Form.getSoundId());
            }
            if (timer != null) timer.cancel();
            if (Pref.getReadWord() == ReadOptionsActivity.IDO_WORD_TIME) {
                // A new handler and timer are made for each timed word; the five-second task hides
                // the word and redraws.
                handler = new Handler ();
                WordTimerTask timerTask = new WordTimerTask();
                timer = new Timer();
                timer.schedule(timerTask, 5000); // 5 secs
            }
            makeWrite();
            // Cleared only after the redraw, so a tap on Next during this update cannot start an
            // overlapping search.
            searching = false;
        }
    }

    /**
     * Runs on the Timer's thread: it clears ShowWord there and posts makeWrite to the handler so
     * the views are rebuilt on the UI thread.
     */
    private class WordTimerTask extends TimerTask {
        @Override
        public void run()
        {
            ShowWord = false;
            handler.post(new Runnable()
            {
                public void run()
                {
                    makeWrite();
                }
            });
        }
    }

    //===========================================================================
    //
    //								Listeners
    //
    //===========================================================================

    // key presses from the keyboard made in makeWrite()
    private View.OnClickListener buttonListener = new View.OnClickListener() {
        // Key ids work like this: with n letters, ids up to n are letter key positions, n+1
        // appends one fixed character, and anything above n+1 is backspace.
        public void onClick(View v)
        {
            DictLetter letter;
            int id = v.getId();
            char c;
            // Until the first search has found a word there is nothing to copy, so keys are ignored.
            if (Form == null) return;
            if (id > DictLetter.count() +1) {
                // Backspace on empty writing leaves it empty.
                if (writing.length() > 0) writing = writing.substring(0, writing.length()-1);
            } else if (id > DictLetter.count()) {
                writing += Arabic.inter(67);
            } else {
                letter = DictLetter.findByKeyPos(id);
                c = (char) letter.getInter();
                // This key repeats the previous character instead of adding its own; with nothing
                // typed yet it has no effect.
                if (c  == Arabic.inter(51)) {
                    if (writing.length() > 0) {
                        writing += writing.charAt(writing.length() - 1); // simply doubles last letter
                    }
                } else writing += String.format ("%c", c);
            }

            // insert the word's next character automatically when it is one of two special characters
            String RWord = Form.getWord();
            // Only one character is inserted per key press. Because this check also runs after
            // backspace, deleting an inserted character re-inserts it at once: writing "xS" with S
            // special becomes "x" and then "xS" again.
            int i = writing.length();
            if (i < RWord.length()) {
                c = RWord.charAt(i);
                if (c == Arabic.inter(68) || c == Arabic.inter(52)) {
                    writing += String.format ("%c", c);
                }
            }

            // mark up text for highlighting, first in interlateral format
            StringBuilder out_text = new StringBuilder();
            // Each typed character is correct when its keyed form matches the word's at the same
            // index; characters typed past the word's end count as correct. A marker is inserted
            // wherever correctness changes: inter(73) starts a wrong run and inter(74) ends it.
            // For example, with word "abcd" and typed "abxd" the output is "ab", inter(73), "x",
            // inter(74), "d".
            i = 0;
            boolean good = true;
            while (i < writing.length()) {
                boolean correct = true;
                if (i < RWord.length()) {
                    // some letters of the word are accepted as typed in another form
                    // Both the expected and the typed letter are substituted, so typing either
                    // form of these letters is accepted at that position.
                    if (keyed(writing.charAt(i)) != keyed(RWord.charAt(i))) correct = false;
                }
                if (correct != good) {
                    // good starts true, so no marker is written before a leading correct run.
                    out_text.append(correct ? Arabic.inter(74) : Arabic.inter(73));
                }
                out_text.append(writing.charAt(i));
                i++;
                good = correct;
            }
            // A wrong run that reaches the end of the text is closed here so its marker pair is
            // complete.
            if (!good) out_text.append(Arabic.inter(74));

            // The marked text is converted to Arabic script, markers included, before
            // highlighting.
            markedWriting = Arabic.interToArabic(out_text.toString(),1);
            writingView.setText(Render.highlight(markedWriting));

            // Any change to the hint key or to the word's visibility requires a redraw
            int newHintKey = getHintKey();
            boolean updateKB = false;
            if (newHintKey != HintKey) {
                HintKey = newHintKey;
                updateKB = true;
            }
            // Under IDO_WORD_KEY the word is hidden from the first key press onward.
            if (ShowWord && Pref.getReadWord() == ReadOptionsActivity.IDO_WORD_KEY) {
                ShowWord = false;
                updateKB = true;
            }
            if (updateKB) makeWrite();
        }
    };

    // "Next" button
    View.OnClickListener nextListener = new View.OnClickListener() {
        public void onClick(View v) {
            next();
        }
    };

    // "show/hide" button
    View.OnClickListener showListener = new View.OnClickListener() {
        public void onClick(View v) {
            // A full rebuild is needed so both the word row and the visibility icon change.
            ShowWord = !ShowWord;
            makeWrite();
        }
    };

    // "play sound" button
    View.OnClickListener playListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Until the first search has found a word there is nothing to play.
            if (Form != null) Playsound.play(ReadWriteActivity.this, Form.getSoundId());
        }
    };

    // "quiz/learn" button
    View.OnClickListener learnListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ReadWriteActivity.this, ReadLearnActivity.class);
            // Request code 100 is shared with the options button; onActivityResult ignores both
            // results.
            startActivityForResult(intent, 100);
        }
    };

    // "options" button
    View.OnClickListener optionsListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(ReadWriteActivity.this, ReadOptionsActivity.class);
            startActivityForResult(intent, 100);
        }
    };
}
