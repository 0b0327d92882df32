/*
 * Checks that the help buttons and menu entries open HelpActivity with a Filename extra that names
 * a page and an anchor. The page is loaded as a file: URL under the app's files directory. On
 * grammar pages the buttons call functions in the page through javascript: URLs. One test calls,
 * by reflection, the object the page's scripts reach as AndroidFunction, after copying sound packs
 * into place, and compares the MP3 written to the sound cache with the served one. Another checks
 * that script calls wait for onPageFinished, and that destroying an older help screen leaves a
 * later one working.
 */
package com.miterix.ead21;

import static com.miterix.ead21.NetworkJobsTest.FILES;
import static com.miterix.ead21.NetworkJobsTest.bytes;
import static com.miterix.ead21.NetworkJobsTest.read;
import static com.miterix.ead21.RefTestSupport.*;
import static com.miterix.ead21.SettingsActivityTest.menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Help: the help buttons and menu entries open their page and place; the page's scripts play sounds. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    @Before
    public void freshApp() throws Exception {
        // Runs before each test, so the help files are laid out again and no help screen is left
        // from an earlier test.
        newProcess();
    }

    @Test
    public void helpButtonsAndMenuOpenThePageAtTheScreensPlace() throws Exception {
        Activity search = launch();
        menu(search, "Settings");
        Activity settings = next(search, SettingsActivity.class);
        tap(settings.getActionBar().getCustomView().findViewById(R.id.help));
        Activity help = next(settings, HelpActivity.class);
        // The Settings help button loads help.html at its settings anchor; the next line proves
        // that the copied page really has that heading.
        assertEquals(url(help, "help/help.html#settings"), web(help).getUrl());
        assertTrue(read(new File(help.getFilesDir(), "help/help.html")).contains("<h2 id=\"settings\">"));
        // back on Search, its button asks for its own place
        tap(search.getActionBar().getCustomView().findViewById(R.id.help));
        // The Filename extra is a path within the help directory plus an anchor, here the Search
        // screen's own place.
        assertEquals("help.html#search", started(search, HelpActivity.class).getStringExtra("Filename"));

        // The menu entry opens a second HelpActivity on a grammar page, and that page has its own
        // buttons.
        menu(help, "Pronunciation");
        Activity grammar = next(help, HelpActivity.class);
        WebView web = web(grammar);
        assertEquals(url(grammar, "grammar/pronunciation.html"), web.getUrl());
        tap(grammar.findViewById(R.id.arabic));
        // The arabic button hides the script through the page's hide_arabic function and shows the
        // no_arabic button in its place.
        assertEquals("javascript:hide_arabic()", shadowOf(web).getLastLoadedUrl());
        assertTrue(grammar.findViewById(R.id.no_arabic).isShown());
        tap(grammar.findViewById(R.id.next));
        assertEquals("javascript:nextChapter()", shadowOf(web).getLastLoadedUrl());
        tap(grammar.findViewById(R.id.contents));
        // Contents leaves the current chapter and loads the grammar's arabic.html.
        assertEquals(url(grammar, "grammar/arabic.html"), web.getUrl());
    }

    @Test
    public void pageScriptsPlayWordAndGrammarSounds() throws Exception {
        Activity search = launch();
        // Storage read permission is granted before any script plays a sound from the packs copied
        // below.
        shadowOf(search.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(search.getActionBar().getCustomView().findViewById(R.id.help));
        Activity help = next(search, HelpActivity.class);
        // The page object is reached only through the shadow WebView, so each method is looked up
        // by name and made accessible before it is invoked.
        Object page = shadowOf(web(help)).getJavascriptInterface("AndroidFunction");
        File cache = new File(help.getApplicationInfo().dataDir, "files/soundcache");
        Playsound.getSoundDbDir().mkdirs();
        // Each row gives the pack, the script method and the sound id: word sound 1020001 from the
        // ar pack, and grammar sound 4 from the grammar pack.
        for (String[] play : new String[][] {{"ar", "playWord", "1020001"}, {"grammar", "playGrammar", "4"}}) {
            Files.copy(new File(FILES, "ead_sound_" + play[0] + "_v4.db").toPath(), Playsound.getDbFile(play[0]).toPath());
            Method m = page.getClass().getMethod(play[1], String.class);
            m.setAccessible(true);
            m.invoke(page, play[2]);
            String mp3 = play[0] + "/" + play[2] + ".mp3";
            byte[] sent = bytes(new File(FILES, "sound/" + mp3));
            // Only the first sent.length bytes of the cached file are compared, because
            // Arrays.copyOf cuts the cached bytes to the length of the server's MP3.
            assertArrayEquals(sent, Arrays.copyOf(bytes(new File(cache, mp3)), sent.length));
        }
    }

    @Test
    public void grammarPageTakesTheScriptOnceLoadedAndOutlivesAnOlderHelpScreen() throws Exception {
        Activity search = launch();
        tap(search.getActionBar().getCustomView().findViewById(R.id.help));
        // The help screen is built from the intent that Search started, so the test holds its
        // controller and can destroy it later.
        ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, started(search, HelpActivity.class)).setup();
        menu(help.get(), "Writing Arabic");
        Activity grammar = next(help.get(), HelpActivity.class);
        WebView web = web(grammar);
        // the script and transliteration calls wait until the page has loaded
        assertEquals(url(grammar, "grammar/arabic.html"), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals("javascript:show_pronounced ()", shadowOf(web).getLastLoadedUrl());
        // the older help screen closing leaves this one working, and its menu opens help's place
        help.destroy();
        // After the older screen is destroyed, the grammar screen's next button still reaches its
        // own WebView.
        tap(grammar.findViewById(R.id.next));
        assertEquals("javascript:nextChapter()", shadowOf(web).getLastLoadedUrl());
        menu(grammar, "Help on this screen");
        // From a grammar page the menu's help points to the help screen's own place, not the
        // grammar page.
        assertEquals("help.html#help", started(grammar, HelpActivity.class).getStringExtra("Filename"));
    }

    private static WebView web(Activity help) {
        // The first WebView in the screen's view tree, the only one these screens show.
        return views(help.getWindow().getDecorView(), WebView.class).get(0);
    }

    private static String url(Activity help, String file) {
        // Builds the file: URL that the WebView reports for a file under the files directory, so
        // the two can be compared as strings.
        return "file://" + new File(help.getFilesDir(), file).getAbsolutePath();
    }
}
