/*
 * Merges a downloaded delta database of sounds into the main sound database for one language. It
 * counts the delta rows first, then copies each row into the main table, replacing rows with the
 * same key. It then copies the delta's version date and deletes the delta file. The static
 * counters keep the row total and the rows done so far, which the two getters return.
 */
package com.miterix.ead21;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class SoundDelta {

	private static String deltaLanguage="";
	private static int deltaNoOfRows;
	private static int deltaRowNo;

	static void apply(String language)
	{
		SQLiteDatabase db;
		SQLiteDatabase db_delta;
		SQLiteStatement stmt;
		Cursor cursor;
		String sql;
		
		deltaLanguage=language;

        db = SQLiteDatabase.openDatabase(
				Playsound.getDbFile(deltaLanguage).getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		db_delta = SQLiteDatabase.openDatabase(
				Playsound.getDbDeltaFile(deltaLanguage).getAbsolutePath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);							
		
		// Both counters are reset before counting, so the getters never report figures from an
		// earlier language.
		deltaNoOfRows=0;
		deltaRowNo=0;
		
		sql=String.format("SELECT count(*) as num FROM sound_%s",deltaLanguage);
		cursor=db_delta.rawQuery(sql,null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			deltaNoOfRows=cursor.getInt(0);
		}
		cursor.close();

		sql=String.format("SELECT sound_id, speaker, sound FROM sound_%s",deltaLanguage);
		cursor=db_delta.rawQuery(sql,null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			deltaRowNo++;
			// INSERT OR REPLACE overwrites any main row whose key matches the delta row. It binds
			// three values in table column order: id, speaker and sound blob.
			sql = String.format("INSERT OR REPLACE INTO sound_%s VALUES (?, ?, ?)", deltaLanguage);
			stmt = db.compileStatement(sql);
			stmt.bindLong(1,cursor.getInt(0));
			stmt.bindString(2,cursor.getString(1));
			stmt.bindBlob(3,cursor.getBlob(2));
			stmt.execute();
			stmt.close();
			cursor.moveToNext();
		}
		cursor.close();

		sql="SELECT date FROM version";
		cursor=db_delta.rawQuery(sql,null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			// The delta's date is formatted as an integer into the UPDATE, so every row of the
			// main version table gets it.
			sql=String.format("UPDATE version set date = %d", cursor.getInt(0));
			db.execSQL(sql);
		}
		cursor.close();			
		
		db.close();
		db_delta.close();
		
		// The delta file is deleted only after both databases are closed.
		Playsound.getDbDeltaFile(deltaLanguage).delete();												
	}

	public static int getDeltaNoOfRows() {
		return deltaNoOfRows;
	}

	public static int getDeltaRowNo() {
		return deltaRowNo;
	}
}
