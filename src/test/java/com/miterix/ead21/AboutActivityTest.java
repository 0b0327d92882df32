/*
 * Checks the About screen under Robolectric. Each test starts from newProcess, launches the search
 * activity and unpacks the grammar zip into the app's grammar folder, as a download leaves it. The
 * first test opens About from the menu, checks the versions and dates shown, then taps the web and
 * mail links and inspects the intents they start. The second fixes a time zone west of UTC and
 * checks the day of month of both dates.
 */
package com.miterix.ead21;

import static com.miterix.ead21.NetworkJobsTest.FILES;
import static com.miterix.ead21.RefTestSupport.*;
import static com.miterix.ead21.SettingsActivityTest.menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About: the app, dictionary and grammar versions and dates, and the web and e-mail links. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Before
    public void freshApp() throws Exception {
        newProcess();
    }

    @Test
    public void showsVersionsAndDatesAndOpensWebAndMail() throws Exception {
        Activity search = launch();
        // the grammar as the download leaves it
        Unzip.unpackZipFile(new File(search.getFilesDir(), "grammar"), new File(FILES, "ead_grammar_v3.zip"));
        menu(search, "Version information");
        Activity about = next(search, AboutActivity.class);
        DateFormat date = DateFormat.getDateInstance();
        String shown = screen(about);
        assertTrue(shown, shown.contains("|App version: 2.3.1 " + date.format(BuildConfig.BUILD_TIME) + "|"));
        assertTrue(shown, shown.contains("|Dictionary version: 10 " + date.format(day(20758)) + "|"));
        assertTrue(shown, shown.contains("|Grammar version: 3 " + date.format(day(20780)) + "|"));

        tap(text(about, "www.dictionary.example"));
        // getNextStartedActivity returns started intents in the order they were started, so this
        // is the web link's intent.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.dictionary.example", web.getDataString());
        tap(text(about, "info@dictionary.example"));
        // The mail intent is not started directly: it arrives wrapped in the started intent's
        // EXTRA_INTENT, as a chooser carries it.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"info@dictionary.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Egyptian Arabic Dictionary for Android 2.3.1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void dictionaryAndGrammarDatesAreTheirOwnDaysWestOfUtc() throws Exception {
        Activity search = launch();
        Unzip.unpackZipFile(new File(search.getFilesDir(), "grammar"), new File(FILES, "ead_grammar_v3.zip"));
        // Saved so that the finally block can restore it and the changed zone does not leak into
        // later tests.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // New York is behind UTC, so midnight UTC of an epoch day, read as local time, falls on
        // the previous day; the assertions require each date's own day.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        try {
            DictDb dict = new DictDb();
            java.util.Calendar shown = java.util.Calendar.getInstance();
            shown.setTime(dict.getDictDate());
            dict.close();
            assertEquals(java.time.LocalDate.ofEpochDay(20758).getDayOfMonth(), shown.get(java.util.Calendar.DAY_OF_MONTH));
            shown.setTime(HelpActivity.getGrammarDate(search));
            assertEquals(java.time.LocalDate.ofEpochDay(20780).getDayOfMonth(), shown.get(java.util.Calendar.DAY_OF_MONTH));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /**
     * Midnight UTC of the epoch day; days is long, so 20758 times 86,400,000 ms is computed
     * without int overflow.
     */
    private static Date day(long days) {
        return new Date(days * 24 * 60 * 60 * 1000);
    }
}
