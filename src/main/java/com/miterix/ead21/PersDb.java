package com.miterix.ead21;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

/****************************** PersDb *************************
 *
 * Class for managing the EAD Dictionary personal database, which
 * contains the user's personal vocabulary list, and any global options
 * they may have set.
 *
 */

public class PersDb {

    private static final String PERSONAL_DB = "ead_personal.db";
    private static final String TABLE_VERSION = "version";
    private static final String TABLE_VOCAB = "vocab";
    private static final String TABLE_INT_OPTION = "int_options";
    private static final String TABLE_STRING_OPTION = "string_options";
    /**
     * This stays null until initialise() runs. Both constructors open DbName, so they must not be
     * called before initialise().
     */
    private static String DbName = null;

    private SQLiteDatabase database;

    /**************************** initialise(context) ******************************
     *  Called when app is first run. If the database doesn't
     *  exist, it creates it. If it exist, it checks the version
     *  number and does any necessary updates.
     *********************************************/

    public static void initialise(Context context){
        // This runs only once per process. A new file is created at version 2 and then brought up
        // to date by checkVersion().
        if (DbName == null){
            File dbPath = new File(context.getFilesDir(), "db");
            dbPath.mkdirs();
            File dbFile = new File(dbPath, PERSONAL_DB);
            DbName = dbFile.getAbsolutePath();
            if (!dbFile.exists()) {
                PersDb persDb = new PersDb(true);  // Create database
                persDb.create();
                persDb.close();
            }
            PersDb persDb = new PersDb();
            persDb.checkVersion(); // Check if version up to date
            persDb.close();
        }
    }

    public PersDb(){
        database = SQLiteDatabase.openDatabase(DbName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public PersDb(boolean create){
        // The flags are distinct bits, so "+" here works the same as "|".
        database = SQLiteDatabase.openDatabase(DbName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS +
                                                SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    public void close(){
        database.close();
    }

    /************************** create() **********************
     *  This creates the tables in a newly constructed database
     ********************************************************/

    private void create(){
        database.execSQL("CREATE TABLE " + TABLE_VERSION + " (id integer);");
        // New databases start at version 2, so checkVersion() still runs the 2 to 3 step on them.
        database.execSQL("INSERT INTO " + TABLE_VERSION + " VALUES(2);");
        database.execSQL("CREATE TABLE " + TABLE_VOCAB + " (word_id integer, date integer, hidden integer, score integer, last_update integer);");
        database.execSQL("CREATE TABLE " + TABLE_INT_OPTION + " (key integer, value integer);");
        database.execSQL("CREATE TABLE " + TABLE_STRING_OPTION+ " (key integer, value string);");
    }

    /**************************** checkVersion() **********************
     * Checks the version of the personal database and updates it if necessary.
     * Or if the database is already up to date, does nothing.
     ***********************************************************************/

    private void checkVersion() {

        // If the version table doesn't exist, we'll need to create it.

        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_VERSION + " (id integer);");

        // Get existing table version number. Just in case there are multiple
        // table entries, we'll get the first one.


        Cursor c = database.rawQuery("SELECT id FROM " + TABLE_VERSION, null);
        c.moveToFirst();
        // If the version table is missing or empty, the data is treated as version 1.
        int currentVersion = 1;
        if (!c.isAfterLast()) {
            currentVersion = c.getInt(0);
        }
        c.close();

        // Update the database, if necessary.

        if (currentVersion == 1) {

            /* Update version 1 to version 2.
             *  - If it doesn't already exist, create the vocab table
             *  - Port information in the dict_vocab table to the vocab table
             *  - Drop the old dict_vocab table
             *  - Rename the int options table
             */

            // Create the new vocab table

            database.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_VOCAB +
                    " (word_id integer, date integer, hidden integer, " +
                    "score integer, last_update integer);");

            // Copy the data in the dict_vocab table to the new vocab table

            Cursor vocabCursor = database.rawQuery("SELECT * FROM dict_vocab;", null);
            // This assumes column 0 is the word id and column 1 is the date added in the old
            // dict_vocab table.
            vocabCursor.moveToFirst();
            while (!vocabCursor.isAfterLast()) {
                int word_id = vocabCursor.getInt(0);
                int date_added = vocabCursor.getInt(1);

                database.execSQL("INSERT INTO " + TABLE_VOCAB +
                        " VALUES (" + word_id + "," + date_added + ",0, 0, 0);");
                vocabCursor.moveToNext();
            }
            vocabCursor.close();

            // Drop the old vocab table

            database.execSQL("DROP TABLE dict_vocab");

            // Rename the dict_int_option table. We don't need to do anything else with it.

            database.execSQL("ALTER TABLE dict_int_options RENAME TO " +
                    TABLE_INT_OPTION);

            // Drop and recreate the string options table.

            database.execSQL("DROP TABLE string_options");
            database.execSQL("CREATE TABLE " + TABLE_STRING_OPTION + " (key integer, value string);");

            // Finally change the table version to 2

            database.execSQL("DELETE FROM " + TABLE_VERSION);
            database.execSQL("INSERT INTO " + TABLE_VERSION + " VALUES(2);");
            currentVersion = 2;
        }
        // This is not an else branch, so a version-1 database moves on to version 3 in the same
        // call. The 2 to 3 step resets score and last_update to 0 but keeps hidden.
        if (currentVersion == 2) {

            /* Update version 2 to version 3.
             *  - Port information in the vocab table to the new_vocab table
             *  - Drop the old vocab table
             *  - Rename the new vocab table
             *  - Change version number
             */

            // Create the new vocab table

            database.execSQL(" CREATE TABLE IF NOT EXISTS new_vocab" +
                    " (word_id integer, date integer, hidden integer, " +
                    "score integer, last_update integer);");

            // Copy the data in the vocab table to the new vocab table

            Cursor vocabCursor = database.rawQuery("SELECT * FROM " + TABLE_VOCAB + ";", null);
            vocabCursor.moveToFirst();
            while (!vocabCursor.isAfterLast()) {
                int word_id = vocabCursor.getInt(0);
                int date_added = vocabCursor.getInt(1);
                int hidden = vocabCursor.getInt(2);

                database.execSQL("INSERT INTO new_vocab" +
                        " VALUES (" + word_id + "," + date_added + "," + hidden +",0,0);");
                vocabCursor.moveToNext();
            }
            vocabCursor.close();

            // Drop the old vocab table

            database.execSQL("DROP TABLE "+ TABLE_VOCAB);

            // Rename the new vocab table

            database.execSQL("ALTER TABLE new_vocab RENAME TO " + TABLE_VOCAB);

            // Drop and recreate the string options table.

            database.execSQL("DROP TABLE " + TABLE_STRING_OPTION);
            database.execSQL("CREATE TABLE " + TABLE_STRING_OPTION + " (key integer, value string);");

            // Finally change the table version to 3

            database.execSQL("DELETE FROM " + TABLE_VERSION);
            database.execSQL("INSERT INTO " + TABLE_VERSION + " VALUES(3);");
        }
    }

    /**************************** addVocabWord() **************************
    *  Add a word to the user's personal vocabulary list. If the word is
    *  already present, set its hidden status to false. Otherwise, create
    *  a new vocabulary entry.
    *********************************************************************/

    public void addVocabWord(int word_id){
        int dateAdded = DayNumber.today();

        // Update the existing entry, if there is one.

        database.execSQL("UPDATE " + TABLE_VOCAB + " SET hidden = 0, date = " + dateAdded + " WHERE word_id=" +
                            word_id);

        // If there was an existing entry, do nothing. Otherwise add a value.

        int numberOfEntries = 0;
        // changes() counts the rows changed by the UPDATE just above. It must run on the same
        // connection with nothing executed in between.
        Cursor c = database.rawQuery("SELECT changes() AS rows_updated" ,null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            numberOfEntries = c.getInt(0);
        }
        c.close();
        if (numberOfEntries == 0) {
            // Because the insert happens only when no row changed, each word_id keeps a single row
            // as long as rows are added only through this method.
            database.execSQL("INSERT INTO " + TABLE_VOCAB + " VALUES (" + word_id + ", " +
                    dateAdded + ",  0, 0, 0);");
        }
    }

    /*************************** getVocabWords() ****************************
     *   Return list of vocab entries from the vocab table added between
     *   the specified dates.
     **************************************************************************/

    public ArrayList<PersVocab> getVocabWords(boolean includeHidden, int dateFrom, int dateTo){
        ArrayList<PersVocab> vocab = new ArrayList<PersVocab>();
        // Both date bounds are inclusive day numbers.
        String sqlQuery = "SELECT word_id, date, hidden, score, last_update FROM " +
                TABLE_VOCAB + " WHERE (date >= " + dateFrom + ") AND (date <= " + dateTo + ")";
        if (!includeHidden){
            // Here "==" is SQLite's equality operator, the same as "=".
            sqlQuery += " AND (hidden == 0)";
        }
        Cursor tCursor = database.rawQuery(sqlQuery, null);
        tCursor.moveToFirst();
        while (!tCursor.isAfterLast()) {
            PersVocab pv = new PersVocab();
            pv.setWordId(tCursor.getInt(0));
            pv.setDateAdded(tCursor.getInt(1));
            pv.setHidden(tCursor.getInt(2));
            pv.setScore(tCursor.getInt(3));
            pv.setLastUpdate(tCursor.getInt(4));
            vocab.add(pv);
            tCursor.moveToNext();
        }
        tCursor.close();
        return vocab;
    }

    /*************************** getVocabWordIds() ****************************
     *   Return list with just the word IDs for the words in the
     *   vocabulary list added between the specified dates.
     **************************************************************************/

    public ArrayList<Integer> getVocabWordIds(boolean includeHidden, int rangeFrom, int rangeTo){
        ArrayList<Integer> result = new ArrayList<Integer>();
        String sqlQuery = "SELECT word_id FROM " + TABLE_VOCAB + " WHERE (date >= " +
                rangeFrom + ") AND (date <= " + rangeTo + ")";
        if (!includeHidden){
            sqlQuery += " AND (hidden == 0)";
        }
        Cursor tCursor = database.rawQuery(sqlQuery, null);
        tCursor.moveToFirst();
        while (!tCursor.isAfterLast()) {
            result.add(tCursor.getInt(0));
            tCursor.moveToNext();
        }
        tCursor.close();
        return result;
    }

    /************************* isHidden(word_id) ***********************
     *
     *  Return whether the word with the specified word_id is hidden.
     *
     *******************************************************************/

    public boolean isHidden(int pkWordId){
        boolean result = false;
        Cursor c = database.rawQuery("SELECT hidden FROM " + TABLE_VOCAB +
                        " WHERE  word_id = " + pkWordId, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            // Any value above 0 counts as hidden. A word that is not in the table is reported as
            // not hidden.
            if (c.getInt(0)>0)
                result = true;
        }
        c.close();
        return result;
    }

    /************************* isPresent(word_id) ***********************
     *
     *  Return whether the word with the specified word_id is present
     *  in the personal dictionary list, even if the word is hidden.
     *
     *******************************************************************/

    public boolean isPresent(int pkWordId){
        boolean result = false;
        Cursor c = database.rawQuery("SELECT hidden FROM " + TABLE_VOCAB +
                " WHERE  word_id = " + pkWordId, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            result = true;
        }
        c.close();
        return result;
    }

    /************************* setHidden(hidden) ***********************
     *
     *  Set the hidden or visible status of the word in the personal
     *  vocab table.
     *
     *******************************************************************/

    public void setHidden(int pkWordId, boolean hide){
        int hiddenValue = hide ? 1: 0;
        // Nothing happens if the word is not in the vocab table, and no row is added.
        database.execSQL("UPDATE vocab SET hidden=" + hiddenValue +
                " WHERE word_id = " + pkWordId);
    }

    /************************* setScore ***********************
     *
     *  Record a score for a quiz based on this word.
     *
     *******************************************************************/

    public void setScore(int pkWordId, int score){
        int today = DayNumber.today();
        // The score is recorded only for a word already in the list. last_update is set to today's
        // day number.
        database.execSQL("UPDATE " + TABLE_VOCAB + " SET score=" + score + ", last_update=" +
            today + " WHERE word_id = " + pkWordId);
    }

    /********************************* getAllOptions ************************************
     * This function reads all the options from the database and adds them to the
     * lists in the Pref class, updating any options there. It should be
     * called on launch of app to set these values to what the user chose last.
     *****************************************************************************/

    public void getAllOptions() {

        // Get all integer options

        Cursor c = database.rawQuery("SELECT key, value FROM int_options", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Pref.setIntOption(c.getInt(0), c.getInt(1));  // Add the new option
            c.moveToNext();
        }
        c.close();

        // Get all string options

        c = database.rawQuery("SELECT key, value FROM string_options", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Keys are shared between the int and string tables in Pref. Because strings load
            // second, a key found in both tables ends with its string value.
            Pref.setStringOption(c.getInt(0), c.getString(1));  // Add the new option
            c.moveToNext();
        }
        c.close();

    }

    /*************************** saveIntOption() *********************************
     * Update options in the integer option table.
     */

    public void saveIntOption(int optionId, int value) {

        // Try updating existing option id.

        ContentValues values = new ContentValues();
        values.put("value", value);
        // An update that changes zero rows means the key is absent, so the row is inserted with
        // both columns.
        int rows = database.update(TABLE_INT_OPTION, values, "key = " + optionId, null);

        // If update didn't work, do insert.

        if (rows == 0) {
            values.put("key", optionId);
            database.insert(TABLE_INT_OPTION, null, values);
        }
    }

    /*************************** saveStringOption() *********************************
     * Update options in the String option table.
     */

    public void saveStringOption(int optionId, String value) {

        // Try updating existing option id.

        ContentValues values = new ContentValues();
        values.put("value", value);
        int rows = database.update(TABLE_STRING_OPTION , values, "key = " + optionId, null);

        // If update didn't work, do insert.

        if (rows == 0) {
            values.put("key", optionId);
            database.insert(TABLE_STRING_OPTION, null, values);
        }
    }

    /********************************* deleteIntOption() ******************************
     * Delete an Option from the list. (This is used if an option has been migrated
     * from the integer option table to the string option table.)
     */

    public void deleteIntOption(int optionId){
        database.execSQL("DELETE FROM int_options WHERE key = " + optionId );
    }
}
