/*
 * Builds Android widgets and layout containers styled with the app's text sizes, colours and text
 * direction. The constructor reads the right-to-left flag and language code from resources once.
 * The RTL flag then decides where labels and controls go in switches, sliders and rightIfRtl. Most
 * makers come in pairs: the resource-id overload resolves the string and calls the String version.
 * Layout makers either attach the new container to a given parent or activity or return it
 * detached for the caller to add. Sizes and colours come from Font and Colour, and
 * makeRelativeVerticalLayout reads the left-handed setting from Pref.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Set of functions that are helpful when making GUIs. Examples are generating
 * a TextView with the correct height and color when a layout is requested.
 */
public class Maker {
    /**
     * Every widget is constructed with this context, and all resource string lookups go through
     * it.
     */
    private Context context;
    /**
     * Set once in the constructor; isRtl, makeICSSwitch, makeSlider and rightIfRtl read it to
     * mirror placement.
     */
    private boolean rtl;
    private boolean arabic;
    private String uiLanguageCode;

    // Used in setting layouts.
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    // Side selectors passed to makeRelativeVerticalLayout.
    public static final int WRITE_SIDE = 0;
    public static final int WRONG_SIDE = 1;

    /**
     * Resource strings are read only here, so a Maker keeps the language it was built with. The
     * is_rtl string counts as true only when it is exactly "Y".
     */
    public Maker(Context con) {
        context = con;
        rtl = context.getString(R.string.is_rtl).equals("Y");
        uiLanguageCode = context.getString(R.string.lang_code);
        arabic = uiLanguageCode.equals("EG");
    }

    /**
     * Returns lang_code as read at construction.
     */
    public String uiLanguage() {
        return uiLanguageCode;
    }

    // Determines whether to lay out screen for right-to-left languages.
    public boolean isRtl() {
        return (rtl);
    }

    // Arabic is treated as the same as RTL.
    public boolean isArabic() {
        return (rtl);
    }

    public Context getContext() {
        return (context);
    }

    /**
     * Get inner width of layout, taking into account padding.
     * @param layout
     * @param windowWidth Width used when the layout has no fixed width.
     * @return Width
     */
    public int getInternalWidth(LinearLayout layout, int windowWidth) {
        // A non-null layout must already have layout params set, because the width is read from
        // them directly.
        android.view.ViewGroup.LayoutParams lprms = (layout != null) ? layout.getLayoutParams() : null;
        int internalWidth = windowWidth;
        // Only a fixed pixel width is used; WRAP_CONTENT, MATCH_PARENT or a null layout fall back
        // to windowWidth. For example, a width of 600 with 16 px padding on each side gives 600 -
        // 16 - 16 = 568.
        if ((layout != null) &&
            (lprms.width != android.view.ViewGroup.LayoutParams.WRAP_CONTENT) &&
            (lprms.width != android.view.ViewGroup.LayoutParams.MATCH_PARENT)) {
            internalWidth = lprms.width - layout.getPaddingLeft() - layout.getPaddingRight();
        }
        return internalWidth;
    }

    // Make a standard text view.
    public TextView makeTextView(String label, int height, int textColor) {
        TextView tv = new TextView(context);
        // The size unit is raw pixels, not scaled pixels, so height is a pixel value such as one
        // from Font.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        tv.setText(label);
        tv.setTextColor(textColor);
        return (tv);
    }

    // Resource string version.
    public TextView makeTextView(int stringId, int height, int textColor) {
        return (makeTextView(context.getString(stringId), height, textColor));
    }

    public TextView makeARTextView(String label, int height, int textColor) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        tv.setText(label);
        tv.setTextColor(textColor);
        // Same as makeTextView apart from the Arabic typeface taken from Font.
        tv.setTypeface(Font.getArabic());
        return (tv);
    }

    public TextView makeHtmlView(String label, int height, int textColor) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, height);
        // Markup in the label is parsed into styled spans before being set, so tags such as bold
        // render rather than show as text.
        tv.setText(Html.fromHtml(label));
        tv.setTextColor(textColor);
        return (tv);
    }

    // Resource string version.
    public TextView makeHtmlView(int stringId, int height, int textColor) {
        return (makeHtmlView(context.getString(stringId), height, textColor));
    }

    public View makeSwitch(String label, int size, boolean onOff, android.widget.CompoundButton.OnCheckedChangeListener listener) {
        View sw;
        // Switch exists only from API 14, so older levels get a CheckBox with the same label,
        // size, label colour and listener.
        if (Build.VERSION.SDK_INT < 14) {
            CheckBox cb = new CheckBox(context);
            sw = cb;
            cb.setText(label);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            cb.setTextColor(Colour.getLabel());
            // The listener is attached before setChecked, so onOff true fires it once with the
            // initial state. With false the unchecked default is kept and no callback fires.
            cb.setOnCheckedChangeListener(listener);
            cb.setChecked(onOff);
        } else {
            sw = makeICSSwitch(label, size, onOff, listener);
        }
        return (sw);
    }

    public View makeSwitch(int stringId, int size, boolean onOff, android.widget.CompoundButton.OnCheckedChangeListener listener) {
        return (makeSwitch(context.getString(stringId), size, onOff, listener));
    }

    /**
     * Creates a switch-style view object (for ICS+, much simpler than using on/off checkboxes).
     * @param label
     * @param size
     * @param onOff Initial state.
     * @param listener Listener for state change.
     * @return
     */
    public View makeICSSwitch(String label, int size, boolean onOff, android.widget.CompoundButton.OnCheckedChangeListener listener) {
        Switch sw = new Switch(context);
        // As in makeSwitch, attaching first means an initial onOff of true reaches the listener.
        sw.setOnCheckedChangeListener(listener);
        sw.setChecked(onOff);
        View answer;
        // In RTL mode the label is a separate text view at Font.getMediumSize(), so size is not
        // used. The result is then a container, not the Switch, so callers must not cast it to
        // Switch.
        if (rtl) { // Use RTL-mode.
            Layout layout = new Layout(context);
            layout.addTV(makeTextView(label, Font.getMediumSize(), Colour.getLabel()), Layout.RIGHT);
            // Label on the right, switch on the left.
            layout.addView(sw, Layout.LEFT);
            LinearLayout out = new LinearLayout(context);
            out.setOrientation(LinearLayout.VERTICAL);
            // Both the container and the Layout generation use the screen's pixel width, so the
            // row spans the full display whatever the parent's width.
            out.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.generate(out, context.getResources().getDisplayMetrics().widthPixels);
            answer = out;
        } else {
            // In LTR mode the Switch draws its own label, and the Switch itself is returned.
            sw.setText(label);
            sw.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            sw.setTextColor(Colour.getLabel());
            answer = sw;
        }
        return answer;
    }

    // Radio group and contents.
    public RadioGroup makeRadioGroup(android.widget.RadioGroup.OnCheckedChangeListener listener) {
        RadioGroup rg = new RadioGroup(context);
        rg.setOnCheckedChangeListener(listener);
        return (rg);
    }

    public RadioButton makeRadioButton(String label, int id) {
        RadioButton rb = new RadioButton(context);
        rb.setText(label);
        // The single-argument setTextSize takes scaled pixels, whereas makeTextView and the button
        // maker set pixels. The same Font value can therefore show at a different size here.
        rb.setTextSize(Font.getMediumSize());
        // RadioGroup reports this view id as checkedId to its listener, so buttons in one group
        // need different ids.
        rb.setId(id);
        return (rb);
    }

    // Gets string from internal resource automatically.
    public RadioButton makeRadioButton(int rsrcId, int id) {
        return (makeRadioButton(context.getString(rsrcId), id));
    }

    // Checkboxes.
    public CheckBox makeCheckBox(String label, int id, boolean checked, android.widget.CompoundButton.OnCheckedChangeListener listener) {
        CheckBox cb = new CheckBox(context);
        cb.setText(label);
        // The label size is in scaled pixels here too, and the listener is attached after
        // setChecked, so the initial state does not trigger it.
        cb.setTextSize(Font.getMediumSize());
        cb.setId(id);
        cb.setChecked(checked);
        cb.setOnCheckedChangeListener(listener);
        return (cb);
    }

    // ************** Buttons. ***************

    public Button makeButtonView(int bkgrndRsrc, View.OnClickListener listener) {
        // Image-style button: only the background resource and click listener are set, with no
        // text.
        Button b = new Button(context);
        b.setOnClickListener(listener);
        b.setBackgroundResource(bkgrndRsrc);
        return (b);
    }

    public Button makeTextButtonView(String label, View.OnClickListener listener) {
        Button b = new Button(context);
        b.setOnClickListener(listener);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getMediumSize());
        b.setTextColor(Color.BLACK);
        b.setText(label);
        // The drawable replaces the platform button background, and the text stays black whatever
        // the Colour scheme.
        b.setBackgroundResource(R.drawable.rounded_corners);
        LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        b.setLayoutParams(lprms);
        return (b);
    }

    // Resource version of string.
    public Button makeTextButtonView(int stringId, View.OnClickListener listener) {
        return (makeTextButtonView(context.getString(stringId), listener));
    }

    // Labelled slider.
    public View makeSlider(String label, int maxValue, int currentValue, int width,
                             SeekBar.OnSeekBarChangeListener listener) {
        RelativeLayout sliderDisplay;
        // The row is a RelativeLayout so label and slider can be pinned to opposite edges.
        sliderDisplay = new RelativeLayout(context);
        // Width is scalable slider item plus label.
        sliderDisplay.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Labels for sliders.
        TextView sliderLabel;
        sliderLabel = makeTextView(label, Font.getMediumSize(), Colour.getLabel());

        // Sliders themselves.
        SeekBar slider;
        slider = new SeekBar(context);
        slider.setMax(maxValue);
        slider.setProgress(currentValue);
        slider.setOnSeekBarChangeListener(listener);

        // Place relative to right margin for right-to-left languages.
        if (rtl) {
            // Need a little more work for right-to-left languages.
            RelativeLayout.LayoutParams labelParams;
            labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            sliderLabel.setLayoutParams(labelParams);
            sliderDisplay.addView(sliderLabel);
            RelativeLayout.LayoutParams sliderParams;
            sliderParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            sliderParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            slider.setLayoutParams(sliderParams);
            sliderDisplay.addView(slider);
        } else {
            sliderDisplay.addView(sliderLabel);
            RelativeLayout.LayoutParams sliderParams;
            sliderParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            sliderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            slider.setLayoutParams(sliderParams);
            sliderDisplay.addView(slider);
        }
        return (sliderDisplay);
    }

    public View makeSlider(int stringRsrcId, int maxValue, int currentValue, int width,
            SeekBar.OnSeekBarChangeListener listener ) {
        return (makeSlider(context.getString(stringRsrcId), maxValue, currentValue, width, listener));
    }

    // Full width slider.
    public View makeSlider(int stringRsrcId, int maxValue, int currentValue,
            SeekBar.OnSeekBarChangeListener listener ) {
        // Passing MATCH_PARENT as the slider width makes it span the same full row the label sits
        // in.
        return (makeSlider(context.getString(stringRsrcId), maxValue, currentValue, android.view.ViewGroup.LayoutParams.MATCH_PARENT, listener));
    }

    public LinearLayout makeVerticalLayout(Activity activity) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Width is fixed at the display's pixel width. setContentView replaces whatever the
        // activity showed before, so this suits only a screen's root layout.
        content.setLayoutParams(new LinearLayout.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(content);
        return (content);
    } // makeVerticalLayout

    public LinearLayout makeVerticalLayout(LinearLayout parent, int width) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Attached to parent here; the width-only overload below returns the layout detached.
        parent.addView(content);
        return (content);
    } // makeVerticalLayout

    public LinearLayout makeVerticalLayout(int width) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return (content);
    } // makeVerticalLayout

    // This always lays out left to right.
    public LinearLayout makeHorizLayout(LinearLayout layout) {
        // Wraps content in both directions. Children keep left-to-right order even when rtl is
        // set.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(content);
        return (content);
    } // makeHorizLayout

    public RelativeLayout makeRelativeHorizLayout(LinearLayout layout) {
        RelativeLayout content = new RelativeLayout(context);
        content.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(content);
        return (content);
    } // makeRelativeHorizLayout

    // Used for left vs right layouts.
    public LinearLayout makeRelativeVerticalLayout(RelativeLayout layout, int width, int side) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Write side aligns right, other side left; swapped for left-handed users.
        int direction = (((side == WRITE_SIDE) ^ Pref.getLeftHanded())) ?
            RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
        // The XOR flips the side for left-handed users. WRITE_SIDE right-handed gives true^false,
        // so right; WRITE_SIDE left-handed gives true^true, so left; WRONG_SIDE right-handed gives
        // false^false, so left. Any side value other than WRITE_SIDE acts as WRONG_SIDE.
        lp.addRule(direction);
        content.setLayoutParams(lp);
        layout.addView(content);
        return (content);
    } // makeRelativeVerticalLayout

    public LinearLayout makeHorizLayout() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Detached horizontal row that the caller must add to a parent itself.
        return (content);
    } // makeHorizLayout

    /**
     * Scrolling versions of vertical layout.
     * @param activity Owner activity.
     * @return Layout with scrolling view for content.
     */
    public LinearLayout makeVerticalScroll(Activity activity) {
        ScrollView sview = new ScrollView(context);
        sview.setBackgroundColor(Colour.getBackground());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The content, not the ScrollView, gets the screen width. The ScrollView carries the
        // background and becomes the activity's content view, while the inner layout is returned
        // for adding children.
        content.setLayoutParams(new LinearLayout.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        sview.addView(content);
        activity.setContentView(sview);
        return (content);
    }// makeVerticalScroll

    public LinearLayout makeVerticalScroll(LinearLayout parent, int width) {
        ScrollView sview = new ScrollView(context);
        sview.setBackgroundColor(Colour.getBackground());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(
                width,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // As in the activity version, the caller gets the inner layout, while the ScrollView is
        // what joins parent.
        sview.addView(content);
        parent.addView(sview);
        return (content);
    }// makeVerticalScroll

    public LinearLayout makeHorizontalScroll(LinearLayout parent) {
        HorizontalScrollView sview = new HorizontalScrollView(context);
        sview.setBackgroundColor(Colour.getBackground());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        // Content is horizontal, and only the HorizontalScrollView wrapper is added to parent;
        // children go into the returned layout.
        content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        sview.addView(content);
        parent.addView(sview);
        return (content);
    }// makeHorizontalScroll

    // ListViews rather than linear layouts.
    public ListView makeListView(LinearLayout layout, int width) {
        ListView lv = new ListView(context);
        lv.setBackgroundColor(Colour.getBackground());
        AbsListView.LayoutParams lprms = new AbsListView.LayoutParams(
                width,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height wraps content, and the list is added to layout immediately, so the caller only
        // sets its adapter.
        lv.setLayoutParams(lprms);
        layout.addView(lv);
        return (lv);
    }// makeListView

    /**
     * Special handling of full width for platforms before API 8.
     * @param height
     * @param width
     * @return
     */
    public LinearLayout.LayoutParams makeLayoutParams(int width, int height) {
        int gbWidth;
        // Below API 8 a MATCH_PARENT width is passed on as FILL_PARENT. Any other width, and the
        // height in every case, pass through unchanged.
        if ((Build.VERSION.SDK_INT < 8) && (width == MATCH_PARENT)) {
            gbWidth = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        } else {
            gbWidth = width;
        }
        return(new LinearLayout.LayoutParams(gbWidth, height));
    } // makeLayoutParams

    public View makeHorizLine(int height, int color) {
        View v = new View(context);
        v.setBackgroundColor(color);
        // Full-width bar of the given pixel height, drawn entirely in color.
        v.setLayoutParams(makeLayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));
        return (v);
    } // makeHorizLine

    public View makeVerticalLine(int width, int color) {
        View v = new View(context);
        v.setBackgroundColor(color);
        // Full-height bar of the given pixel width; the height goes through makeLayoutParams
        // unchanged.
        v.setLayoutParams(makeLayoutParams(width, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        return (v);
    } // makeVerticalLine

    public View makeSpace(int width) {
        View v = new View(context);
        // No background is set, so the spacer is transparent and only takes up width.
        v.setLayoutParams(makeLayoutParams(width, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        return (v);
    } // makeSpace

    public void rightIfRtl(TextView tv) {
        if (isRtl()) {
            // Only sets gravity when rtl is true; in LTR mode the view's existing gravity is left
            // as it is.
            tv.setGravity(Gravity.RIGHT);
        }
    } // rightIfRtl

    /**
     * Create an ImageView for a specific type of image.
     * @param nameId Resource id of image file.
     * @param type Image type.
     * @param listener Click listener or null.
     * @return
     */
    public ImageView makeImageView(int nameId, int type, View.OnClickListener listener) {
        ImageView iv = new ImageView(context);
        // Image.setImage is given the view, the resource id and the type. CENTER_CROP then scales
        // the image to cover the view and crops any overflow.
        Image.setImage(iv, nameId, type);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null listener leaves the image without a click handler.
        if (listener != null) {
            iv.setOnClickListener(listener);
        }
        return (iv);
    } // makeImageView

    public ProgressBar makeProgressSpinner() {
        // A ProgressBar in its default style shows an indeterminate spinning indicator with no
        // progress value.
        return(new ProgressBar(context));
    } // makeProgressSpinner
} // class Maker
