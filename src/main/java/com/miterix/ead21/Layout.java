/*
 * Collects text, image, button and plain views into a left list and a right list, each entry
 * carrying a width used for packing, and then lays them out in rows. generate walks both lists
 * with one index each. For every row it decides how far each side can advance, then builds a
 * full-width RelativeLayout holding a left group and a right-aligned group. A view too wide to
 * share a row is added straight to the container. Margins, spacing and side order must be set
 * before generate; generateUnformatted adds the views with no packing at all.
 */
package com.miterix.ead21;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Layout {
    // Private internal class
    private class SubView {
    	public View view;
    	public boolean is_image;
    	public int width;
    	public int min_spacing;
    }
    
	/**
	 * SLACK_PER_VIEW is charged again for each view during packing, on top of the slack already
	 * added to text widths. SLACK_PER_LINE is taken off every row's usable width.
	 */
	private static final int SLACK_PER_VIEW = 2;	// Left/right padding for each view
	private static final int SLACK_PER_LINE = 5;
	
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
    
	private Context context;
    List<SubView> left_views;
    List<SubView> right_views;
	int background_colour;
	int max_top;
	int left_margin, right_margin;
	int top_margin, bottom_margin;
	int min_spacing;
	
    // Initialise
    public Layout(Context context) {
    	this.context = context;
    	max_top = 0;
    	left_views = new ArrayList<SubView>();
    	right_views = new ArrayList<SubView>();
    	
		// Determine minimum distance between concatenated words
   		TextView vert_bar = new TextView(this.context);
		vert_bar.setTextSize(Font.getMediumSize());
		Rect bounds = new Rect();
		vert_bar.getPaint().getTextBounds("|", 0, 1, bounds);
		// The default spacing is the pixel width of a vertical bar at the medium font size.
		this.min_spacing = bounds.right - bounds.left;
    	
    	// Default background colour
    	background_colour = Color.WHITE;
    }
    
    // Set minimum spacing between views
    public void setMinSpacing(int spacing) {
    	min_spacing = spacing;
    }
    
    // Set margins for surrounding text (space around lines)
    public void setMargins(int left, int top, int right, int bottom) {
    	left_margin = left;
    	right_margin = right;
    	top_margin = top;
    	bottom_margin = bottom;
    }
    
    // Set individual margins
    public void setLeftMargin(int left) {
    	left_margin = left;
    }
    public void setRightMargin(int right) {
    	right_margin = right;
    }
    public void setTopMargin(int top) {
    	top_margin = top;
    }
    public void setBottomMargin(int bottom) {
    	bottom_margin = bottom;
    }
    
    // Set background colour
    public void setBackgroundColor(int background_colour) {
    	this.background_colour = background_colour;
    }
    
    // Swap left side with right side
    public void swapSides() {
    	// Only the list references are exchanged, so views already added keep their order but
    	// change side.
    	List<SubView> temp_views = left_views;
    	left_views = right_views;
    	right_views = temp_views;
    }
    
    // Swap if in Arabic mode
    public void swapIfRtl() {
		Maker maker = new Maker(context);
		if (maker.isRtl()) swapSides();
    }
    
    // Reverse order of items on side specified
    public void reverseSide(int side) {
    	List<SubView> views;
    	if (side == LEFT)
    		views = left_views;
    	else
    		views = right_views;
    	
    	// Builds a reversed copy instead of reversing in place, then stores it back on the same
    	// side.
    	List<SubView> new_views = new ArrayList<SubView>();
    	for (int i=views.size()-1; i>=0; i--)
    		new_views.add(views.get(i));
    	
    	if (side == LEFT)
    		left_views = new_views;
    	else
    		right_views = new_views;
    }
    
    // Number of views being displayed
    public int getViewCount() {
    	return left_views.size() + right_views.size();
    }
    
    // Add text view to be laid out
    public void addTV(TextView view, int side, int min_width, boolean allocate_spacing) {
    	if (view == null) return;
    	String word = view.getText().toString();
    	// Views with empty text are dropped, so they take no slot and no spacing in any row.
    	if (word.length() > 0) { // only add views that contain text
    		SubView sv = new SubView();
        	sv.view = view;
        	sv.is_image = false;
        	sv.min_spacing = (allocate_spacing) ? min_spacing : 0;
        	
        	Rect bounds = new Rect();
       		view.getPaint().getTextBounds(word, 0, word.length(), bounds);
        	int top = (int) view.getPaint().getFontMetrics().top;
        	if (top > max_top)
        		max_top = top;
       		// Width is the measured text bounds plus the slack, raised to min_width if that is
       		// larger; a 40-pixel word with min_width 60 packs as 60, since 42 is less than 60.
       		sv.width = (bounds.right - bounds.left) + SLACK_PER_VIEW;
       		if (min_width > sv.width) sv.width = min_width;
       		view.setMinimumWidth(min_width);
        	
        	if (side == LEFT) left_views.add(sv); else right_views.add(sv);
    	}
    }
    
    /**
     * Both shorter overloads ask for the standard spacing before the view.
     */
    public void addTV(TextView view, int side, int min_width) {
    	if (view == null) return;
    	addTV(view, side, min_width, true);
    }
    
    public void addTV(TextView view, int side) {
    	if (view == null) return;
    	addTV(view, side, 0, true);
    }
    
    // Add imageview to be laid out
    public void addIV(ImageView view, int side) {
    	if (view == null) return;
		// The cast expects LinearLayout parameters. A view with no parameters is skipped;
		// otherwise its packing width is the declared layout width.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (lp != null) {
			SubView sv = new SubView();
	    	sv.view = view;
	    	sv.is_image = true;
	    	sv.min_spacing = min_spacing;
	    	sv.width = lp.width;
	    	if (side == LEFT) left_views.add(sv); else right_views.add(sv);
	    	if (lp.width > max_top) max_top = lp.width;
		}
    }
    
    // Add button to be laid out
    public void addBV(Button view, int side) {
    	if (view == null) return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (lp != null) {
			SubView sv = new SubView();
	    	sv.view = view;
	    	sv.is_image = false;
	    	sv.min_spacing = min_spacing;
	    	sv.width = lp.width;
	    	if (side == LEFT) left_views.add(sv); else right_views.add(sv);
	    	if (lp.width > max_top) max_top = lp.width;
		}
    }
    
    // Add generic view to be laid out
    public void addView(View view, int side) {
    	if (view == null) return;
			// Generic views pack with width 0, so only their spacing and slack count against a
			// row.
			SubView sv = new SubView();
	    	sv.view = view;
	    	sv.is_image = true;
	    	sv.min_spacing = min_spacing;
	    	sv.width = 0;
	    	if (side == LEFT) left_views.add(sv); else right_views.add(sv);
    }
    
    // Make padding to put in between views
    public View makePad(int width) {
        View pad = new View(context);
    	pad.setLayoutParams(new LinearLayout.LayoutParams(width, 20));
    	return pad;
    }
    
    // Generate. Reorganise views on the left and right into lines
    public void generate(LinearLayout main_container, int page_width) {
    	Maker maker = new Maker(context);
    	
    	int left_index = 0, right_index = 0;
    	int left_end, right_end;
    	int line_width = 0;
    	boolean more_left, more_right;
    	int k;
    	    	
    	// Add extra left/right padding on wide pages
    	int pad = 5;
    	if (page_width > 800) pad = 15;
    	// On every call the margins grow by 5, or by 15 when the page is wider than 800, and they
    	// stay changed afterwards.
    	left_margin += pad;
    	right_margin += pad;
    	
    	while (true) {
    		more_left = left_index < left_views.size();
    		more_right = right_index < right_views.size();
    		if (!more_left && !more_right) break;
    		
    		// For page_width 480 with zero margins, each margin becomes 5 and the line width is
    		// 480 - 5 - 5 - 5 = 465.
    		line_width = page_width - left_margin - right_margin - SLACK_PER_LINE;
    		int left_req_width = 0, right_req_width = 0;
    		for (k=left_index; k<left_views.size(); k++) {
    			// Each remaining view costs width + min_spacing + slack; text views of width 100
    			// with spacing 10 cost 112 each.
    			left_req_width += left_views.get(k).width + left_views.get(k).min_spacing + SLACK_PER_VIEW;
    		}
    		for (k=right_index; k<right_views.size(); k++) {
    			right_req_width += right_views.get(k).width + right_views.get(k).min_spacing + SLACK_PER_VIEW;
    		}
    		
    		// Every remaining view on both sides fits, so this row is the last one.
    		if (left_req_width+right_req_width <= line_width) {
    			// Place all on same line
    			left_end = left_views.size();
    			right_end = right_views.size();
    		} else if ((left_req_width < line_width) && (right_req_width < line_width)) {
    			// Each side fits on a line by itself, so put one side on its own line
    			if (maker.isRtl()) {
	    			// When the two sides don't fit together but each fits alone, the reading-start
	    			// side takes the row: the right side in right-to-left mode, the left side
	    			// otherwise, and the other side once that one is used up. With 3 left views
	    			// (336) and 2 right views (224) against 465, the left three fill one row and
	    			// the right two the next.
	    			if (right_index < right_views.size()) {
	    	    		right_end = right_views.size();
	    	    		left_end = left_index;
	    			} else {
	    	    		left_end = left_views.size();
	    	    		right_end = right_index;
	    			}
    			} else {
	    			if (left_index < left_views.size()) {
	    	    		left_end = left_views.size();
	    	    		right_end = right_index;
	    			} else {
	    	    		right_end = right_views.size();
	    	    		left_end = left_index;
	    			}
    			}
    			
    		} else {
    			// Fit as many from either side as possible
    			left_end = left_index;
    			// The greedy fill takes left views first, then right views with whatever width is
    			// left. The test leaves out the slack but the deduction includes it, so five views
    			// of 112 against 465 leave 353, 241, 129 and 17, and four are taken.
    			while (left_end < left_views.size() && line_width > (left_views.get(left_end).width + left_views.get(left_end).min_spacing)) {
    				line_width -= left_views.get(left_end).width + left_views.get(left_end).min_spacing + SLACK_PER_VIEW;
    				left_end++;
    			}
    			
    			right_end = right_index;
    			while (right_end < right_views.size() && line_width > (right_views.get(right_end).width + right_views.get(right_end).min_spacing)) {
    				line_width -= right_views.get(right_end).width + right_views.get(right_end).min_spacing + SLACK_PER_VIEW;
    				right_end++;
    			}
    		}
    		
    		// No room to add views in this row? Then must have a view on its own row
    		if (left_end <= left_index && right_end <= right_index) {
    			// Add view on its own row if there is one
				if (left_end < left_views.size()) {
					// Neither side advanced, so the next view (left side first) goes straight into
					// the main container outside any row, and its index moves on by one. This
					// keeps the loop moving when a single view is wider than the line.
					View view = left_views.get(left_end).view;
					main_container.addView(view);
					left_index = left_end + 1;
				} else if (right_end < right_views.size()) {
					View view = right_views.get(right_end).view;
					main_container.addView(view);
					right_index = right_end + 1;
				} else {
					// Just in case it goes into an infinite loop
					left_index = left_end;
					right_index = right_end;
				}

    			continue;
    		}
    		
    		// Each non-empty side goes on its own line, to be added to this line
    		RelativeLayout h_container = new RelativeLayout(context);
    		// Each row is a full-width RelativeLayout padded by the margins, so the left group
    		// sits at the start edge and the right group at the far edge.
    		h_container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    		h_container.setPadding(left_margin, top_margin, right_margin, bottom_margin);
    		main_container.addView(h_container);
    		
        	// Left side
    		LinearLayout left_container = new LinearLayout(context);
    		left_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    		left_container.setOrientation(LinearLayout.HORIZONTAL);
    		h_container.addView(left_container);
    		
        	for (k=left_index; k<left_end; k++) {
        		SubView sub_view = left_views.get(k);
        		
        		// A spacer goes before every view except the first in the group, sized by the
        		// incoming view's min_spacing.
        		if (k != left_index && sub_view.min_spacing > 0) {
        			left_container.addView(makePad(sub_view.min_spacing));
        		}
    			left_container.addView(sub_view.view);        				
        	}
    		
        	// Right side
    		LinearLayout right_container = new LinearLayout(context);
    		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		right_container.setLayoutParams(rlp);
    		right_container.setOrientation(LinearLayout.HORIZONTAL);
    		h_container.addView(right_container);
        	// Right views are added from the last chosen back to the first, so right_index ends up
        	// at the far right edge; spacers again skip the first view added.
        	for (k=right_end-1; k>=right_index; k--) {
        		SubView sub_view = right_views.get(k);
        		
        		if (k != right_end-1 && sub_view.min_spacing > 0) {
        			right_container.addView(makePad(sub_view.min_spacing));
        		}
       			right_container.addView(sub_view.view);        				
        	}
        	
        	// Update indices
        	left_index = left_end;
        	// Moving both indices to the chosen ends makes the next row start where this one
        	// stopped.
        	right_index = right_end;
    	}
    }
    
    public void generateUnformatted(LinearLayout main_container) {
    	for (int i=0; i<left_views.size(); i++) {
    		View view = left_views.get(i).view;
			main_container.addView(view);
    	}
    	// Without packing, left views come in list order and right views in reverse, the same
    	// order generate uses within a row.
    	for (int i=right_views.size()-1; i>=0; i--) {
    		View view = right_views.get(i).view;
			main_container.addView(view);
    	}
    }
}
