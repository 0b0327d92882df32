/*
 * Runs the app's network jobs end to end under Robolectric against StandInServer, which serves the
 * files under the standin.files directory. The jobs are the first-run download, the Update
 * screen's dictionary, grammar and sound packs with a delta, sound play from server, cache or
 * pack, crash-log upload, the server list, alternative dictionaries, and Bead2's own download,
 * which one test also runs against a plain HTTP server. Each test takes a fresh host from
 * LearnTestSupport plus storage permissions, launches a screen and clicks to start work. waitFor
 * then polls and idles the main looper between sleeps, so results posted from background threads
 * reach the views. Results are compared byte for byte with the served files and with the requests
 * the server recorded.
 */
package com.miterix.ead21;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The jobs that go through the servers, run from their screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * The directory the server serves from, also read for the expected bytes; HelpActivityTest
     * imports it together with bytes and read.
     */
    static final File FILES = new File(System.getProperty("standin.files"));
    /**
     * Taken from LearnTestSupport in each setup; that server is started once and shared by all
     * tests, so request counts grow across tests.
     */
    static StandInServer server;
    Application app;

    @Before
    public void newStart() throws Exception {
        // Every test gets a new process with a connected Wi-Fi network and the app pointed at the
        // shared server.
        app = LearnTestSupport.host();
        server = LearnTestSupport.server;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstRunDownloadsListGrammarAndDictionary() throws Exception {
        Activity a = launch(GetDatabaseActivity.class);
        a.findViewById(R.id.start_down).performClick();
        // Enabling the start_help button is the sign that the first-run download has finished.
        waitFor(() -> a.findViewById(R.id.start_help).isEnabled());
        assertTrue(a.findViewById(R.id.start_dict).isEnabled());
        assertFalse(a.findViewById(R.id.start_down).isEnabled());
        assertEquals(a.getString(R.string.after_download), text(a, R.id.explain));
        // beadFiles keeps the distinct names of the bead requests, so each of the three files must
        // have been asked for at least once.
        assertTrue(beadFiles().containsAll(Arrays.asList("ead_update.db", "ead_grammar_v3.zip", "ead_mobile_v10.db")));
        assertEquals("3 20780", read(new File(app.getFilesDir(), "grammar/grammar_version.txt")));
        assertTrue(new File(app.getFilesDir(), "grammar/contents.html").exists());
        assertArrayEquals(bytes(new File(FILES, "ead_mobile_v10.db")), bytes(DictDb.getDbFile(app)));
    }

    @Test
    public void firstRunFailureOffersRetryAndEmail() throws Exception {
        // The second server serves a directory that holds only the keystore, so it answers but has
        // no file to send.
        File empty = Files.createTempDirectory("standin-empty").toFile();
        Files.copy(new File(FILES, "standin.jks").toPath(), new File(empty, "standin.jks").toPath());
        StandInServer bare = StandInServer.start(empty);
        try {
            bare.pointAppAt(app);
            Activity a = launch(GetDatabaseActivity.class);
            a.findViewById(R.id.start_down).performClick();
            waitFor(() -> a.findViewById(R.id.send_email).isEnabled());
            assertTrue(a.findViewById(R.id.start_down).isEnabled());
            assertEquals(a.getString(R.string.download_failed), text(a, R.id.explain));
            // The error line is the bead_error format filled with code 101.
            assertEquals(String.format(a.getString(R.string.bead_error), 101), text(a, R.id.errorText));
        } finally {
            // The bare server is stopped even when an assert fails, so its thread does not outlive
            // the test.
            bare.stop();
        }
    }

    @Test
    public void updateDownloadsDictionaryGrammarSoundPackAndDelta() throws Exception {
        Activity a = launch(UpdateActivity.class);
        // Each step's info text appears once the step before it is done: first the dictionary,
        // then the grammar, then the English sounds line.
        waitFor(() -> shows(a, a.getString(R.string.update_dict_info)));
        click(a, "Download dictionary");
        waitFor(() -> shows(a, a.getString(R.string.update_grammar_info)));
        assertEquals(20759, dictDate());
        click(a, "Download grammar");
        waitFor(() -> shows(a, String.format(a.getString(R.string.sounds), "English")));
        assertEquals("3 20780", read(new File(app.getFilesDir(), "grammar/grammar_version.txt")));
        // an older English pack on the phone: the list offers its delta
        Playsound.getSoundDbDir().mkdirs();
        // An older English pack, whose file name carries 20760, is put in place, so the list
        // offers the delta from 20760 rather than the whole pack.
        Files.copy(new File(FILES, "ead_sound_en_v4_20760.db").toPath(), Playsound.getDbFile("en").toPath());
        UpdateDb db = new UpdateDb(app);
        // The list's rows use the UpdateDb rowid as their view id, so both ids are looked up here
        // and then found as views.
        int ar = db.getSoundLatest("ar", 4).rowid, delta = db.getSoundDelta("en", 4, 20760).rowid;
        db.close();
        a.findViewById(ar).performClick();
        // The delta row is only in the list once the Arabic download has ended and the list has
        // been built again.
        waitFor(() -> Updater.getStatus() == 3 && a.findViewById(delta) != null);
        assertEquals(20790, Playsound.getDbDate(a, "ar"));
        a.findViewById(delta).performClick();
        // Once the delta is applied its row leaves the list, the English pack takes the new date
        // and the downloaded delta file is removed.
        waitFor(() -> Updater.getStatus() == 3 && a.findViewById(delta) == null);
        assertEquals(20790, Playsound.getDbDate(a, "en"));
        assertFalse(Playsound.getDbDeltaFile("en").exists());
    }

    @Test
    public void soundsComeFromServerThenCacheOrFromASoundPack() throws Exception {
        Activity a = launch(SearchActivity.class);
        byte[] house = bytes(new File(FILES, "sound/en/20001.mp3"));
        File cached = new File(a.getApplicationInfo().dataDir, "files/soundcache/en/20001.mp3");
        // The cached file is deleted so that the first play has to fetch from the server.
        cached.delete();
        new Playsound(a).play(20001);
        waitFor(cached::exists);
        idle();
        assertArrayEquals(house, Arrays.copyOf(bytes(cached), house.length));
        // Counts getsound.php requests so far; the later check proves that neither the cached
        // replay nor the pack play asked the server again.
        int asked = server.requests("/online/getsound.php");
        new Playsound(a).play(20001);
        // from a downloaded pack: the blob decoded to the server's MP3
        Playsound.getSoundDbDir().mkdirs();
        // With the Arabic pack in place, play(1020001) takes the sound from the pack's blob and
        // writes it to the cache under ar.
        Files.copy(new File(FILES, "ead_sound_ar_v4.db").toPath(), Playsound.getDbFile("ar").toPath());
        new Playsound(a).play(1020001);
        byte[] beet = bytes(new File(FILES, "sound/ar/1020001.mp3"));
        // Two parents up from the English cache file is the soundcache directory, the root for
        // every language.
        assertArrayEquals(beet, Arrays.copyOf(bytes(new File(cached.getParentFile().getParentFile(), "ar/1020001.mp3")), beet.length));
        assertEquals(asked, server.requests("/online/getsound.php"));
        // a sound the server doesn't have
        new Playsound(a).play(29999);
        waitFor(() -> a.getString(R.string.cant_get_sound).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void soundsCancelledOfflineOrMissingFromAPackAreLaterFetchedWhole() throws Exception {
        Activity a = launch(SearchActivity.class);
        byte[] house = bytes(new File(FILES, "sound/en/20001.mp3"));
        File cached = new File(a.getApplicationInfo().dataDir, "files/soundcache/en/20001.mp3");
        cached.delete();
        // cancelled as its download starts: nothing is kept under the cache name
        Playsound cancelled = new Playsound(a);
        // The override cancels the player just before its download task runs inline; the next line
        // keeps tasks running inline but with no cancel.
        ShadowPausedAsyncTask.overrideExecutor(download -> { cancelled.cancel(); download.run(); });
        cancelled.play(20001);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Nothing is left under the cache name, so a later play does not find a part of a file in
        // the cache.
        assertFalse(cached.exists());
        // offline: said so, and the same player plays when online again
        var cm = app.getSystemService(android.net.ConnectivityManager.class);
        var online = cm.getActiveNetworkInfo();
        // With no active network the player shows no_network; the saved network info is put back
        // afterwards for the same player.
        shadowOf(cm).setActiveNetworkInfo(null);
        Playsound p = new Playsound(a);
        p.play(20001);
        assertEquals(a.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // a pack without this language's table: the sound comes from the server
        Playsound.getSoundDbDir().mkdirs();
        // The Arabic pack copied under the English name has no English table, so play(20001) falls
        // back to the server and fills the cache.
        Files.copy(new File(FILES, "ead_sound_ar_v4.db").toPath(), Playsound.getDbFile("en").toPath());
        p.play(20001);
        assertArrayEquals(house, Arrays.copyOf(bytes(cached), house.length));
    }

    @Test
    public void crashLogIsSentOnALaterStartAndDeleted() throws Exception {
        launch(SearchActivity.class);
        // The server is shared, so only logs that arrive after this count are this test's.
        int before = server.crashLogs().size();
        // createCrashLog writes one file under files/crashlog, and that file waits there for a
        // later start.
        CrashLog.createCrashLog(new IllegalStateException("crash in an earlier run"));
        File dir = new File(app.getFilesDir(), "crashlog");
        assertEquals(1, dir.list().length);
        // Calling host again acts as a restart that keeps the files on disk, so this start finds
        // the log, sends it and deletes it.
        LearnTestSupport.host();   // a new process: its files stay
        launch(SearchActivity.class);
        waitFor(() -> dir.list().length == 0);
        List<String> logs = server.crashLogs();
        assertEquals(before + 1, logs.size());
        String body = logs.get(before);
        // The body is form-encoded: platform and os come first, and the info field carries the
        // exception's toString.
        assertTrue(body, body.startsWith("platform=android&os="));
        assertTrue(body, body.contains("&info=java.lang.IllegalStateException: crash in an earlier run"));
    }

    @Test
    public void aboutShowsTheServersAndRefreshesThem() throws Exception {
        launch(SearchActivity.class);
        Activity a = launch(AboutActivity.class);
        // Clicking the -oOo- line shows each server as a role followed by its https URL.
        click(a, "-oOo-");
        String https = "https://" + server.host();
        assertTrue(shows(a, "Sound " + https));
        assertTrue(shows(a, "CrashLog " + https));
        // With the URL date set to 0, clicking the Bead line refreshes the list; the date becoming
        // today shows it ran, and the view returns to -oOo-.
        Pref.setUrlDate(0);
        click(a, "Bead " + https);
        waitFor(() -> Pref.getUrlDate() == DayNumber.today());
        assertTrue(shows(a, "-oOo-"));
    }

    @Test
    public void alternativeDictionaryIsDownloadedSelectedAndUsedOnTheNextStart() throws Exception {
        Activity a = launch(GetAltDbActivity.class);
        // The row with id AltDb.EN_DE starts the German download; the status and the German -
        // English label mark its end.
        a.findViewById(AltDb.EN_DE).performClick();
        waitFor(() -> Bead2.getStatus() == 3 && shows(a, "German - English"));
        File german = new File(app.getFilesDir(), "db/ead_mobile_de.db");
        assertArrayEquals(bytes(new File(FILES, "ead_mobile_v10_de.db")), bytes(german));
        // A second click on the downloaded entry selects it as the dictionary, which a toast
        // confirms.
        a.findViewById(AltDb.EN_DE).performClick();
        assertEquals("Dictionary changed to German - English", ShadowToast.getTextOfLatestToast());
        // After a restart the dictionary file and the second index both come from the German
        // choice.
        LearnTestSupport.host();   // a new process: its files stay
        launch(SearchActivity.class);
        assertEquals(german, DictDb.getDbFile(app));
        assertEquals("DE", Language.getIndexes().get(1).getCode());
    }

    @Test
    public void beadErrorHeaderAndDamagedChunk() throws Exception {
        CrashLog.initialise(launch(SearchActivity.class));
        File target = new File(app.getFilesDir(), "sounds/ead_sound_en.db");
        // setBaseUrl and setEAD come before doDownload, which returns only once the download has
        // ended, so the status can be read right after it.
        Bead2.setBaseUrl(NetServer.getBeadUrl(), Version.getUserAgent());
        Bead2.setEAD("ead_sound_xx_v4.db", target);
        Bead2.doDownload();
        assertEquals(Bead2.BS_FINISHED_ERROR, Bead2.getStatus());
        assertEquals(String.format(app.getString(R.string.bead_error), 101), Bead2.getErrorMessage(app));
        // The failed name leaves no file at the target.
        assertFalse(target.exists());
        // a chunk damaged on the way is asked for again from its offset
        server.corruptBeadOnce(16384);
        int from = server.beadRequests().size();
        Bead2.setEAD("ead_sound_en_v4.db", target);
        Bead2.doDownload();
        assertEquals(Bead2.BS_FINISHED, Bead2.getStatus());
        assertArrayEquals(bytes(new File(FILES, "ead_sound_en_v4.db")), bytes(target));
        // Only the two requests after from are compared: the whole file from 0, then the retry at
        // 16384.
        List<String> asked = server.beadRequests().subList(from, from + 2);
        assertEquals(Arrays.asList("ead_sound_en_v4.db 0 0", "ead_sound_en_v4.db 16384 6"), asked);
    }

    @Test
    public void beadTempFileRefusalCancelAndDataset() throws Exception {
        launch(SearchActivity.class);
        // Bead2 writes through bead2.tmp next to the target, so a directory with that name keeps
        // the temp file from being made.
        File zip = new File(app.getFilesDir(), "zip/contents.html"), tmp = new File(zip.getParentFile(), "bead2.tmp");
        Bead2.setBaseUrl(NetServer.getBeadUrl(), Version.getUserAgent());
        Bead2.setEAD("ead_grammar_v3.zip", zip);
        // the temp file can't be made: a failed download, not a crash
        tmp.mkdirs();
        Bead2.doDownload();
        assertEquals(Bead2.BS_FINISHED_ERROR, Bead2.getStatus());
        tmp.delete();
        // With the directory gone, the same setup downloads and the target exists.
        Bead2.doDownload();
        assertTrue(zip.exists());
        // a server that refuses bead requests and sends a dataset in one bead
        byte[] data = "a dataset".getBytes("UTF-8");
        // A dataset bead is built by hand from twelve little-endian ints, eight before the data
        // and four after, so its size is 48 bytes plus the data; the data's CRC32 is written
        // twice.
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteBuffer set = ByteBuffer.allocate(48 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        set.putInt(0x55AA55AA).putInt(0).putInt(data.length).putInt(0).putInt(0xAA55AA55).putInt(0).putInt(data.length)
                .putInt((int) crc.getValue()).put(data).putInt(0xAAAA5555).putInt(0).putInt(0).putInt((int) crc.getValue());
        List<String> asked = new CopyOnWriteArrayList<>();
        // A plain HTTP server on a free loopback port records each raw query; getbead2.php gets
        // 503 with no body, and any other path gets 200 with the dataset.
        HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getRawQuery());
            boolean refuse = ex.getRequestURI().getPath().endsWith("getbead2.php");
            ex.sendResponseHeaders(refuse ? 503 : 200, refuse ? -1 : set.capacity());
            if (!refuse) ex.getResponseBody().write(set.array());
            ex.close();
        });
        plain.start();
        try {
            Bead2.setBaseUrl("http://localhost:" + plain.getAddress().getPort(), Version.getUserAgent());
            // startDownload runs on its own thread, which is cancelled once two requests have
            // arrived; the test then waits for that thread to end. The second query carries ec=14,
            // the refusal of the first request.
            Bead2.startDownload();
            waitFor(() -> asked.size() >= 2);
            Bead2.cancel();
            waitFor(() -> Bead2.getDownloadThread() == null);
            // a refusal is an error that the next request reports
            assertTrue(asked.get(1), asked.get(1).contains("&ec=14&"));
            // a personal dataset after a zip: saved as it came, asked for with the user's own details
            asked.clear();
            // asked was cleared, so asked.get(0) below is the dataset request.
            File saved = new File(app.getFilesDir(), "sets/7.db");
            Bead2.setPA(1, 7, saved);
            // The email and password hold +, & and =, so they only come back intact if the query
            // is URL-encoded.
            Bead2.setUserInfo("me+ead@mail.example", "p&w=1");
            Bead2.doDownload();
            assertArrayEquals(data, bytes(saved));
            Map<String, String> q = new HashMap<>();
            // Splits the raw query on & and decodes each value, so an encoded & in the password
            // stays inside its own value.
            for (String pair : asked.get(0).split("&"))
                q.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            assertEquals("me+ead@mail.example", q.get("email"));
            assertEquals("p&w=1", q.get("pw"));
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void updateScreenTicksThatQueueUpWhileTheMainThreadIsBusy() throws Exception {
        // The URL date is set to today before the screen is created, which this test depends on.
        Pref.setUrlDate(DayNumber.today());
        // ticks that came while the list download finished find the form, not a crash
        ActivityController<UpdateActivity> first = Robolectric.buildActivity(UpdateActivity.class).create();
        Activity a = first.get();
        serverCheckDone();
        while (Updater.mode != Updater.MODE_DOWNLOAD) shadowOf(Looper.getMainLooper()).runOneTask();
        long end = System.currentTimeMillis() + 30000;
        while (Updater.isBusy() && System.currentTimeMillis() < end) Thread.sleep(20);
        Thread.sleep(2500);
        idle();
        assertTrue(shows(a, a.getString(R.string.update_dict_info)));
        first.destroy();
        idle();
        // the list download, started from the tick that saw the server check end, shows its progress
        ActivityController<UpdateActivity> second = Robolectric.buildActivity(UpdateActivity.class).create();
        Activity b = second.get();
        serverCheckDone();
        // A bead URL of localhost:1, where nothing listens, keeps the list download retrying, so
        // its progress text stays shown.
        NetServer.findBestUrls("<span id='beadurl'>localhost:1</span>");   // the list download then keeps trying
        idle();
        assertTrue(shows(b, b.getString(R.string.download_info)));
        // While the list downloads, the screen keeps the display on.
        assertTrue((b.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        second.destroy();
        // Cancels and waits, so the retrying download cannot run into the next test.
        Updater.cancel();
        waitFor(() -> !Updater.isBusy());
    }

    /** Waits for the Update screen's server check and a tick after it, without running the ticks. */
    static void serverCheckDone() throws InterruptedException {
        // Polls without idling the main looper, so no tick runs; the extra 1.1 s lets a tick queue
        // after the check ends.
        long end = System.currentTimeMillis() + 30000;
        while (Updater.getStatus() != 3 && System.currentTimeMillis() < end) Thread.sleep(20);
        Thread.sleep(1100);
    }

    @Test
    public void altDbScreenRecreatedDuringADownloadPollsOnce() throws Exception {
        Pref.setUrlDate(DayNumber.today());
        // Nothing listens at localhost:1, so the German download keeps retrying and stays running.
        NetServer.findBestUrls("<span id='beadurl'>localhost:1</span>");   // a server that is down: downloads keep trying
        // The threads alive before the screen is built; timers counts only Timer- threads started
        // after this point.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<GetAltDbActivity> alt = Robolectric.buildActivity(GetAltDbActivity.class).setup();
        alt.get().findViewById(AltDb.EN_DE).performClick();
        waitFor(() -> Bead2.getStatus() == Bead2.BS_RUNNING);
        // After recreate exactly one new Timer thread may exist, so the replaced screen's poll
        // must have stopped.
        alt.recreate();
        waitFor(() -> timers(before) == 1);
        LearnTestSupport.stop(alt);
        Bead2.cancel();
        // With the screen stopped and the download cancelled, no new Timer thread is left.
        waitFor(() -> Bead2.getDownloadThread() == null && timers(before) == 0);
    }

    static long timers(Set<Thread> before) {
        // java.util.Timer names its threads Timer-N, so the prefix finds them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
    }

    // ---- screens ----

    static <T extends Activity> T launch(Class<T> c) {
        // setup runs create, start, resume and visible; idle then runs what those steps posted.
        T a = Robolectric.buildActivity(c).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (at most 30 s) for background work, running what it posts to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Idles before each check so that work posted from background threads is done first; fails
        // after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity a, String start) {
        // Unlike LearnTestSupport.shows, this matches by prefix on any TextView in the tree,
        // whether it is shown or not.
        return find(a.getWindow().getDecorView(), start) != null;
    }

    static void click(Activity a, String start) {
        // Clicks the first match in tree order; it does not check that the view is shown or
        // enabled.
        View v = find(a.getWindow().getDecorView(), start);
        assertTrue("no view shows " + start, v != null);
        v.performClick();
        idle();
    }

    /**
     * Searches depth-first, checking a parent before its children, and returns the first TextView
     * whose text starts with start.
     */
    static View find(View v, String start) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), start);
                if (found != null) return found;
            }
        return null;
    }

    // ---- files ----

    List<String> beadFiles() {
        // Each recorded request is a name, an offset and a third field separated by spaces; this
        // keeps the distinct names in the order first asked.
        return server.beadRequests().stream().map(r -> r.split(" ")[0]).distinct()
                .collect(java.util.stream.Collectors.toList());
    }

    int dictDate() {
        // Opens the installed dictionary to read its date and closes it before returning.
        DictDb db = new DictDb();
        int date = db.getDictDateInt();
        db.close();
        return date;
    }

    static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    static String read(File f) throws Exception {
        // The files are read as UTF-8 text, like grammar_version.txt and the help pages.
        return new String(bytes(f), "UTF-8");
    }
}
