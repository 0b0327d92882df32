/*
 * Robolectric tests of the vocabulary options screen. Each spinner, switch and seek bar writes its
 * Pref value as it changes, and the choices show again after the activity is recreated. The
 * date-range spinner fills the From and To buttons, which are enabled only for the custom range
 * and open date pickers. DayNumber converts between calendar dates in the local time zone and the
 * integer day numbers kept in Pref.
 */
package com.miterix.ead21;

import static com.miterix.ead21.LearnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VocabOptionsActivityTest {

    @Before
    public void setUp() throws Exception {
        host();
    }

    /** The From and To date buttons. */
    static List<Button> dates(Activity a) {
        List<Button> out = new ArrayList<>();
        // The exact-class check keeps plain Buttons and drops subclasses such as Switch, which
        // also extends Button.
        for (Button b : views(a, Button.class)) if (b.getClass() == Button.class) out.add(b);
        return out;
    }

    static void flip(Activity a, int label) {
        // Switches are matched by their label text, and each one that matches is clicked once,
        // which toggles it.
        for (Switch s : views(a, Switch.class)) if (s.getText().toString().equals(a.getString(label))) click(s);
    }

    static void pickDate(Button b, int y, int m, int d) {
        click(b);
        // The click shows a DatePickerDialog; updateDate takes a zero-based month, the positive
        // button delivers the pick, and idle() runs the callbacks that follow.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void optionsAreStoredAndShownAgain() {
        ActivityController<VocabOptionsActivity> c = Robolectric.buildActivity(VocabOptionsActivity.class).setup();
        VocabOptionsActivity a = c.get();
        int today = DayNumber.today();
        choose(spinner(a, R.string.date_range), 4);   // last week
        // "Last week" sets From to seven days before today and To to today, and the From button
        // shows that day in DayNumber's format while staying disabled.
        assertEquals(today - 7, Pref.getVocabFromDate());
        assertEquals(today, Pref.getVocabToDate());
        assertEquals(DayNumber.toString(today - 7, a), dates(a).get(0).getText().toString());
        assertFalse(dates(a).get(0).isEnabled());

        choose(spinner(a, R.string.direction), 1);
        choose(spinner(a, R.string.swipe_rating), 2);
        choose(spinner(a, R.string.max_cycle_words), 2);
        choose(spinner(a, R.string.max_cycles), 4);
        flip(a, R.string.play_sounds);
        flip(a, R.string.show_hidden);
        SeekBar ask = views(a, SeekBar.class).get(0);
        ask.setProgress(5);
        // The value is stored when tracking stops, so the listener is called by hand as at the end
        // of a drag; progress 5 is saved as ask time 6.
        shadowOf(ask).getOnSeekBarChangeListener().onStopTrackingTouch(ask);
        assertEquals(1, Pref.getVocabDirection());
        assertEquals(2, Pref.getVocabSwipeRating());
        // Some spinners map positions to values: max-cycle-words item 2 gives 15 and max-cycles
        // item 4 gives 5, while direction and swipe rating store their positions as chosen.
        assertEquals(15, Pref.getMaxVocabCycleWords());
        assertEquals(5, Pref.getMaxVocabCycles());
        assertTrue(Pref.getVocabPlaySound() && Pref.getVocabShowHidden());
        assertEquals(6, Pref.getAskTime());

        c.recreate();
        a = c.get();
        // After recreate the same spinner positions and seek-bar progress must show again.
        assertEquals(4, spinner(a, R.string.date_range).getSelectedItemPosition());
        assertEquals(2, spinner(a, R.string.max_cycle_words).getSelectedItemPosition());
        assertEquals(4, spinner(a, R.string.max_cycles).getSelectedItemPosition());
        assertEquals(5, views(a, SeekBar.class).get(0).getProgress());
        stop(c);
    }

    @Test
    public void dayNumbersFollowTheLocalDateWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set for the whole JVM, so the old zone is saved and put back in
        // finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Calendar evening = Calendar.getInstance();
            // 21:00 on 5 March in New York is already the 6th in UTC, so a day number taken from
            // UTC would be one too high; it must equal the epoch-day count of the local date 5
            // March.
            evening.set(2026, Calendar.MARCH, 5, 21, 0);   // 02:00 on the 6th in UTC
            int day = (int) java.time.LocalDate.of(2026, 3, 5).toEpochDay();
            assertEquals(day, DayNumber.toDayNumber(evening));
            android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
            // DayNumber.toString must match the platform's locale date format for the same local
            // day.
            assertEquals(android.text.format.DateFormat.getDateFormat(app).format(evening.getTime()),
                    DayNumber.toString(day, app));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fromAndToDatesArePickedAndChooseTheList() {
        VocabLearningActivityTest.addWords(1);
        ActivityController<VocabOptionsActivity> c = Robolectric.buildActivity(VocabOptionsActivity.class).setup();
        VocabOptionsActivity a = c.get();
        choose(spinner(a, R.string.date_range), 7);   // from - to
        // The custom range enables the date buttons.
        assertTrue(dates(a).get(0).isEnabled());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the values pass
        // straight through.
        int y = yesterday.get(Calendar.YEAR), m = yesterday.get(Calendar.MONTH), d = yesterday.get(Calendar.DAY_OF_MONTH);
        pickDate(dates(a).get(0), y, m, d);
        pickDate(dates(a).get(1), y, m, d);
        // Both ends set to yesterday give day number today - 1, so a word added today falls
        // outside and the learning screen shows no_vocab.
        assertEquals(DayNumber.today() - 1, Pref.getVocabFromDate());
        assertEquals(DayNumber.today() - 1, Pref.getVocabToDate());
        stop(c);

        ActivityController<VocabLearningActivity> list = Robolectric.buildActivity(VocabLearningActivity.class).setup();
        assertTrue(shows(list.get(), list.get().getString(R.string.no_vocab)));
        stop(list);
    }
}
