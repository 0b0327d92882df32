package com.miterix.ead21;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Locale;

public class UpdateDb {
    /**
     * Database file name under files/db.
     */
    public  static final String UPDATE_DB = "ead_update.db";    // Update database file
    public static final String ALL_FIELDS = "rowid, component, content, version, date, delta_from, filename, size";

    private SQLiteDatabase db = null;

    public UpdateDb(Context context) {
        // Opened read-only, so this class never writes; each instance must be closed once, and
        // close after close fails because db is null.
        db = SQLiteDatabase.openDatabase(getFile(context).getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public static File getFile(Context context) {
        File dir = new File(context.getFilesDir(), "db");
        // mkdirs is needed so the download target directory exists before the first download of
        // the update database.
        dir.mkdirs();
        return new File(dir, UPDATE_DB);
    }

    public void onDestroy() {
        if (db != null) {
            close();
        }
    }

    public void close() {
		db.close();
		db = null;
    }

    /**
     * Find the latest EAD app
     * @return update info record (or null)
     */
    public Update getAppLatest() {
        String sql = "SELECT "+ ALL_FIELDS +
                " FROM updates WHERE component = 'app' and content = 'android' ORDER BY version DESC";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        Update result = null;
        if (!cursor.isAfterLast()) {
            result = new Update(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Find the latest dictionary for a given version of EAD
     * @param version   EAD version (number)
     * @return update info record (or null)
     */
    public Update getDictLatest(int version, String dialect) {
        String sql = "SELECT "+ ALL_FIELDS +
                " FROM updates" +
                " WHERE component = 'dict' and content = ? and version = '"+ version +"' ORDER BY date DESC";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(dialect) });
        cursor.moveToFirst();
        Update result = null;
        if (!cursor.isAfterLast()) {
            result = new Update(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Find the latest grammar update for a given version of EAD
     * @param version   EAD version (number)
     * @return update info record (or null)
     */
    public Update getGrammarLatest(int version, String dialect) {
        String sql = "SELECT "+ ALL_FIELDS +
                " FROM updates" +
                " WHERE component = 'grammar' and content = ? and version = '"+ version +"' ORDER BY date DESC";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(dialect) });
        cursor.moveToFirst();
        Update result = null;
        if (!cursor.isAfterLast()) {
            result = new Update(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Find the latest sound update for a given sound option
     * @param sound         code
     * @param version   EAD version (number)
     * @return update info record (or null)
     */
    public Update getSoundLatest(String sound, int version) {
        // Locale.ENGLISH keeps %d as ASCII digits, whatever the device locale.
        String sql = String.format(Locale.ENGLISH,
                "SELECT %s FROM updates WHERE component = 'sound' and content = ? and version = %d ORDER BY date DESC",
                ALL_FIELDS, version);
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(sound) });
        cursor.moveToFirst();
        Update result = null;
        if (!cursor.isAfterLast()) {
            result = new Update(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Find the delta update for a given sound and existing update date
     * @param sound         code
     * @param version   EAD version (number)
     * @param delta     date existing update
     * @return update info record (or null)
     */
    public Update getSoundDelta(String sound, int version, int delta) {
        String sql = String.format(Locale.ENGLISH,
                "SELECT %s FROM updates WHERE component = 'delta' and content = ? and version = %d and delta_from = %d",
                ALL_FIELDS, version, delta);
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(sound) });
        cursor.moveToFirst();
        Update result = null;
        if (!cursor.isAfterLast()) {
            result = new Update(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Find an update given its rowid
     * @param rowid
     * @return full update record
     */
    public Update getUpdate(int rowid) {
        String sql = "SELECT "+ ALL_FIELDS +
                " FROM updates" +
                " WHERE rowid = "+ rowid;
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        Update result = null;
        if (!cursor.isAfterLast()) {
            result = new Update(cursor);
        }
        cursor.close();
        return result;
    }

}
