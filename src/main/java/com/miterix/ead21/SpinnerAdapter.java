/*
 * Lets a spinner show entries stored in the adapter's own lists rather than in the ArrayAdapter's
 * data. getCount uses longNames alone, so any non-empty imageIds or shortNames list must have an
 * entry for every position in longNames. The closed view is chosen in this order: an image if any
 * image ids exist, otherwise the short name, otherwise the long name in a layout picked by format.
 * The dropdown row shows the long name and highlights the entry equal to the selection field.
 */
package com.miterix.ead21;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<Object>{
		
		String label;
		Context context;
		ArrayList<String> longNames;
		ArrayList<String> shortNames;
		ArrayList<Integer> imageIds;
		int selection;
		int format;
		Activity activity;
		public static final int SMALL=0;
		public static final int WRAP=1;
		public static final int WIDE=2;
		
		public SpinnerAdapter(Activity activ)
		{
			// No layout or text resource is passed to the base class, because getView and
			// getDropDownView are overridden and build every row themselves.
			super(activ,0,0);
			activity=activ;
			context=activ;
			shortNames = new ArrayList<String>();
			longNames = new ArrayList<String>();
			imageIds = new ArrayList<Integer>();			
			label="";
			format=SMALL;
		}
		
		public void setLabel(String s) {
			label=s;
			// A label only appears in the WRAP and WIDE layouts, so a SMALL adapter becomes WIDE
			// when a label is set. An adapter already set to WRAP stays WRAP.
			if (format==SMALL) format = WIDE;
		}
		
		public void setLabel(int stringId) {
			setLabel(context.getString(stringId));
		}
		
		public void setFormat(int f) {
			format=f;
		}
		
		/**
		 * This only changes which dropdown row is highlighted. It does not move the spinner's
		 * selection.
		 */
		public void setSelection(int s) {
			selection=s;
		}
		
		public void addResource(int arrayId) {
			String[] array= context.getResources().getStringArray(arrayId);
			for (int i=0; i<array.length; i++) {
				longNames.add(array[i]);
			}
		}

		public void addImage(int imageId) {
			imageIds.add(imageId);
		}
		
		public void addImages(int[] imageIdArray) {
			for (int i=0; i<imageIdArray.length; i++) {
				imageIds.add(imageIdArray[i]);
			}
		}

		public void addResourceShort(int arrayId) {
			String[] array= context.getResources().getStringArray(arrayId);
			for (int i=0; i<array.length; i++) {
				shortNames.add(array[i]);
			}
		}		
		
		public void addArray(ArrayList<String> arrayList) {
			// The caller's list replaces longNames as the same object, so later addString calls
			// also add to the caller's list.
			longNames=arrayList;
		}
		
		public void addString(String name) {
			longNames.add(name);
		}
		
		public void addStringShort(String s) {
			shortNames.add(s);
		}
		
		public Spinner makeSpinner(int Selection,  AdapterView.OnItemSelectedListener l) {			
			Spinner spinner;
			spinner = new Spinner(context);
			spinner.setAdapter(this);
			spinner.setOnItemSelectedListener(l);
			spinner.setSelection(Selection);
			// The field is set to the spinner's initial position so the dropdown highlights that
			// row.
			selection=Selection;
			return spinner;
		}
		
		@Override
		public int getCount() 
		{
			return longNames.size();
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			View row;
			LayoutInflater inflater=activity.getLayoutInflater();
			TextView view;
			LinearLayout layout;
			
	    	// A new row is inflated on every call and convertView is ignored, so the grey
	    	// background set below never carries over to another position.
	    	if (imageIds.size()>0) {
	    		row = inflater.inflate(R.layout.spinner_image_dropdown, parent, false);
				ImageView imageView = row.findViewById(R.id.imageView);
				Image.setImage(imageView, imageIds.get(position), Font.getImageSize(Font.LARGE));				
	    	} else {
	    		row = inflater.inflate(R.layout.spinner_dropdown, parent, false);
	    	}
			view=row.findViewById(R.id.spinner_textview);
			view.setText(longNames.get(position));
			layout=row.findViewById(R.id.spinner_linear_layout);
			if (position==selection) layout.setBackgroundColor(Color.LTGRAY);
			return row;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			LayoutInflater inflater=activity.getLayoutInflater();
			TextView view;
						
	    	if (imageIds.size()>0) {
	    		// Images take priority over short and long names, so the closed spinner shows only
	    		// the image for the chosen position.
	    		row = new Maker(context).makeImageView(imageIds.get(position), Font.getImageSize(Font.MEDIUM), null);
	    	} else if (shortNames.size()>0) {
	    		row = inflater.inflate(R.layout.spinner_small_layout, null, false);
				view=row.findViewById(R.id.spinner_textview);
				view.setText(shortNames.get(position));
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getMediumSize());
	    	} else {

		    	// SMALL shows just the item text. WRAP and WIDE also fill a label view with the
		    	// label text, the medium font size and the label colour.
		    	if (format==SMALL){
		    		row = inflater.inflate(R.layout.spinner_small_layout, null, false);
				}
		    	else {
			    	if (format==WRAP) {
			    		row = inflater.inflate(R.layout.spinner_wrap_layout, null, false);
			    	} else {
			    		row = inflater.inflate(R.layout.spinner_wide_layout, null, false);
			    	}
		    		view=row.findViewById(R.id.spinner_label);
		    		view.setText(label);
		    		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getMediumSize());
		    		view.setTextColor(Colour.getLabel());
		    	}
		    	view=row.findViewById(R.id.spinner_textview);
		    	view.setText(longNames.get(position));
		    	view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Font.getMediumSize());	    	
	    	}		    	
			return row;
		}				
	}
