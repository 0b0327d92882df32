/*
 * Drives the launcher's Search screen as a user would, through RefTestSupport. Each test starts
 * from newProcess, so statics and stored options left by earlier tests are gone. It taps on-screen
 * keys found by their text, picks spinner entries by position, or sends Enter to an EditText.
 * Outcomes are read from the shown texts and from the intent the screen asked to start, which the
 * test starts itself when it wants to see that screen. A second newProcess inside a test acts as a
 * restart, so anything still seen afterwards must have been stored, not held in a static.
 */
package com.miterix.ead21;

import static com.miterix.ead21.RefTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Search, the launcher: on-screen keys, the device keyboard, the Egyptian index, the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Ids of the Search screen's Go, Back and Clear keys; findViewById looks the keys up by these
     * numbers, so they must match the ids the screen gives them.
     */
    private static final int GO = 10000, BACK = 10001, CLEAR = 10002;

    @Before
    public void freshApp() throws Exception {
        newProcess();
    }

    @Test
    public void onScreenKeysOpenSimilarWordsForAMisspeltWord() throws Exception {
        Activity search = launch();
        assertEquals(SearchActivity.class, search.getClass());
        assertFalse("an empty search can't start", search.findViewById(GO).isEnabled());
        // Six letters then one Back leaves five, so h-a-u-s-e-s becomes "hause", which text() then
        // requires to be shown.
        press(search, "h", "a", "u", "s", "e", "s");
        tap(search.findViewById(BACK));
        text(search, "hause");
        tap(search.findViewById(GO));
        // The Go tap only records the results intent; it is held here and started later, after the
        // early-return case below has run.
        Intent started = started(search, SearchResultsActivity.class);
        // a return to the results while the rest of them are laid out lists each word once
        Intent four = new Intent(search, SearchResultsActivity.class).putExtra("Word", "house")
                .putExtra("Index", "EN").putExtra("WordIds", new int[] {327, 102, 103, 104});
        // Built with create() alone, so the list is not fully laid out when the result comes back;
        // four ids in and four LayoutWord rows out shows that none was added twice.
        SearchResultsActivity early = Robolectric.buildActivity(SearchResultsActivity.class, four).create().get();
        early.onActivityResult(1, 0, null);
        idle();
        assertEquals(4, views(early.getWindow().getDecorView(), LayoutWord.class).size());
        // start() runs the recorded intent through setup and settles the looper, so the full
        // results, with house for the misspelt hause, are on screen.
        Activity results = start(started);
        assertTrue(screen(results), screen(results).contains("|house|"));
        // back from the results clears the word
        results.onBackPressed();
        // Robolectric does not hand the result back by itself; receiveResult passes the results
        // screen's own result code to Search, which must clear the word and disable Clear.
        shadowOf(search).receiveResult(started, shadowOf(results).getResultCode(), null);
        assertFalse(screen(search).contains("hause"));
        assertFalse(search.findViewById(CLEAR).isEnabled());
    }

    @Test
    public void deviceKeyboardListsMatchesOnTheSearchScreen() throws Exception {
        Activity search = launch();
        // Second spinner, first entry: after it the screen holds an EditText for the device
        // keyboard.
        select(search, 1, 0);
        EditText edit = views(search.getWindow().getDecorView(), EditText.class).get(0);
        enter(edit);
        assertNull("an empty word starts nothing", shadowOf(search).getNextStartedActivity());
        // The spaces around the word must not stop the match, and the matches appear on this
        // screen, so no activity is started.
        edit.setText(" kitchen ");
        enter(edit);
        idle();
        assertNull(shadowOf(search).getNextStartedActivity());
        assertTrue(screen(search), screen(search).contains("|kitchen|"));
        // the keyboard chosen is kept for the next start
        newProcess();
        assertEquals(1, views(launch().getWindow().getDecorView(), EditText.class).size());
    }

    @Test
    public void egyptianIndexWithArabicKeys() throws Exception {
        Activity search = launch();
        // First spinner, second entry for the Egyptian index; second spinner, third entry for keys
        // whose texts the press calls below must find.
        select(search, 0, 1);
        select(search, 1, 2);
        press(search, "\ufe8f", "\ufef1", "\ufe95", "\ufe8d");
        tap(search.findViewById(BACK));
        // The field's text is built with Arabic.interToArabic and the current vowel-mark option,
        // not written out, so it follows that conversion.
        text(search, Arabic.interToArabic("=_>", Pref.getTashkyl()));
        // Clear empties the field, which must disable Go again.
        tap(search.findViewById(CLEAR));
        assertFalse(search.findViewById(GO).isEnabled());
        press(search, "\ufe8f", "\ufef1", "\ufe95");
        tap(search.findViewById(GO));
        Activity results = next(search, SearchResultsActivity.class);
        assertTrue(screen(results), screen(results).contains("|biit|"));
        // index and keys are kept for the next start
        newProcess();
        // press() throws when no shown view has the key's text, so this passes only if both
        // choices came back after the restart.
        press(launch(), "\ufe8f");
    }

    @Test
    public void aSearchEndsOnTheScreenShownAfterATurnOrANewStart() throws Exception {
        // A controller gives the test the screen's lifecycle (pause, stop, destroy, recreate),
        // which launch() does not.
        ActivityController<SearchActivity> turn = Robolectric.buildActivity(SearchActivity.class).setup();
        press(turn.get(), "h", "a", "u", "s", "e");
        turn.get().findViewById(GO).performClick();     // the screen is closed before the search ends
        // The search begun by the click ends during idle(), after the screen is destroyed; the
        // destroyed screen must start nothing.
        turn.pause().stop().destroy();
        idle();
        assertNull(shadowOf(turn.get()).getNextStartedActivity());
        // a device-keyboard search ending after turns is kept by the screen shown
        turn = Robolectric.buildActivity(SearchActivity.class).setup();
        select(turn.get(), 1, 0);
        EditText edit = views(turn.get().getWindow().getDecorView(), EditText.class).get(0);
        edit.setText("kitchen");
        enter(edit);
        // The search ends while the second instance is shown, and its matches must still be on the
        // instance left after the next turn.
        turn.recreate();
        idle();
        turn.recreate();
        assertTrue(screen(turn.get()), screen(turn.get()).contains("|kitchen|"));
        // the menu's Search opens a new screen, and the old one is closed after it
        Activity search = launch();
        // The old screen is destroyed after a new Search has opened; the new screen's own search
        // must still show its matches.
        turn.destroy();
        edit = views(search.getWindow().getDecorView(), EditText.class).get(0);
        edit.setText("kitchen");
        enter(edit);
        idle();
        assertTrue(screen(search), screen(search).contains("|kitchen|"));
    }

    /**
     * Taps each key in turn, finding the first shown view whose text is exactly that key.
     */
    private static void press(Activity activity, String... keys) {
        for (String key : keys) tap(text(activity, key));
    }

    /**
     * Spinners are counted depth first over the window, so the index follows layout order; idle
     * lets the selection's posted work finish.
     */
    private static void select(Activity activity, int spinner, int position) {
        views(activity.getWindow().getDecorView(), Spinner.class).get(spinner).setSelection(position);
        idle();
    }

    /**
     * Only a key-down is sent, so the screen's Enter handling must act on the down event.
     */
    private static void enter(EditText edit) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
