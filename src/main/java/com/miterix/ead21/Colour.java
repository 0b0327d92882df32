/*
 * Supplies text and background colours as Android colour ints. Each getter reads
 * Pref.getColourScheme on every call, so a scheme change applies to the next lookup. Scheme 0
 * gives light text on a black background, and any other value gives dark or saturated text on
 * white. Getters that return the same colour for both schemes do not read the preference.
 */
package com.miterix.ead21;

import android.graphics.Color;

/**
 * Defines color scheme
 *
 */
public class Colour {

    // text colours

    public static int getLabel() {
        return Pref.getColourScheme() == 0 ? Color.LTGRAY : Color.DKGRAY;
    }

    public static int getTitle() {
        return Pref.getColourScheme() == 0 ? Color.WHITE : Color.BLACK;
    }

    public static int getLine() {
        return Pref.getColourScheme() == 0 ? Color.LTGRAY : Color.DKGRAY;
    }

    public static int getText() {
        return Pref.getColourScheme() == 0 ? Color.WHITE : Color.BLACK;
    }

    public static int getWord() {
        return Pref.getColourScheme() == 0 ? Color.WHITE : Color.BLUE;
    }

    public static int getForm() {
        return Pref.getColourScheme() == 0 ? Color.LTGRAY : Color.rgb(0, 0, 127);
    }

    public static int getPhoneme() {
        // Phoneme, flag and impolite text are red in both schemes, since they skip the preference.
        return Color.RED;
    }

    public static int getLanguage() {
        return Pref.getColourScheme() == 0 ? Color.YELLOW : Color.rgb(0xbf, 0x7f, 0);
    }

    public static int getFlags() {
        return Color.RED;
    }

    public static int getWarning() {
        // Shares the language colour pair, yellow or dark amber.
        return Pref.getColourScheme() == 0 ? Color.YELLOW : Color.rgb(0xbf, 0x7f, 0);
    }

    public static int getThesaurus() {
        return Pref.getColourScheme() == 0 ? Color.GREEN : Color.rgb(0, 0x7f, 0);
    }

    public static int getSyntax() {
        return Color.rgb(0x7f, 0, 0);
    }

    public static int getNotes() {
        return Pref.getColourScheme() == 0 ? Color.LTGRAY : Color.DKGRAY;
    }

    public static int getImpolite() {
        return Color.RED;
    }

    public static int getPhonetic() {
        return Pref.getColourScheme() == 0 ? Color.LTGRAY : Color.DKGRAY;
    }

    // background colours

    public static int getBackground() {
        return Pref.getColourScheme() == 0 ? Color.BLACK : Color.WHITE;
    }

    public static int getControlBackground() {
        return Pref.getColourScheme() == 0 ? Color.DKGRAY : Color.LTGRAY;
    }

    public static int getSelected() {
        // In scheme 0 the selection colour equals the control background; other schemes use
        // magenta here and violet for selected links.
        return Pref.getColourScheme() == 0 ? Color.DKGRAY : Color.rgb(0xff, 0, 0xff);
    }

    public static int getSelectedLink() {
        return Pref.getColourScheme() == 0 ? Color.DKGRAY : Color.rgb(0xc0, 0, 0xff);
    }
}
