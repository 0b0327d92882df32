/*
 * Keeps a fixed list of selectable dictionary databases, each with a display name and a code
 * suffix, and stores the chosen index in Pref. initialise must run before getCount or get, which
 * read that list directly.
 */
package com.miterix.ead21;

import android.app.Activity;

import java.util.ArrayList;

// alternate database

public class AltDb
{
    // This order must be not be changed!
    public static final int EN_EG = 0;
    /**
     * These values must match the order in which initialise adds the entries.
     */
    public static final int EN_DE = 1;

    private static ArrayList<AltDb> AltDbs;

    String name;
    String code;

    public static void initialise(Activity activity)
    {
        // Calling initialise again replaces the list with fresh entries.
        AltDbs = new ArrayList<AltDb>();

        AltDb db = new AltDb();
        db.name = "English - Egyptian";
        db.code = "";
        AltDbs.add(db);

        db = new AltDb();
        db.name = "German - English";
        db.code = "_de";
        AltDbs.add(db);
    }

    public static int getCount()
    {
        return AltDbs.size();
    }

    /**
     * An out-of-range index throws IndexOutOfBoundsException from ArrayList.
     */
    public static AltDb get(int which)
    {
        return AltDbs.get(which);
    }

    public String getName(){ return name; }
    public String getCode(){ return code; }

    public static void setCurrent(int which){ Pref.setDatabase(which); }
    public static int getCurrent(){ return Pref.getDatabase(); }
}
