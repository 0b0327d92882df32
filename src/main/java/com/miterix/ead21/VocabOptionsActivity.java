/*
 * Builds a settings screen for vocabulary practice and the auto-player, and writes each change
 * straight to the Pref store. refreshOptions builds every control from the current Pref values,
 * and the listeners write the user's choices back. A few choices (the date range, a picked date,
 * and returns from other screens) trigger a rebuild so dependent controls match the new settings.
 * The date range is stored as a from/to pair of day numbers, which setDateRange works out from the
 * chosen "since" option. The static dateDlg carries which date button was pressed through to the
 * date picker's callback.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.Calendar;

/**
 * An activity containing vocabulary run-time options.
 */

public class VocabOptionsActivity extends Activity {

    /**
     * These values are the positions in the since spinner, so their order must match the since
     * array resource; setDateRange and the from/to button enabling both compare the stored spinner
     * position against them.
     */
    private static final int RANGE_TODAY = 0;       // maps to R.array.since_array
    private static final int RANGE_YESTERDAY = 1;
    private static final int RANGE_TWO_DAYS_AGO = 2;
    private static final int RANGE_THREE_DAYS_AGO = 3;
    private static final int RANGE_LAST_WEEK = 4;
    private static final int RANGE_LAST_MONTH = 5;
    private static final int RANGE_ALL = 6;
    /**
     * The only range where the user picks both dates; setDateRange has no case for it, so stored
     * from/to dates are kept as they are.
     */
    private static final int RANGE_SPECIFIED = 7;

    /**
     * Spinner index and stored value are tied through this array: refreshOptions lists these
     * values in order and MaxWordsListener maps the picked position back, e.g. position 2 is
     * stored as 15.
     */
    private static final int[] WordsOptions = { 5, 10, 15, 20};
    /**
     * The cycles spinner offers 1 to MAX_CYCLES, with position = cycles - 1.
     */
    private static final int MAX_CYCLES = 10;

    // Date dialog states
    private static final int DATE_FROM = 0;
    /**
     * Also used as the view id of the "to" date button, just as DATE_FROM is for the "from"
     * button, so a click's view id says which date is being edited.
     */
    private static final int DATE_TO = 1;

    /**
     * Static, so it is shared by every instance of this activity. It holds which date button
     * opened the picker, because onDateSet is not told which button it was.
     */
    private static int dateDlg = DATE_FROM;


    /**
     * Gets every touch through dispatchTouchEvent and reports pinch gestures to the stretcher,
     * which redraws the screen.
     */
    private ScaleGestureDetector scaleDetector;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view is made, ahead of the action bar and option controls built below.
        Initialise.init(this);

        // Create the top action bar
        ActionBarListener.open(this, R.layout.action_leaf, "#vocaboptions");
        ActionBarListener.setTitle(this, R.string.vocab_options_title);

        // The stretcher field is set when the instance is created, so it already exists here.
        scaleDetector = new ScaleGestureDetector(this, stretcher);

        // Works out the from/to dates from today before the first build, so the date buttons show
        // current values for relative ranges.
        setDateRange();
        refreshOptions();
    }


    /* **************
     * Action icons *
     ****************
     */

    // Back
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Hands an empty intent back with RESULT_OK, the same as onBackPressed, so the parent
            // sees the same result whichever way the user leaves.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    };


    // Add a vocabulary item
    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Request code 100 is shared with the player; onActivityResult ignores the code and
            // simply rebuilds.
            Intent intent = new Intent(VocabOptionsActivity.this, VocabAddActivity.class);
            startActivityForResult(intent, 100);
        }
    };


    // Start the vocabulary player
    View.OnClickListener playerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(VocabOptionsActivity.this, VocabPlayerActivity.class);
            startActivityForResult(intent, 100);
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MainMenu.menuCreate(menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The "#vocaboptions" tag passed here is the same one used when the action bar is opened
        // in onCreate.
        MainMenu.menuSelect(this, item.getItemId(), "#vocaboptions");
        return true;
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ItemMenu.menuSelect(this, item.getItemId());
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilds after any child activity returns, whatever the request or result code, so
        // values changed elsewhere are shown.
        refreshOptions();
    }


    @Override
    public void onBackPressed() {
        // Return to the parent activity with a result
        setResult(RESULT_OK, new Intent());
        finish();
    }


    // Font/image size scaling
    //
    private Stretcher stretcher = new Stretcher() {
        @Override
        public void reDraw(boolean changed_font_size) {
            // The changed_font_size flag is not used; every rescale leads to a full rebuild at the
            // new sizes.
            refreshOptions();
        }
    };


    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Each event first goes through normal dispatch so buttons, spinners and sliders still
        // work, then the scale detector also sees it; the value returned is the detector's.
        super.dispatchTouchEvent(e);
        return scaleDetector.onTouchEvent(e);
    }


    /********************
     * The options menu *
     ********************/

    //
    //
    private void refreshOptions() {

        // Rebuilds the whole screen from Pref values every time it is called, so no widget state
        // is kept between builds; each call makes a new top layout and new controls.
        Maker make = new Maker(this);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        LinearLayout topLayout = make.makeVerticalScroll(this);
        topLayout.setBackgroundColor(Colour.getControlBackground());

        // The action icons bar
        Layout bar = new Layout(this);
        bar.setBackgroundColor(Colour.getControlBackground());
        // Margins around the icon bar are a third of the medium font size, so they grow and shrink
        // when the user rescales.
        int margin = Font.getMediumSize() / 3;
        bar.setMargins(margin, margin, margin, margin);
        bar.addIV(make.makeImageView(Image.BACK, Font.getImageSize(Font.LARGE), backListener), Layout.LEFT);
        bar.addIV(make.makeImageView(Image.PLAYER, Font.getImageSize(Font.LARGE), playerListener), Layout.LEFT);
        bar.addIV(make.makeImageView(Image.ADD, Font.getImageSize(Font.LARGE), addListener), Layout.LEFT);
        bar.generate(topLayout, screenWidth);

        topLayout.addView(make.makeHorizLine(2, Colour.getLine()));

        //
        // Date range - changes General Preferences
        //

        SpinnerAdapter since = new SpinnerAdapter(this);
        since.setLabel(R.string.date_range);
        since.addResource(R.array.since_array);
        // The stored since value is used directly as the spinner position, which is why the
        // RANGE_* constants must follow the since array order.
        topLayout.addView(since.makeSpinner(Pref.getVocabSince(), sinceListener));

        Layout fromAndToLayout = new Layout(this);
        fromAndToLayout.addTV(make.makeTextView(R.string.from, Font.getMediumSize(),
                Colour.getLabel()), Layout.LEFT);

        // Only activate the dates if the range is "From" "To"
        Button fromBV = make.makeTextButtonView(DayNumber.toString(Pref.getVocabFromDate(), this),
                dateButtonListener);
        // The id lets dateButtonListener tell this button from the "to" button.
        fromBV.setId(DATE_FROM);
        // For any relative range the dates come from setDateRange, so both buttons are disabled
        // and given the bar background to show they cannot be changed.
        if (Pref.getVocabSince() != RANGE_SPECIFIED) {
            fromBV.setBackgroundColor(Colour.getControlBackground());
            fromBV.setEnabled(false);
        }
        fromAndToLayout.addBV(fromBV, Layout.LEFT);

        Button toBV = make.makeTextButtonView(DayNumber.toString(Pref.getVocabToDate(), this),
                dateButtonListener);
        if (Pref.getVocabSince() != RANGE_SPECIFIED) {
            toBV.setBackgroundColor(Colour.getControlBackground());
            toBV.setEnabled(false);
        }
        toBV.setId(DATE_TO);
        fromAndToLayout.addBV(toBV, Layout.RIGHT);

        fromAndToLayout.addTV(make.makeTextView(R.string.to, Font.getMediumSize(),
                Colour.getLabel()), Layout.RIGHT);

        fromAndToLayout.generate(topLayout, screenWidth);

        //
        // Direction
        //
        topLayout.addView(make.makeTextView(R.string.general_preferences, Font.getMediumSize(),
                Colour.getTitle()));

        SpinnerAdapter direction = new SpinnerAdapter(this);
        direction.setLabel(R.string.direction);
        direction.addResource(R.array.direction_array);
        topLayout.addView(direction.makeSpinner(Pref.getVocabDirection(), directionListener));


        /*
         * Vocabulary learning options
         */
        topLayout.addView(make.makeHorizLine(2, Colour.getLine()));

        topLayout.addView(make.makeTextView(R.string.vocab_learning_options, Font.getMediumSize(),
                Colour.getTitle()));

        // Play soundbites
        topLayout.addView(make.makeSwitch(R.string.play_sounds, Font.getMediumSize(),
                Pref.getVocabPlaySound(), playSoundListener));

        // Show hidden items
        topLayout.addView(make.makeSwitch(R.string.show_hidden, Font.getMediumSize(),
                Pref.getVocabShowHidden(), showHiddenListener));

        // Swipe Rating
        SpinnerAdapter swipeRating = new SpinnerAdapter(this);
        swipeRating.setLabel(R.string.swipe_rating);

        // The rating names array needs at least MAX_RATING + 1 entries, since the loop reads
        // ratings[0] to ratings[MAX_RATING]; each entry is shown as, e.g., "2 - " followed by the
        // name for rating 2.
        String[] ratings = getResources().getStringArray(R.array.rating_name);
        for (int r = 0; r <= VocabLearningActivity.MAX_RATING; r++) {
            swipeRating.addString(String.format("%d - %s", r, ratings[r]));
        }
        // The stored swipe rating is used directly as the spinner position because entry r stands
        // for rating r.
        topLayout.addView(swipeRating.makeSpinner(Pref.getVocabSwipeRating(),
                swipeRatingListener));

        /*
         * Auto-player options
         */
        topLayout.addView(make.makeHorizLine(2, Colour.getLine()));

        topLayout.addView(make.makeTextView(R.string.vocab_player_options, Font.getMediumSize(),
                Colour.getTitle()));


        // Time to ask
        int askTime = Pref.getAskTime();
        // The slider position is the ask time minus one, so a stored time of 5 shows at position 4
        // and askTimeListener adds the 1 back when stored.
        topLayout.addView(make.makeSlider(R.string.ask_time, 9, askTime - 1, (int) (screenWidth / 2.0),
                askTimeListener));

        // Time to display answer
        int answerTime = Pref.getAnswerTime();
        // Same offset as the ask slider: stored answer time 3 shows at position 2.
        topLayout.addView(make.makeSlider(R.string.answer_time, 9, answerTime - 1,
                (int) (screenWidth / 2.0), answerTimeListener));

        // A set of words to go round each cycle
        SpinnerAdapter maxWords = new SpinnerAdapter(this);
        maxWords.setLabel(R.string.max_cycle_words);
        // If the stored word count is not in WordsOptions, match stays 0 and the spinner shows the
        // first option, 5.
        int match = 0;
        for (int o = 0; o < WordsOptions.length; o++) {
            maxWords.addString(String.format("%d", WordsOptions[o]));
            if (WordsOptions[o] == Pref.getMaxVocabCycleWords())
                match = o;
        }
        topLayout.addView(maxWords.makeSpinner(match, MaxWordsListener));

        // Number of cycles
        SpinnerAdapter maxCycles = new SpinnerAdapter(this);
        maxCycles.setLabel(R.string.max_cycles);
        for (int c = 1; c <= MAX_CYCLES; c++) {
            maxCycles.addString(String.format("%d", c));
        }
        // A stored count of 1 shows at position 0, and 10 at position 9, the last entry.
        topLayout.addView(maxCycles.makeSpinner(Pref.getMaxVocabCycles() - 1, MaxCyclesListener));

        // Play examples
        topLayout.addView(make.makeSwitch(R.string.play_examples, Font.getMediumSize(),
                Pref.getVocabPlayExamples(), playExamplesListener));
    }


    // Date button
    //
    private View.OnClickListener dateButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remembers which button opened the picker, DATE_FROM or DATE_TO, for onDateSet to
            // read later.
            dateDlg = v.getId();

            // Set the date to today
            Calendar c = Calendar.getInstance();
            // The picker always opens on today's date, not on the stored from or to date.
            c.setTimeInMillis(System.currentTimeMillis());

            // Show the date picker dialog
            DatePickerDialog d = new DatePickerDialog(VocabOptionsActivity.this,
                    dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH) );

            d.show();
        }
    };


    /**
     * Turns the picked date into a day number, stores it as the from or to date, then rebuilds so
     * the button label shows it.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {

            // Starts from the current time and replaces year, month and day, so the time of day
            // stays as now; m is zero-based, as are DatePicker months and Calendar.MONTH.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, y);
            c.set(Calendar.MONTH, m);
            c.set(Calendar.DAY_OF_MONTH, d);

            // Stored dates are day numbers, the same unit setDateRange works in, e.g. today - 7.
            int dayNumber = DayNumber.toDayNumber(c);

            // Update the correct from/to date
            if (dateDlg == DATE_FROM)
                Pref.setVocabFromDate(dayNumber);
            else
                Pref.setVocabToDate(dayNumber);

            // Redraw with new settings
            refreshOptions();
        }
    };


    // Time range (since)
    //
    AdapterView.OnItemSelectedListener sinceListener = new AdapterView.OnItemSelectedListener() {
        // This checks against the stored value first because each rebuild makes a new spinner, and
        // Android spinners call onItemSelected when first laid out. Rebuilding on an unchanged
        // value would loop forever.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // When a new value is selected
            if (Pref.getVocabSince() != position) {
                Pref.setVocabSince(position);
                // The dates must be worked out again before the rebuild so the buttons show the
                // new range and are enabled or disabled to suit it.
                setDateRange();

                // Repaint with new settings
                refreshOptions();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };



    // Vocabulary direction
    //
    AdapterView.OnItemSelectedListener directionListener =
            new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            // Direction affects no other control, so it is stored without a rebuild.
            if (Pref.getVocabDirection() != position) {
                Pref.setVocabDirection(position);
                // No need to repaint
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };


    // Mix up the question order to random
    CompoundButton.OnCheckedChangeListener randomListener =
            new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked ) {
            // Like the other switch listeners, this writes only when the value differs from the
            // stored one.
            if (checked != Pref.getVocabRandom())
                Pref.setVocabRandom(checked);
        }
    };


    // Play a sound relating to the vocabulary
    CompoundButton.OnCheckedChangeListener playSoundListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked != Pref.getVocabPlaySound())
                Pref.setVocabPlaySound(checked);
        }
    };


    // Play example sentences
    CompoundButton.OnCheckedChangeListener playExamplesListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked != Pref.getVocabPlayExamples())
                Pref.setVocabPlayExamples(checked);
        }
    };



    // Show hidden vocab items
    CompoundButton.OnCheckedChangeListener showHiddenListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked != Pref.getVocabShowHidden())
                Pref.setVocabShowHidden(checked);
        }
    };



    // Time allowed to ask the question
    SeekBar.OnSeekBarChangeListener askTimeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Handled in onStopTrackingTouch
        }

        public void onStartTrackingTouch(SeekBar bar) {}

        public void onStopTrackingTouch(SeekBar bar) {
            // Adds back the offset used by the slider: position 0 is stored as 1 and position 9 as
            // 10. Storing waits until the drag ends, so intermediate positions are never written.
            int askTime = bar.getProgress() + 1;
            if (askTime != Pref.getAskTime())
                Pref.setAskTime(askTime);
        }
    };


    // Time displayed answer
    SeekBar.OnSeekBarChangeListener answerTimeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Handled in onStopTrackingTouch
        }

        public void onStartTrackingTouch(SeekBar bar) {}

        public void onStopTrackingTouch(SeekBar bar) {
            // Same offset as the ask time: releasing the slider at position 4 stores 5.
            int answerTime = bar.getProgress() + 1;
            if (answerTime != Pref.getAnswerTime())
                Pref.setAnswerTime(answerTime);
        }
    };


    // Swipe rating
    AdapterView.OnItemSelectedListener swipeRatingListener =
            new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The position is the rating itself, since the swipe rating spinner lists ratings 0 to
            // MAX_RATING in order.
            if (position != Pref.getVocabSwipeRating())
                Pref.setVocabSwipeRating(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };


    // The maximum number of words in each cycle
    AdapterView.OnItemSelectedListener MaxWordsListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
             // Maps the position back through WordsOptions, e.g. position 3 stores 20.
             if (WordsOptions[position] != Pref.getMaxVocabCycleWords())
                 Pref.setMaxVocabCycleWords(WordsOptions[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };


    // The number of cycles to play for each vocabulary category
    AdapterView.OnItemSelectedListener MaxCyclesListener =
            new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 stands for one cycle, so 1 is added before comparing and storing.
            if (position+1 != Pref.getMaxVocabCycles())
                Pref.setMaxVocabCycles(position+1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };


    /**
     * Sets the stored from/to day numbers from the stored since option, counting back from today.
     * If today is day 1000, for example, "last week" stores 993 to 1000, "last month" stores 972
     * to 1000, and "yesterday" stores 999 for both dates.
     */
    static void setDateRange() {

        switch (Pref.getVocabSince()) {
            case VocabOptionsActivity.RANGE_TODAY:
                Pref.setVocabFromDate(DayNumber.today());
                Pref.setVocabToDate(DayNumber.today());
                break;

            case VocabOptionsActivity.RANGE_YESTERDAY:
                Pref.setVocabFromDate(DayNumber.today()-1);
                Pref.setVocabToDate(DayNumber.today()-1);
                break;

            case VocabOptionsActivity.RANGE_TWO_DAYS_AGO:
                Pref.setVocabFromDate(DayNumber.today()-2);
                Pref.setVocabToDate(DayNumber.today()-2);
                break;

            case VocabOptionsActivity.RANGE_THREE_DAYS_AGO:
                Pref.setVocabFromDate(DayNumber.today()-3);
                Pref.setVocabToDate(DayNumber.today()-3);
                break;

            case VocabOptionsActivity.RANGE_LAST_WEEK:
                Pref.setVocabFromDate(DayNumber.today() - 7);
                Pref.setVocabToDate(DayNumber.today());
                break;

            case VocabOptionsActivity.RANGE_LAST_MONTH:
                Pref.setVocabFromDate(DayNumber.today() - 28);
                Pref.setVocabToDate(DayNumber.today());
                break;

            case VocabOptionsActivity.RANGE_ALL:
                // Day number 0 is the from date for "all", so the range runs from day 0 up to
                // today.
                Pref.setVocabFromDate(0);
                Pref.setVocabToDate(DayNumber.today());
                break;
        }
    }
}
