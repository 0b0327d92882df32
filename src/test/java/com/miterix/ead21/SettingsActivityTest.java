/*
 * Checks that options changed on Settings survive a restart. Values are set through the screen's
 * own spinners, switch and seek bar, then newProcess puts every static back to its load-time
 * value. A word opened through Search then reads the options back, both from Pref and from what
 * the word screen shows. The second test writes an older stored option by hand through PersDb and
 * checks that it is read the same way on two starts in a row.
 */
package com.miterix.ead21;

import static com.miterix.ead21.RefTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Settings: options changed on the screen are kept in the personal database and followed after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void freshApp() throws Exception {
        newProcess();
    }

    @Test
    public void changedOptionsAreStoredAndFollowedOnTheNextStart() throws Exception {
        Activity search = launch();
        menu(search, "Settings");
        Activity settings = next(search, SettingsActivity.class);
        // Spinners are indexed in depth-first layout order; after idle the sample row shows the
        // transliterated form, EG byt n.
        spinner(settings, 2).setSelection(2);           // Roman letters: transliterated
        idle();
        assertTrue(screen(settings), screen(settings).contains("|EG|byt|n|"));
        // join words and vowel marks are offered only with the options they belong to
        assertFalse(screen(settings).contains(settings.getString(R.string.join_words)));
        // Tapping show_arabic turns Arabic off, so the vowel-mark option, which belongs to it,
        // must leave the screen.
        tap(text(settings, settings.getString(R.string.show_arabic)));
        assertFalse(screen(settings).contains(settings.getString(R.string.show_tashkyl)));
        // A progress of 15 is read back after the restart as a text size of 30, as asserted below.
        views(settings.getWindow().getDecorView(), SeekBar.class).get(0).setProgress(15);
        spinner(settings, 1).setSelection(0);           // background: black
        idle();
        spinner(settings, 0).setSelection(2);           // forms: always
        idle();

        // From here on, only values stored by the Settings screen can show, because every static
        // has been reset.
        newProcess();
        Activity word = openWord("ki", "kitchen");
        assertEquals(Pref.EU_TRANSLITERATED, Pref.getShowEuropean());
        assertFalse(Pref.getShowArabic());
        assertEquals(30, Pref.getTextSize());
        assertEquals(0, Pref.getColourScheme());
        assertEquals(2, Pref.getExpandForms());
        String shown = screen(word);
        // With forms always expanded and transliteration on, the kitchen entry shows maTbaK and
        // not maTbakh, and with Arabic off no Arabic script is shown.
        assertTrue(shown, shown.contains("|Translations|EG|maTbaK|n|") && !shown.contains("maTbakh"));
        assertFalse(shown, shown.contains("مَطبَخ"));
    }

    @Test
    public void legacyShowArabicOptionIsKeptAfterItsFirstStart() throws Exception {
        launch();
        PersDb db = new PersDb();
        // Option 10 is the one the Roman-letters choice is stored under (see the next test of
        // Pref); without it, the value must come from option 0.
        db.deleteIntOption(10);          // no Roman-letters option stored yet
        db.saveIntOption(0, 1);          // the legacy option: transliterated
        db.close();
        // Two starts: the first reads the legacy value, and the second checks that the same choice
        // still holds after that first start may have stored option 10.
        for (int start = 0; start < 2; start++) {
            newProcess();
            launch();
            assertEquals(Pref.EU_TRANSLITERATED, Pref.getShowEuropean());
        }
    }

    private static Spinner spinner(Activity activity, int n) {
        return views(activity.getWindow().getDecorView(), Spinner.class).get(n);
    }

    /** Picks the entry with the given title from an activity's options menu or its submenus. */
    static void menu(Activity activity, String title) {
        // The RoboMenu is filled by the activity's own onCreateOptionsMenu, so its titles are the
        // ones the app adds.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // If a submenu holds an item with the title, the search below moves into that submenu;
        // otherwise the top-level items are searched.
        for (int i = 0; i < menu.size(); i++) {
            Menu sub = menu.getItem(i).getSubMenu();
            for (int j = 0; sub != null && j < sub.size(); j++) {
                if (sub.getItem(j).getTitle().toString().equals(title)) menu = sub;
            }
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                // The item goes straight to onOptionsItemSelected, and idle lets any screen start
                // or posted work run before the caller checks.
                activity.onOptionsItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }
}
