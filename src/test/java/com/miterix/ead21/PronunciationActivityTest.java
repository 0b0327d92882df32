/*
 * Robolectric tests of the pronunciation screen. The screen is opened from the start screen's menu
 * with English chosen. It lists words that show a chosen phoneme or chosen letters in red, plays a
 * word's sound fetched from the test server, records through a faked microphone and replays the
 * recording. setUp counts the media players created and gives the shadow AudioRecord a source
 * whose reads numbered 31 to 59 carry a loud sine wave, with faint noise everywhere else. The
 * HeldMic and HeldSpeaker shadows use the static micHeld flag to make either the recorder's or the
 * player's native setup fail.
 */
package com.miterix.ead21;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.*;
import static com.miterix.ead21.LearnTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PronunciationActivityTest {
    /**
     * reads counts calls to the fake microphone and is never reset within a test, so it measures
     * how many buffers each recording took. players counts MediaPlayer instances created.
     */
    final AtomicInteger reads = new AtomicInteger(), players = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        host();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        // the microphone: a word in the middle of each recording
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] b, int off, int n, boolean blocking) {
                // The count runs on across recordings, so only reads 31 to 59 of the whole test
                // get the sine wave.
                int at = reads.getAndIncrement();
                // The sine has amplitude 8000 and a period of about 31 samples (2π·5). The rest is
                // i % 7, values 0 to 6, which is quiet enough to count as silence.
                for (int i = 0; i < n; i++) b[off + i] = (short) (at > 30 && at < 60 ? 8000 * Math.sin(i / 5.0) : i % 7);
                // Returning n fills every requested sample, so a read never comes back short.
                return n;
            }
        });
    }

    /** From the start screen's menu, then English chosen. */
    static ActivityController<PronunciationActivity> open() throws Exception {
        // The menu item titled pronunciation_title is selected on the search screen, and the
        // intent it started, taken by RefTestSupport.started, builds the activity under test.
        Activity search = RefTestSupport.launch();
        RoboMenu menu = new RoboMenu(search);
        search.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().equals(search.getString(R.string.pronunciation_title)))
                search.onOptionsItemSelected(menu.getItem(i));
        var c = Robolectric.buildActivity(PronunciationActivity.class,
                RefTestSupport.started(search, PronunciationActivity.class)).setup();
        // Position 0 of the language spinner is English.
        choose(spinner(c.get(), R.string.language), 0);
        return c;
    }

    /** The listed words, each checked to show mark in red. */
    static List<View> words(Activity a, String mark) {
        // Only rows with a positive id and a click listener count as listed words. For each one,
        // the red ForegroundColorSpan text of all its TextViews is collected and must include
        // mark. An empty list fails the test.
        List<View> out = new ArrayList<>();
        for (LinearLayout row : views(a, LinearLayout.class)) {
            if (row.getId() <= 0 || !row.hasOnClickListeners()) continue;
            List<String> red = new ArrayList<>();
            for (TextView t : RefTestSupport.views(row, TextView.class))
                if (t.getText() instanceof Spanned s)
                    for (ForegroundColorSpan f : s.getSpans(0, s.length(), ForegroundColorSpan.class))
                        if (f.getForegroundColor() == Color.RED) red.add(s.subSequence(s.getSpanStart(f), s.getSpanEnd(f)) + "");
            // The message lists the red parts that were found, to show what was marked instead.
            assertTrue(red + "", red.contains(mark));
            out.add(row);
        }
        assertFalse("no words listed", out.isEmpty());
        return out;
    }

    @Test
    public void phonemeWordsAreMarkedPlayedRecordedAndReplayed() throws Exception {
        var c = open();
        PronunciationActivity a = c.get();
        // Index 22 is chosen on every phoneme spinner, and the same index is then used to look up
        // the phoneme symbol that the words must show in red.
        for (Spinner sp : views(a, Spinner.class)) if (sp.getAdapter() instanceof PhonemeArrayAdapter) choose(sp, 22);   // schwa, in many words
        String schwa = DictPhoneme.getLanguagePhoneme("EN", 22).getSymbol();
        // The request count is taken first, so the wait below needs a new getsound request rather
        // than an earlier one.
        int asked = server.requests("/online/getsound.php");
        click(words(a, schwa).get(0));
        until("the word's sound", () -> server.requests("/online/getsound.php") > asked && players.get() > 0);

        ImageView record = icon(a, Image.RECORD);
        // Takes the first child of the record icon's parent, which is the replay button.
        View replay = ((ViewGroup) record.getParent()).getChildAt(0);   // replay, gap, record
        assertEquals(View.INVISIBLE, replay.getVisibility());
        click(record);
        // The first press asks only for RECORD_AUDIO. A denied answer must leave the microphone
        // unread, so reads stays 0.
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {RECORD_AUDIO}, ask.requestedPermissions);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PERMISSION_DENIED});
        assertEquals(0, reads.get());
        // The permission is granted in the shadow application before the granted result is
        // reported to the activity.
        shadowOf(a.getApplication()).grantPermissions(RECORD_AUDIO);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PERMISSION_GRANTED});
        // The record button stays disabled while recording and playback run.
        assertFalse(record.isEnabled());
        until("recorded and played back", () -> replay.getVisibility() == View.VISIBLE && record.isEnabled());
        // With this source, one recording takes exactly 101 reads.
        assertEquals(101, reads.get());
        click(record);   // granted now: records without asking
        // The same request object means no new permission request was made.
        assertSame(ask, shadowOf(a).getLastRequestedPermission());
        // A second recording takes another 101 reads, 202 in all.
        until("recorded again", () -> reads.get() == 202 && record.isEnabled());
        stop(c);
    }

    /**
     * When false, the recorder opens and the player fails. When true, the recorder fails and the
     * player opens through the normal shadow.
     */
    static boolean micHeld;   // another app holds the microphone, else the speaker

    @Implements(AudioRecord.class)
    public static class HeldMic {
        @Implementation
        protected int native_setup(Object r, Object at, int[] rate, int ch, int ix, int f, int n, int[] id, Parcel p, long j, int h, int fl) {
            return micHeld ? AudioRecord.ERROR : AudioRecord.SUCCESS;
        }
    }

    @Implements(AudioTrack.class)
    public static class HeldSpeaker extends ShadowAudioTrack {
        @Implementation
        protected int native_setup(Object t, Object at, int[] rate, int ch, int ix, int f, int n, int m, int[] id, Parcel p, long j, boolean o, int e, Object tu, String pk) {
            return micHeld ? super.native_setup(t, at, rate, ch, ix, f, n, m, id, p, j, o, e, tu, pk) : AudioTrack.ERROR;
        }
    }

    @Test
    @Config(shadows = {HeldMic.class, HeldSpeaker.class})
    public void aMicrophoneOrSpeakerThatCannotBeOpenedIsReported() throws Exception {
        // The first round, with micHeld false, expects the player error. The loop then sets
        // micHeld to true, so the second round expects the recorder error.
        micHeld = false;
        var c = open();
        PronunciationActivity a = c.get();
        // Clicks only the first row that is a listed word, then stops.
        for (LinearLayout row : views(a, LinearLayout.class))
            if (row.getId() > 0 && row.hasOnClickListeners()) {   // the first listed word
                click(row);
                break;
            }
        shadowOf(a.getApplication()).grantPermissions(RECORD_AUDIO);
        ImageView record = icon(a, Image.RECORD);
        View replay = ((ViewGroup) record.getParent()).getChildAt(0);
        for (String error : new String[] {"Cannot start audio player", "Cannot start audio recorder"}) {
            click(record);
            // After a failure the record button is enabled again, the error is shown as a toast
            // and the replay button is gone.
            until(error, () -> record.isEnabled());
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, replay.getVisibility());
            micHeld = true;
        }
        stop(c);
    }

    @Test
    public void aWordSpokenAtOnceIsClipped() {
        // 88,200 samples are 200 slices of 441. The sine fills the first 30,000, just over 68
        // slices, and faint noise fills the rest.
        short[] recorded = new short[88200];
        for (int i = 0; i < recorded.length; i++) recorded[i] = (short) (i < 30000 ? 4000 * Math.sin(i / 5.0) : i % 7);
        short[] word = ClipSound.clip(recorded);
        assertEquals(68 * 441, word.length);   // the word's slices and one more
    }

    @Test
    public void lettersMarkTheirWordsAndSurviveRecreate() throws Exception {
        var c = open();
        // Switches the selection spinner to letters, so the words are chosen by the typed text.
        choose(spinner(c.get(), R.string.selection), PronunciationActivity.SELECTION_LETTER);
        EditText letters = views(c.get(), EditText.class).get(0);
        letters.setText("th");
        // The search action on the letters field starts the listing.
        letters.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        words(c.get(), "th");
        // After recreate, the typed letters and their red marks must both be restored.
        c.recreate();
        idle();
        assertEquals("th", views(c.get(), EditText.class).get(0).getText().toString());
        words(c.get(), "th");
        stop(c);
    }
}
