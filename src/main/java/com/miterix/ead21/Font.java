package com.miterix.ead21;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Get and set fonts for app
 *
 */

public class Font {
    static final int SMALL = 1;
    static final int MEDIUM = 2;
    static final int LARGE = 3;

    private static Typeface tfPhonetic;
    private static Typeface tfArabic;
    private static Typeface tfBold;
    private static Typeface tfItalic;

    public static void initialise(Context context) {
        // Typefaces are created once per process; the Arabic face doubles as the "already done"
        // flag.
        if (tfArabic == null) {
            // Uses the application context so the static fields do not hold on to an activity.
            Context cx = context.getApplicationContext();
            AssetManager am = cx.getAssets();
            tfArabic = Typeface.createFromAsset(am, "DejaVuSans.ttf");
            tfItalic = Typeface.create("Arial", Typeface.ITALIC);
            tfBold = Typeface.create("Arial", Typeface.BOLD);
        }
    }

    // type is Arabic, English or Bold
    public static Typeface getPhonetic() {
        // Never assigned here, so this returns null unless set elsewhere.
        return tfPhonetic;
    }

    public static Typeface getArabic() {
        return tfArabic;
    }

    public static Typeface getBold() {
        return tfBold;
    }

    public static Typeface getItalic() {
        return tfItalic;
    }

    // get size for text on EU device
    public static int getSmallSize() {
        return getEUTextSize(SMALL);
    }

    public static int getMediumSize() {
        return getEUTextSize(MEDIUM);
    }

    public static int getLargeSize() {
        return getEUTextSize(LARGE);
    }
    // get size for Arabic text

    public static int getARSmallSize() {
        return getARTextSize(SMALL);
    }

    public static int getARMediumSize() {
        return getARTextSize(MEDIUM);
    }

    public static int getARLargeSize() {
        return getARTextSize(LARGE);
    }

    /*
     get font size for European device. Argument is SMALL, MEDIUM or LARGE.
     Medium = preferred text size.
     Large = Medium * 4/3 (eg 16 default changes to 21)
     Small = Medium * 2/3 (eg 16 default changes to 10)
     */
    public static int getEUTextSize(int which) {
        int size = Pref.getTextSize();
        switch (which) {
            case MEDIUM:
                break;
            case SMALL:
                // Integer division truncates: a preferred size of 16 gives 10 for small and 21 for
                // large.
                size = size * 2 / 3;
                break;
            case LARGE:
                size = size * 4 / 3;
                break;
        }
        return size;
    }

    public static int getImageSize(int which) {
        int size = getEUTextSize(which);
        // Icons are a quarter larger than the matching text, e.g. 21 becomes 26.
        return size * 5 / 4;
    }

    /*
     get font size for Arabic device. Argument is SMALL, MEDIUM or LARGE.
     */
    public static int getARTextSize(int which) {
        // Arabic sizes currently follow the European sizes exactly.
        return getEUTextSize(which);
    }
}
