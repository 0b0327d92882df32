/*
 * Builds the usage-examples pane for one dictionary word. The constructor loads the word's example
 * ids once, and every later call reads that list. makeTitle adds a heading row, makeExamples
 * renders each example's two sides with marked words, and addSounds queues the examples' sounds.
 * Call makeButton before makeTitle and makeExamples, and makeTitle before makeExamples, because
 * the hasButton and hasTitle flags they set decide where the examples button appears. The click
 * handlers carry their target id in the clicked view's id rather than in a field.
 */
package com.miterix.ead21;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// layout for examples usage display pane
public class LayoutExample {

    /**
     * Database supplying example ids, example records and link ids; it is used after construction
     * as well as during it.
     */
    private DictDb dictDb;
    private int wordId;
    /**
     * Example ids chosen by the constructor; makeExamples and addSounds read them in this order.
     */
    private List<Integer> ExampleIds;

    /**
     * Size code passed to Font for example text and the title.
     */
    private static final int text_size = 1;
    private static final int button_size = 2;
    /**
     * Set by makeTitle; when true, makeExamples leaves the word button off each example because
     * the title row already carries it.
     */
    private boolean hasTitle = false;
    private boolean hasButton = false;

    // example listener: onClick for opening the examples activity
    private static View.OnClickListener exampleListener = new View.OnClickListener() {
        // Shared by every instance, so the target word must come from the view: callers set the
        // view id to the word id before attaching this listener.
        @Override
        public void onClick(View v) {

            // launch Examples activity for required wordId
            Intent intent = new Intent(v.getContext(), ExampleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("Mode", ExampleActivity.EXAMPLE_MODE_WORD);
            bundle.putInt("WordId", v.getId());
            intent.putExtras(bundle);
            v.getContext().startActivity(intent);
        }
    };

    // sound listener: onClick for playing example sound
    private static View.OnClickListener soundListener = new View.OnClickListener() {
        // The view id is the example side's sound id, set in makeSide.
        @Override
        public void onClick(View v) {
            // play sound whose id is the view id
            Keyboard.feedback(v);
            Playsound.play(v.getContext(), v.getId());
        }
    };

    /**
     * Simple examples are preferred; only when none exist does it query all difficulties, so
     * hasExamples is false only if both queries return nothing.
     */
    public LayoutExample(DictDb dictDb, int wordId) {

        this.dictDb = dictDb;
        this.wordId = wordId;

        // check for examples of usage type 0
        ExampleIds = dictDb.getExampleIdsForWord(wordId, ExampleActivity.EXAMPLE_DIFFICULTY_SIMPLE);

        // if nothing, fall back to usage type 3
        if (ExampleIds.size() == 0)
            ExampleIds = dictDb.getExampleIdsForWord(wordId, ExampleActivity.EXAMPLE_DIFFICULTY_ALL);
    }

    public boolean hasExamples() {
        return ExampleIds.size() > 0;
    }

    public void addSounds(PlaySequence sequence, int numExamples) {

        // Clamps the request, e.g. asking for 5 with 3 ids queues at most 3 examples.
        if (numExamples > ExampleIds.size())
            numExamples = ExampleIds.size();

        for (int i = 0; i < numExamples; i++) {
            DictExample example = dictDb.getExample(ExampleIds.get(i));

            // A pair is queued only when both sides have a nonzero sound id, so the sequence never
            // holds one side without the other.
            if (example.getSoundId(0) != 0 && example.getSoundId(1) != 0) {
                sequence.add(example.getSoundId(0));
                sequence.add(example.getSoundId(1));
            }
        }
    }

    public void makeButton() {
        // Only sets the flag, so it must come before makeTitle for the title row to get the
        // button.
        hasButton = true;
    }

    public void makeTitle(Context context, LinearLayout parentLayout,
            int usageTextSize) {

        hasTitle = true;

        Layout layout = new Layout(context);
        Maker maker = new Maker(context);
        layout.addView(maker.makeTextView(R.string.examples, usageTextSize,
                Colour.getTitle()), text_size);

        // The button's view id is the word id so exampleListener can open that word's examples.
        if (hasButton) {
            ImageView imageView = maker.makeImageView(Image.EXAMPLES_BUTTON,
                    Font.getImageSize(button_size), exampleListener);
            imageView.setId(wordId);
            layout.addIV(imageView, button_size);
        }

        // Reverses the row order for right-to-left display before the top margin is set and the
        // row is generated.
        layout.swapIfRtl();
        layout.setTopMargin(Font.getMediumSize());
        layout.generate(parentLayout, parentLayout.getLayoutParams().width);
    }

    public void makeExamples(Context context, LinearLayout parentLayout,
            int numExamples, int leftPadding) {

        if (numExamples > ExampleIds.size())
            numExamples = ExampleIds.size();

        Maker maker = new Maker(context);

        // One vertical block holds all examples, padded equally on both sides.
        LinearLayout linearLayout = maker.makeVerticalLayout(parentLayout,
                parentLayout.getLayoutParams().width);
        linearLayout.setPadding(leftPadding, 0, leftPadding, 0);

        for (int i = 0; i < numExamples; i++) {

            // A separator line goes before every example, including ones later skipped because
            // they do not contain the word.
            linearLayout
                    .addView(maker.makeHorizLine(1, Colour.getLine()));

            DictExample example = dictDb.getExample(ExampleIds.get(i));

            // Link ids mark related words on the side that does not hold the word itself.
            List<Integer> linkIds = dictDb.getLinkIds(wordId);

            // determine which side contains word
            int wordSide = -1;
            // Both sides are scanned and the last match wins, so if the word is on both sides,
            // side 1 is used.
            for (int side = 0; side < 2; side++) {
                for (int position = 0; position < example
                        .getWordCount(side); position++) {
                    if ((this.wordId == example.getWordId(position, side))) {
                        wordSide = side;
                    }
                }
            }

            // Examples whose word ids never equal wordId render nothing beyond their leading line.
            if (wordSide != -1) {
                // side containing the word

                ArrayList<Integer> wordIds = new ArrayList<>();
                wordIds.add(this.wordId);

                // show word button only on the word's side
                makeSide(maker, linearLayout, example, wordSide, wordIds,
                        hasButton && !hasTitle);

                // other side, marked with links
                makeSide(maker, linearLayout, example,
                        wordSide == 0 ? 1 : 0, linkIds, false);

                // A line is drawn before every example and after the last, so the final one is
                // closed by a line too.
                if (i == numExamples - 1)
                    linearLayout.addView(maker.makeHorizLine(
                            1, Colour.getLine()));
            }
        }
    }

    // make one side of an example: word button if requested,
    // sound button if example side has sound

    private void makeSide(Maker maker, LinearLayout linearLayout,
            DictExample example, int side, List<Integer> wordIds,
            boolean showWordButton) {

        // set sound
        boolean showSound = example.getSoundId(side) > 0;

        // A text-plus-button split is made only when a button is needed; otherwise the text goes
        // straight into linearLayout.
        if (showWordButton || showSound) {

            // With both buttons, buttonSpace is twice one button, e.g. a 40-pixel button gives 80.
            int buttonSize = Font.getImageSize(button_size);
            int buttonSpace = buttonSize * (showWordButton && showSound ? 2
                    : 1);

            // split the side into a text area and a button area
            RelativeLayout relativeHorizLayout = maker
                    .makeRelativeHorizLayout(linearLayout);

            // width of linearlayout which will be used for examples
            int exampleTextWidth = maker.getInternalWidth(linearLayout, 0)
                    - buttonSpace - 3;

            // Text width is the block's internal width minus the button area and 3 more pixels,
            // e.g. 600 - 80 - 3 = 517.
            LinearLayout exampleLayout = maker.makeRelativeVerticalLayout(
                    relativeHorizLayout, exampleTextWidth, Maker.WRONG_SIDE);

            // layout for buttons (sound, word)
            LinearLayout buttonLayout = maker.makeRelativeVerticalLayout(
                    relativeHorizLayout, buttonSpace + 2, Maker.WRITE_SIDE);

            // With two buttons, a horizontal layout inside the button column puts them side by
            // side, matching the doubled width.
            if (showWordButton && showSound) {
                buttonLayout = maker.makeHorizLayout(buttonLayout);
            }

            // add sound button
            if (showSound) {
                ImageView imageView = maker.makeImageView(Image.PLAY,
                        buttonSize, soundListener);
                imageView.setId(example.getSoundId(side));
                buttonLayout.addView(imageView);
            }

            // add word button
            if (showWordButton) {
                ImageView imageView = maker.makeImageView(Image.EXAMPLES_BUTTON,
                        buttonSize, exampleListener);
                imageView.setId(wordId);
                buttonLayout.addView(imageView);
            }

            // Redirects the text views added below into the text area beside the buttons.
            linearLayout = exampleLayout;
        }

        // example side style
        boolean isArabic = Language.find(example.getLanguage(side))
                .isArabic();

        // marked holds the side's words with matches wrapped in the open and close characters,
        // which Render then draws.
        String marked = makeMarked(example, side, wordIds, isArabic);

        // add example
        if (isArabic) {
            TextView exampleTV = maker.makeTextView("",
                    Font.getEUTextSize(text_size), Colour.getText());
            Render.arabicAsEU(exampleTV, marked.toString());
            linearLayout.addView(exampleTV);

            // Arabic text is always shown in the EU rendering, and a second AR rendering is added
            // only when the preference is on.
            if (Pref.getShowArabic()) {
                exampleTV = maker.makeTextView("",
                        Font.getARTextSize(text_size), Colour.getText());
                Render.arabicAsAR(exampleTV, marked.toString());
                linearLayout.addView(exampleTV);
            }
        } else {
            TextView exampleTV = maker.makeTextView("",
                    Font.getEUTextSize(text_size), Colour.getText());
            Render.english(exampleTV, marked.toString());
            linearLayout.addView(exampleTV);
        }
    }

    /**
     * Returns the side's words with every word whose id is in wordIds wrapped in markers: square
     * brackets for non-Arabic sides, characters from Arabic.inter for Arabic sides.
     */
    private String makeMarked(DictExample example, int side,
            List<Integer> wordIds, boolean isArabic) {
        StringBuilder marked = new StringBuilder();

        List<String> words;
        char open, close;

        if (isArabic) {
            words = Arabic.splitWords(example.getSide(side), false);
            open = Arabic.inter(73);
            close = Arabic.inter(74);
        } else {
            words = English.splitWords(example.getSide(side));
            open = '[';
            close = ']';
        }

            // mark example with markers
        int numWords = example.getWordCount(side);

        // robust check for empty fields
        if (numWords > words.size())
            numWords = words.size();

            for (int i = 0; i < numWords; i++) {

                // Word ids are read by position, so the i-th id belongs to the i-th split word.
                int wordId = example.getWordId(i, side);

                // negative id is an offset back to the word holding the real ID
                if (wordId < 0) {
                    // For example, at i = 5 an id of -2 gives position 3, whose id is used; if the
                    // position would be below 0, the negative id is kept.
                    int position = i + wordId;
                    if (position >= 0)
                        wordId = example.getWordId(position,
                                side);
                }

                boolean isMarked = false;

                // The loop continues after a match, so any number of matching ids still mark a
                // word only once.
                for (Integer linkId : wordIds) {

                    if (wordId == linkId)
                        isMarked = true;

                }

                if (isMarked) {
                    marked.append(open);
                    marked.append(words.get(i));
                    marked.append(close);
                } else
                    marked.append(words.get(i));
            }

            return marked.toString();
        }
}
