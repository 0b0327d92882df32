package com.miterix.ead21;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Image indices 0..24 are single icons. Indices from 100 up are icons with a black and a white
 * image, stored in pairs after the singles.
 */
public class Image {
    public static final int SETTINGS = 0;       // settings menu
    public static final int ROMAN = 1;          // keyboard is Roman alphabet
    public static final int KEYBOARD = 2;       // keyboard is Arabic alphabet
    public static final int VISIBLE = 3;        // letters are visible
    public static final int HIDDEN = 4;         // letters are hidden
    public static final int REFRESH = 5;        // refresh
    public static final int NEXT = 6;           // next image
    public static final int PREVIOUS = 7;       // previous image
    public static final int FORWARD = 8;        // next page
    public static final int BACK = 9;           // previous page
    public static final int SEARCH = 10;        // search menu
    public static final int ADD = 11;           // add picture
    public static final int VERB = 12;          // verb image
    public static final int EXAMPLES = 13;      // show examples image
    public static final int PLAYER = 14;        // player
    public static final int PAUSE = 15;         // player pause image
    public static final int PLAY = 16;          // play from begin
    public static final int RECORD = 17;        // sound recorder
    public static final int READ = 18;          // Read mode
    public static final int WRITE = 19;         // Write mode
    public static final int VERB_BUTTON = 20;   // verb button
    public static final int EXAMPLES_BUTTON = 21;   // Show examples button
    public static final int HELP_BUTTON = 22;   // Show help button
    public static final int FLAG_EN = 23;       // English flag
    public static final int FLAG_EG = 24;       // Egyptian flag
    /**
     * Must equal the number of single entries at the start of resources.
     */
    public static final int NO_OF_SINGLES = 25; // number of single images

    /**
     * setImage maps a double index d to NO_OF_SINGLES + (d - 100) * 2 + colour scheme.
     */
    public static final int FIRST_DOUBLE = 100;
    public static final int USAGE_1 = 100;      // Usage marker: 1 star
    public static final int USAGE_2 = 101;      // Usage marker: 2 star
    public static final int USAGE_3 = 102;      // Usage marker: 3 star
    public static final int USAGE_4 = 103;      // Usage marker: 4 star
    public static final int USAGE_5 = 104;      // Usage marker: 5 star
    public static final int DOWNLOAD = 105;     // download
    public static final int OK = 106;           // accept
    public static final int CANCEL = 107;       // cancel
    public static final int ARABIC = 108;       // arabic or translit
    public static final int TRANS = 109;        // pronounced or translit
    public static final int EXPAND = 110;       // expand
    public static final int COLLAPSE = 111;     // collapse
    /**
     * Must match the number of doubles from FIRST_DOUBLE (100..111).
     */
    public static final int NO_OF_DOUBLES = 12; // number of light/dark images

    // images to be loaded.
    public static final int NO_OF_IMAGES = NO_OF_SINGLES + NO_OF_DOUBLES * 2;
    /**
     * The order must match the index layout: 25 singles, then a black and white pair per double,
     * 49 entries in total (25 + 12 * 2).
     */
    private static final int[] resources = {
            R.drawable.white_ic_action_settings,    // SETTINGS
            R.drawable.ifx_white_roman,             // ROMAN
            R.drawable.white_ic_action_keyboard,          // KEYBOARD
            R.drawable.ifx_white_visible,           // VISIBLE
            R.drawable.ifx_white_hidden,            // HIDDEN
            R.drawable.white_ic_action_refresh,           // REFRESH
            R.drawable.white_ic_action_next,              // NEXT
            R.drawable.white_ic_action_previous,          // PREVIOUS
            R.drawable.white_ic_action_forward,           // FORWARD
            R.drawable.white_ic_action_back,              // BACK
            R.drawable.white_ic_action_search,            // SEARCH
            R.drawable.white_ic_action_new,               // ADD
            R.drawable.ifx_white_verb,              // VERB
            R.drawable.ifx_white_examples,          // EXAMPLES
            R.drawable.white_ic_action_volume_on,         // PLAYER
            R.drawable.white_ic_action_pause,             // PAUSE
            R.drawable.ifx_play,                    // PLAY
            R.drawable.ifx_record,                  // RECORD
            R.drawable.ifx_read,                    // READ
            R.drawable.ic_action_edit,              // WRITE
            R.drawable.ifx_verb,                    // VERB_BUTTON
            R.drawable.ifx_examples,                // EXAMPLES_BUTTON
            R.drawable.ifx_help,                    // HELP_BUTTON
            R.drawable.ifx_flag_en,                 // FLAG_EN
            R.drawable.ifx_flag_eg,                 // FLAG_EG
            R.drawable.ifx_black_onestar,           // USAGE_1
            R.drawable.ifx_white_onestar,           // USAGE_1
            R.drawable.ifx_black_twostar,           // USAGE_2
            R.drawable.ifx_white_twostar,           // USAGE_2
            R.drawable.ifx_black_threestar,         // USAGE_3
            R.drawable.ifx_white_threestar,         // USAGE_3
            R.drawable.ifx_black_fourstar,          // USAGE_4
            R.drawable.ifx_white_fourstar,          // USAGE_4
            R.drawable.ifx_black_fivestar,          // USAGE_5
            R.drawable.ifx_white_fivestar,          // USAGE_5
            R.drawable.black_ic_action_download,          // DOWNLOAD
            R.drawable.white_ic_action_download,
            R.drawable.black_ic_action_accept,            // OK
            R.drawable.white_ic_action_accept,
            R.drawable.black_ic_action_cancel,            // CANCEL
            R.drawable.white_ic_action_cancel,
            R.drawable.ifx_black_arabic,            // ARABIC
            R.drawable.ifx_white_arabic,
            R.drawable.ifx_black_trans,             // TRANS
            R.drawable.ifx_white_trans,
            R.drawable.black_ic_action_expand,
            R.drawable.white_ic_action_expand,
            R.drawable.black_ic_action_collapse,
            R.drawable.white_ic_action_collapse
    };

    // Image cache.
    private static Bitmap bitmaps[] = null;

    /**
     * Initialise the image cache
     * @param reset set false to preserve current cache, true to reset.
     */
    public static void initialise (boolean reset) {
        // With reset false, an existing cache is kept, so the first decoded bitmaps are reused.
        if (bitmaps == null || reset) {
            bitmaps = new Bitmap[NO_OF_IMAGES];
            for (int k = 0; k < NO_OF_IMAGES; ++k) {
                bitmaps[k] = null;
            }
        }
    }

    /**
     * Load an image
     * @param ctx       : application context.
     * @param index     : index with image array.
     * @param size      : required size in pixels.
     */
    private static void loadImage(Context ctx, int index, int size) {
        // Only the first load decodes; later calls reuse the bitmap whatever size they request.
        if (bitmaps[index] == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = size;
            options.outWidth = size;
            bitmaps[index] = BitmapFactory.decodeResource(ctx.getApplicationContext().getResources(),
                    resources[index], options);
        }
    }

    /**
     * Set image source from bitmap array, dimensions and scale type.
     * @param view  : image view.
     * @param index : bitmap index.
     * @param size  : size of image view.
     */
    public static void setImage (ImageView view, int index, int size) {
        // Example: USAGE_3 (102) with colour scheme 1 gives 25 + 2 * 2 + 1 = 30. The scheme must
        // be 0 or 1 to stay within the pair.
        if (index >= NO_OF_SINGLES) {
            // *2 because each icon has two images, one per colour scheme
            index = NO_OF_SINGLES + ((index - FIRST_DOUBLE) * 2) + Pref.getColourScheme();
        }
        loadImage(view.getContext(), index, size);
        view.setImageBitmap(bitmaps[index]);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * set button background resource for given button image.
     * index     : Button image to be set
     * button    :Button object.
     * size      : size in pixels.
     */
    public static void setBackgroundResource (Button button, int index, int size) {
        // The same mapping as setImage, but the drawable resource is set directly and the bitmap
        // cache is bypassed.
        if (index >= NO_OF_SINGLES) {
            // *2 because each icon has two images, one per colour scheme
            index = NO_OF_SINGLES + ((index - FIRST_DOUBLE) * 2) + Pref.getColourScheme();
        }
        // Uses the resource ID, so the button scales the drawable itself.
        button.setBackgroundResource(resources[index]);
    }
}
