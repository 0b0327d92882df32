/*
 * Turns pinch gestures into changes of the saved text size, kept between the Pref minimum and
 * maximum. During a pinch it calls reDraw(false) each time the whole size changes, and at the end
 * it calls reDraw(true) once if anything changed.
 */
package com.miterix.ead21;

import android.view.ScaleGestureDetector;

public class Stretcher extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private float scaledTextSize;	
	private boolean scaleChanged;

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) 
	{
		scaledTextSize=Pref.getTextSize();
		scaleChanged=false;
		return true;					
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) 
	{
		// The scale change is halved before use. For example, a factor of 1.2 multiplies the size
		// by 1.1.
		scaledTextSize*=(detector.getScaleFactor()+1)/2;	        				
		if (scaledTextSize<Pref.MIN_TEXTSIZE) scaledTextSize=Pref.MIN_TEXTSIZE;
		if (scaledTextSize>Pref.MAX_TEXTSIZE) scaledTextSize=Pref.MAX_TEXTSIZE;
		// The size is stored and redrawn only when its whole number changes, not on every small
		// scale event.
		if  ((int)scaledTextSize!=Pref.getTextSize()) {
			Pref.setTextSize((int) scaledTextSize);
			scaleChanged=true;
			reDraw(false);
			return true;
		}
		return true;					
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		if (scaleChanged) reDraw(true);
	}

	/**
	 * The body is empty here, so nothing is redrawn unless a subclass overrides it.
	 */
	public void reDraw(boolean all) {}
	
}
