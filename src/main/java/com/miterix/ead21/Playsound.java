/*
 * Plays a numbered sound by trying three sources in turn: a cached MP3 file, then an MP3 taken
 * from a per-language SQLite sound database and written into the cache, then a download from the
 * sound server. initialise() must run first, because it sets the shared static cache and database
 * directories, clears old cache entries and loads the silence pad. play() or playGrammar() picks
 * the language folder and starts startSound(). The active flag and finished() link the synchronous
 * path, the download task and MediaPlayer completion, so the listener hears exactly when a sound
 * ends or fails. Static helpers report database file paths, versions and dates.
 */
package com.miterix.ead21;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/*
 * Plays sounds from a local cache, a local sound database, or by downloading
 * them from the sound server.
 */
public class Playsound {

    /**
     * Used by DbUrl for every non-grammar language, and by getDbDate, which only reads a date when
     * the stored version equals this value.
     */
    final static int REQ_DB_VERSION = 4; // Db version expected by app code.
    final static int db_grammar_version = 3;

    /**
     * Sound ids are split into ranges by these offsets, and the range gives the language folder
     * and table.
     */
    final static int arabic_offset = 1000000;
    final static int german_offset = 2000000;

    /**
     * Shared by every instance and left null until initialise() runs.
     */
    private static File soundDbDir = null;
    private static File soundCacheDir = null;

    /**
     * Holds only the instance made by the most recent static play() call.
     */
    private static Playsound playSound = null;
    private PlayListener playListener = null;
    private MediaPlayer mediaplayer;
    private Context context;
    private int sound_id;
    private String language_code;
    private File mp3File;
    /**
     * Set when a play starts and cleared by finished() or cancel(); it blocks a second play on the
     * same instance and is polled by the download loop.
     */
    private boolean active = false;
    /**
     * The bytes read from the silence.mp3 asset, appended after each sound written into the cache.
     */
    private static byte[] silence;

    public Playsound(Context context) {
        this.context = context;
        this.active = false;
    }

    /**
     * The null check on soundDbDir makes only the first call take effect.
     */
    public static void initialise(Context ctx) {
        if (null == soundDbDir) {
            // Sound cache in the app data dir; sound DBs on external storage when mounted
            File dataDir = new File(ctx.getApplicationInfo().dataDir);
            soundCacheDir = new File(dataDir, "files/soundcache");

            // When external storage is not mounted, the databases go under the app data directory
            // instead.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                soundDbDir = new File(Environment.getExternalStorageDirectory(), "ead21/sounds");
            } else {
                soundDbDir = new File(dataDir, "files/sounds");
            }
            // Must run after soundCacheDir is set, because cleanUpDir builds its paths from it.
            cleanUp();

            // Load the pad.
            try {
                InputStream istr = ctx.getResources().getAssets().open("silence.mp3");
                // A single read of at most 1024 bytes, so silence is sized to whatever that one
                // read returned.
                byte[] data = new byte[1024];
                int len = istr.read(data);
                silence = new byte[len];
                int i;
                for (i = 0; i < len; i++) {
                    silence[i] = data[i];
                }
                istr.close();
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Each call makes a new instance, so its active flag never blocks this call.
     */
    public static void play(Context ctx, int sound_id) {
        playSound = new Playsound(ctx);
        playSound.play(sound_id);
    }

    /**
     * Ids above german_offset give "de", ids above arabic_offset give "ar", and the rest give
     * "en". For example, 2000005 gives "de", 1000005 gives "ar", and 1000000 gives "en" because
     * the tests are strict.
     */
    public void play(int sound_id) {
        if (!active) {
            active = true;
            this.sound_id = sound_id;
            if (sound_id > german_offset) {
                this.language_code = "de";
            } else if (sound_id > arabic_offset) {
                this.language_code = "ar";
            } else {
                this.language_code = "en";
            }
            startSound(context);
        }
    }

    /**
     * Grammar sounds use their own folder, database and table, whatever the id range.
     */
    public void playGrammar(int sound_id) {
        if (!active) {
            active = true;
            this.sound_id = sound_id;
            this.language_code = "grammar";
            startSound(context);
        }
    }

    public void setPlayListener(PlayListener listener) {
        playListener = listener;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Clearing active stops a download loop and makes the task skip playback; dropping the
     * listener keeps finished() silent. A MediaPlayer that has already started is not touched.
     */
    public void cancel() {
        active = false;
        playListener = null;
    }

    public void startSound(Context ctx) {
        // For example, "de" and id 2000005 give soundcache/de/2000005.mp3.
        File dirfile = new File(soundCacheDir, "/"+ language_code);
        mp3File = new File(dirfile, String.format(Locale.ENGLISH, "%d.mp3", sound_id));
        // Check for cached sound
        if (!mp3File.exists()) {
            // There is no cached file. Check for a database.
            File dbfile = new File(getDbFile(language_code).getAbsolutePath());
            // Extracting from the database writes the cache file, so the check below and later
            // plays find it there.
            if (dbfile.exists()) {
                getDatabaseMP3(dbfile, mp3File, language_code, sound_id);
            }
        }
        if (mp3File.exists()) {
            // Start MP3 playback
            playMP3(mp3File);
        }
        else {
            // Get MP3 via the network
            if (NetServer.isOnline(ctx)) {
                // The server is asked by language code and sound id; the download writes to the
                // same cache path.
                String mp3UrlStr = String.format(Locale.ENGLISH,
                        "%s/online/getsound.php?language=%s&sound_id=%d",
                        NetServer.getSoundUrl(), language_code, sound_id);
                DownloadAsync task = new DownloadAsync(mp3UrlStr, mp3File);
                task.execute();
            } else {
                Toast toast = Toast.makeText(ctx, R.string.no_network, Toast.LENGTH_LONG);
                toast.show();
                // Clears active and tells the listener, so the caller is not left waiting.
                finished();
            }
        }
    }

    /**
     * Covers the four language folders that play() and playGrammar() can choose.
     */
    private static void cleanUp() {
        cleanUpDir("en");
        cleanUpDir("ar");
        cleanUpDir("de");
        cleanUpDir("grammar");
    }

    /**
     * Also creates the folder when it is missing, so cache writes into it can succeed.
     */
    private static void cleanUpDir(String languageId) {
        File dirfile = new File(soundCacheDir, "/"+ languageId);
        if (! dirfile.exists()) {
            dirfile.mkdirs();
        }
        File[] soundfiles = dirfile.listFiles();
        if (soundfiles != null) {
            for (File soundfile : soundfiles) {
                String soundfilename = soundfile.getName();
                // Files that do not end in mp3 are left in place.
                if (soundfilename.endsWith("mp3")) { // Only expire cached sound files.
                    Long modTime = soundfile.lastModified();
                    // Seven days is 604,800,000 ms; files last modified longer ago than that are
                    // deleted.
                    if (modTime + (7L * 24 * 60 * 60 * 1000) < System.currentTimeMillis()) {
                        soundfile.delete();
                    }
                }
            }
        }
    }
    public static File getSoundDbDir() {
        return soundDbDir;
    }

    /**
     * For example, "ar" gives ead_sound_ar_delta.db in soundDbDir.
     */
    public static File getDbDeltaFile(String lang) {
        String filename = "ead_sound_" + lang + "_delta.db";
        return new File(soundDbDir, filename);
    }

    public static File getDbFile(String lang) {
        String filename = "ead_sound_" + lang + ".db";
        return new File(soundDbDir, filename);
    }

    /**
     * For example, "grammar" gives /android/ead_sound_grammar_v3.db and "en" gives
     * /android/ead_sound_en_v4.db.
     */
    public static String DbUrl(String lang) {
        if (lang.equals("grammar")) {
            return "/android/ead_sound_" + lang + "_v"+db_grammar_version+".db";
        }
        else {
            return "/android/ead_sound_" + lang + "_v"+REQ_DB_VERSION+".db";
        }
    }

    // Append a pad of silence to the end of the file
    private void addPad(FileOutputStream ostr) throws IOException {
        // The loop runs for n = 1 to 9, so the pad is written nine times.
        for (int n=1; n < 10; n++) {
            ostr.write(silence);
        }
    }

    /**
     * Returns 0 when read permission is missing, the file is absent, the version table is empty,
     * or SQLite raises an error.
     */
    public static int getDbVersion(Context ctx, String lang) {
        int dbVersion = 0;
        if (Permissions.hasPermission(ctx, Permissions.READ_EXTERNAL)) {
            try {
                File dbFile = Playsound.getDbFile(lang);
                if (dbFile.exists()) {
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
                            SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    String query = "SELECT version FROM version";
                    Cursor cursor = db.rawQuery(query, null);
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        dbVersion = cursor.getInt(0);
                    }
                    cursor.close();
                    db.close();
                }
            } catch (SQLiteException exc) {
                // Ignore
            }
        }
        return dbVersion;
    }

    /**
     * Reads the date only when the stored version equals REQ_DB_VERSION; otherwise, or on any
     * exception, it returns 0.
     */
    public static int getDbDate(Context ctx, String lang) {
        int dbDate = 0;
        if (Permissions.hasPermission(ctx, Permissions.READ_EXTERNAL)) {
            File dbFile = Playsound.getDbFile(lang);
            if (dbFile.exists()) {
                try {
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
                            SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    String query = "SELECT version FROM version";
                    Cursor cursor = db.rawQuery(query, null);
                    cursor.moveToFirst();
                    int dbVersion = 0;
                    if (!cursor.isAfterLast()) {
                        dbVersion = cursor.getInt(0);
                    }
                    cursor.close();
                    if (dbVersion == REQ_DB_VERSION) {
                        query = "SELECT date FROM version";
                        cursor = db.rawQuery(query, null);
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            dbDate = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                    db.close();
                } catch (Exception exc) {
                    // Ignore
                }
            }
        }
        return dbDate;
    }

    private void getDatabaseMP3(File dbfile, File mp3file, String language, int sound_id) {
        if (Permissions.hasPermission(context, Permissions.READ_EXTERNAL)) {
            // A damaged database, or one without this language's table, gives no file, and the
            // sound is then fetched from the network.
            try {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(dbfile.getAbsolutePath(), null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                // The table name comes from the language, for example sound_grammar or sound_de.
                String query = String.format(Locale.ENGLISH,
                        "SELECT sound FROM sound_%s WHERE sound_id=%d", language, sound_id);
                Cursor cursor = db.rawQuery(query, null);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    byte[] snddata = cursor.getBlob(0);

                    // The blob array is passed to encrypt.encrypt_bytes, and that same array is
                    // then written out.
                    encrypt.encrypt_bytes(snddata);

                    try {
                        FileOutputStream ostr = new FileOutputStream(mp3file);
                        try {
                            ostr.write(snddata, 0, snddata.length);
                            addPad(ostr);
                            ostr.close();
                        } catch (IOException exc) {
                            exc.printStackTrace();
                        }
                    } catch (FileNotFoundException exc) {
                        exc.printStackTrace();
                    }

                }
                cursor.close();
                db.close();
            } catch (SQLiteException exc) {
                // Ignore
            }
        }
    }

    /**
     * Runs on the task's background thread. Each timeout is 10 seconds, and any I/O error goes to
     * doInBackground as a failed result.
     */
    private void downloadMP3(String mp3Url, File mp3File)
            throws java.io.IOException {
        byte[] buf = new byte[1024];
        URL url = new URL(mp3Url);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setReadTimeout(10000);
        urlConnection.setConnectTimeout(10000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("User-Agent", Version.getUserAgent());
        urlConnection.setDoInput(true);
        urlConnection.connect();
        InputStream istr = null;
        FileOutputStream ostr = null;
        boolean complete = false;
        try {
            istr = urlConnection.getInputStream();
            ostr = new FileOutputStream(mp3File);
            int len = 0;
            // Clearing active through cancel() stops the copy early. A copy stopped early, by
            // cancel() or by an error, is deleted, so later plays fetch the whole sound again.
            while (active && (len = istr.read(buf)) > 0) {
                ostr.write(buf, 0, len);
            }
            addPad(ostr);
            // Counts as complete only if no cancel() came before the copy and pad finished.
            complete = active;
        } finally {
            if (ostr != null) ostr.close();
            if (istr != null) istr.close();
            urlConnection.disconnect();
            if (!complete) mp3File.delete();
        }
    }

    /**
     * prepare() runs synchronously, the prepared listener starts playback, and the completion
     * listener releases the player and calls finished(). Each setup failure also calls finished(),
     * so active is always cleared.
     */
    private void playMP3(File file) {
        mediaplayer = new MediaPlayer();
        mediaplayer.reset();
        mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
                mediaplayer = null;
                finished();
            }
        });

        try {
            FileInputStream pfd = new FileInputStream(file);

            try {
                mediaplayer.setDataSource(pfd.getFD());
                mediaplayer.prepare();

            } catch (IllegalArgumentException exc) {
                finished();

            } catch (IllegalStateException exc) {
                finished();

            } catch (IOException exc) {
                finished();
            } finally {
                // The player keeps its own copy of the descriptor, so the stream is closed here.
                pfd.close();
            }
        } catch (FileNotFoundException exc) {
            finished();
        } catch (IOException exc) {
            // Ignore: only closing the stream failed
        }
    }

    /**
     * The single point where a play ends, whether it succeeded, failed or found no network.
     */
    private void finished() {
        active = false;
        if (playListener != null) {
            playListener.onPlayFinished();
        }
    }

    /**
     * Shows a progress dialog on the UI thread, downloads in the background, then either plays the
     * file or shows an error toast.
     */
    private class DownloadAsync extends AsyncTask<Void, Void, Boolean> {
        String mp3Url;
        File mp3File;
        ProgressDialog dialog = null;

        public DownloadAsync(String url, File file) {
            mp3Url = url;
            mp3File = file;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ok = false;
            try {
                downloadMP3(mp3Url, mp3File);
                ok = true;
            } catch (IOException e) {
                ok = false;
            }
            return ok;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, context.getString(R.string.play_sound),
                    context.getString(R.string.downloading_sound));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialog = null;
            // After cancel() nothing happens here; active is already false and the listener has
            // been dropped.
            if (active) {
                // Both checks are needed, because a false result or a deleted partial file means
                // there is nothing to play.
                if (result && mp3File.exists()) {
                    playMP3(mp3File);
                } else {
                    Toast toast = Toast.makeText(context, R.string.cant_get_sound,
                            Toast.LENGTH_LONG);
                    toast.show();
                    finished();
                }
            }
        }
    }
}
