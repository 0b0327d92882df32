package com.miterix.ead21;

import android.app.Activity;
import android.content.Intent;

/**
 * Every activity calls init at creation; repeated calls must be harmless.
 */
public class Initialise {
    /**
     * Initialise the app.
     * @param   app  : the app context.
     * @return true if successful.
     */
    static public boolean init(Activity app) {
        Version.initialise(app);        // Set up app version
        CrashLog.initialise(app);       // Set up crash logging
        Font.initialise(app);           // Set up app fonts
        // false keeps images already cached by an earlier activity.
        Image.initialise(false);        // Set up images
        Playsound.initialise(app);      // Set up sound playing
        PersDb.initialise(app);         // Set up database of personal data
        Pref.initialise();              // Set up preferences
        NetServer.initialise(app);      // Set up net server
        CrashLog.sendLogs(app);         // Send crash logs if possible

        AltDb.initialise(app);

        // Dictionary tables are analysed only when the database initialised.
        if (DictDb.initialise(app)) {
            Language.initialise();              // Analyse language table
            DictSection.initialise();           // Analyse dictionary section table
            DictCategory.initialise();          // Analyse dictionary category table
            DictLetter.initialise();            // Analyse dictionary letter table
            DictPhoneme.initialise();           // Analyse phoneme table
            return true;
        } else {
            // Database not set up; do not restart GetDatabaseActivity from itself
            if (app.getClass() != GetDatabaseActivity.class) {
                Intent intent = new Intent(app, GetDatabaseActivity.class);
                // Clearing the task leaves no earlier activity to return to.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                app.startActivity(intent);
            }
            return false;
        }
    }
}
