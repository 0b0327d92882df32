/*
 * Turns text containing paired marker characters into styled SpannableStrings: () for italic, {}
 * for underline and [] for red. highlight first records the spans, then deletes each marker
 * character while shifting the recorded positions, and finally applies a span over each enclosed
 * range. The other public methods convert the internal Arabic text to pronounced, transliterated
 * or Arabic-script form according to Pref settings and pass the result through highlight.
 */
package com.miterix.ead21;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

//=========================================================================================================================
//
//                                  Prepare text and add formatting
//
//------------------------------------------------------------------------------------------------------------------------
//
//    Recognised short strings bounded ...
//
//          "()" - italic
//          "{}" - underline
//          "[]" - red colour for Arabic or English text
//
//=========================================================================================================================

public class Render
{
    private static final int STYLE_ITALIC = 1;
    private static final int STYLE_UNDERLINE = 2;
    private static final int STYLE_RED = 3;

    public static void english (TextView view, String text)
    {
        view.setText(highlight(text));
    }

    //-------------------------------------------------------------------------------
    //
    //			Styled text
    //
    //-------------------------------------------------------------------------------

    private static class RenderStyleSpan
    {
        /**
         * Start is the index of the opening marker and End of the closing one, first in the
         * original text and then shifted as markers are deleted.
         */
        int Style;
        int Start;
        int End;

        public RenderStyleSpan(int style, int start, int end)
        {
            Style = style;
            Start = start;
            End = end;
        }
    }

    private static void noteStyle (ArrayList<RenderStyleSpan> out,  //  process "text", looking for matching "pre" and "post"
                                   String text, int style, char pre, char post )
    {
        // Each opening character pairs with the next closing character after it, and the next
        // opener is looked for past that closer, so no two spans share one closer.
        int pre_index = text.indexOf(pre);
        while (pre_index >= 0) {
            // An opener with no closer after it adds no span; for "a(b)c(d" only the span from 1
            // to 3 is recorded.
            int post_index = text.indexOf(post, pre_index + 1);
            if (post_index >= 0) {
                out.add(new RenderStyleSpan(style, pre_index, post_index));
                pre_index = post_index;
            }
            pre_index = text.indexOf(pre, pre_index + 1);
        }
    }

    /**
     * After a character at index is deleted, every position beyond it moves left by one; a
     * position equal to index is left as it is.
     */
    private static void updateStylePositions (ArrayList <RenderStyleSpan> styles, int index)
    {
        for (RenderStyleSpan s : styles) {
            if (s.Start > index) s.Start -= 1;
            if (s.End > index) s.End -= 1;
        }
    }

    /**
     * Worked example: "x(ab)y" records a span from 1 to 4. Deleting index 1 gives "xab)y" and
     * moves End to 3; deleting index 3 gives "xaby" and leaves End at 3, so the span from 1 to 3
     * covers "ab".
     */
    static SpannableString highlight(String text)
    {
        ArrayList <RenderStyleSpan>  styles = new ArrayList<RenderStyleSpan>();

        noteStyle(styles, text, STYLE_ITALIC, '(', ')' );
        noteStyle(styles, text, STYLE_UNDERLINE, '{', '}' );
        noteStyle(styles, text, STYLE_RED, '[', ']' );

        SpannableString spannable;

        if (styles.size() == 0) {
            // Text with no marker pairs is returned unchanged.
            spannable = new SpannableString(text);
        } else {
            StringBuilder stripped = new StringBuilder(text);
            for (RenderStyleSpan style : styles) {
                // Deleting a span's own opener also shifts its End, since End is always greater
                // than Start, so the closer is then deleted at its updated position.
                stripped.deleteCharAt(style.Start);
                updateStylePositions(styles, style.Start);
                stripped.deleteCharAt(style.End);
                updateStylePositions(styles, style.End);
            }
            spannable = new SpannableString(stripped);

            for (RenderStyleSpan style : styles) {
                switch (style.Style) {
                    case STYLE_ITALIC:
                        // With inclusive-exclusive spans, text inserted at a span's start takes
                        // the style and text inserted at its end does not.
                        spannable.setSpan(new StyleSpan(Typeface.ITALIC), style.Start, style.End, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;
                    case STYLE_UNDERLINE:
                        spannable.setSpan(new UnderlineSpan(), style.Start, style.End, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;
                    case STYLE_RED:
                        spannable.setSpan(new ForegroundColorSpan(Color.RED), style.Start, style.End, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;
                }
            }
        }
        return spannable;
    }

    public static void arabicAsEU(TextView view, String text)
    {
        // EU_HIDE and any unknown setting leave the view's text as it was.
        switch (Pref.getShowEuropean()) {
            case Pref.EU_PRONOUNCED:
                view.setText(highlight(Arabic.interToPronounced(
                        text, Pref.getJoinWords(), Pref.getCapitaliseAlveolar())));
                break;
            case Pref.EU_TRANSLITERATED:
                view.setText( highlight(Arabic.interToTrans(text)));
                break;
            case Pref.EU_HIDE:
            default:
                break;
        }
    }

    public static void arabicAsAR(TextView view, String text)
    {
        // When Arabic display is off, the view is left untouched, its typeface and gravity
        // included.
        if (Pref.getShowArabic()) {
            view.setTypeface(Font.getArabic());
            view.setGravity(Gravity.RIGHT);
            view.setText( highlight(Arabic.interToArabic(text, Pref.getTashkyl()) ) );
        }
    }

    public static Spanned menuText (Dictword form)
    {
        // Starts as empty text, so an unknown display setting returns an empty Spanned.
        Spanned text = Html.fromHtml("");
        if (form.isArabic()) {

            switch (Pref.getShowEuropean()) {
                case Pref.EU_PRONOUNCED:
                    text = (highlight(Arabic.interToPronounced(
                            form.getWord(), Pref.getJoinWords(), Pref.getCapitaliseAlveolar())));
                    break;
                case Pref.EU_TRANSLITERATED:
                    text = ( highlight(Arabic.interToTrans(form.getWord())));
                    break;
                case Pref.EU_HIDE:
                    text = (highlight(Arabic.interToArabic(form.getWord(), Pref.getTashkyl())));
                    break;
                default:
                    break;
        }

        } else {
            // Non-Arabic forms are shown as stored, with only the marker styling applied.
            text = (highlight (form.getWord()));
        }
        return text;
    }

}
