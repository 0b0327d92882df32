/*
 * Supplies the rows of a phoneme-picker Spinner, reading each item from DictPhoneme for the
 * adapter's language rather than from a stored item list. Both the closed view and the drop-down
 * rows show the phoneme symbol in the phonetic font and phoneme colour, plus its example text. The
 * drop-down also shades the currently selected row.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class PhonemeArrayAdapter extends ArrayAdapter<Object> {

    Context context;
    Activity activity;
    Spinner mySpinner;
    String language;

    public PhonemeArrayAdapter(Spinner spinner, Context context, Activity activity, String language){
        // Resource ids of 0 and no backing list: getCount() and getPhoneme() replace the
        // ArrayAdapter's own storage, so items are never added to it.
        super(context, 0, 0);
        this.context = context;
        this.activity = activity;
        mySpinner = spinner;
        this.language = language;
    }

    private DictPhoneme getPhoneme(int index){
        return DictPhoneme.getLanguagePhoneme(language, index);
    }

    public int getPhonemeId(int index){
        return getPhoneme(index).getId();
    }

    public int getCount(){
        return DictPhoneme.getLanguageCount(language);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused; passing the parent
        // with attachToRoot false gives the row correct layout parameters.
        View row = activity.getLayoutInflater().inflate(R.layout.phoneme_spinner_dropdown, parent, false);
        DictPhoneme phoneme = getPhoneme(position);
        TextView textView = row.findViewById(R.id.phoneme_spinner_symbol);
        textView.setText(phoneme.getSymbol());
        textView.setTypeface(Font.getPhonetic());
        textView.setTextColor(Colour.getPhoneme());
        textView = row.findViewById(R.id.phoneme_spinner_examples);
        textView.setText(phoneme.getExamples());
        LinearLayout linearLayout =  row.findViewById(R.id.spinner_linear_layout);
        // Compares against the Spinner's current selection so the open list marks the item already
        // chosen in light grey.
        if (position == mySpinner.getSelectedItemPosition())
            linearLayout.setBackgroundColor(Color.LTGRAY);

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = activity.getLayoutInflater().inflate(R.layout.phoneme_spinner_layout, null, false);
        TextView textView = row.findViewById(R.id.phoneme_spinner_symbol);
        DictPhoneme phoneme = getPhoneme(position);
        textView.setText(phoneme.getSymbol());
        textView.setTypeface(Font.getPhonetic());
        textView.setTextColor(Colour.getPhoneme());
        textView = row.findViewById(R.id.phoneme_spinner_examples);
        textView.setText(phoneme.getExamples());

        return row;
    }
}
