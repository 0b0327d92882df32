/*
 * Turns a horizontal fling into one of two page-change callbacks, mirrored for right-to-left
 * layouts. Call setContext before any flings so that isRtl follows the is_rtl string resource;
 * until then isRtl is false and the left-to-right mapping applies. Subclasses override fling_wrong
 * and fling_write, whose base versions do nothing.
 */
package com.miterix.ead21;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/*
 Called around page to change with wrong/write
 */

public class Flinger extends GestureDetector.SimpleOnGestureListener {
    /**
     * Distances are in pixels, compared against differences of getX and getY; velocity is in
     * pixels per second as GestureDetector reports it.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;

    private View view = null;              // the view currently processed

    private boolean isRtl;

    public void setContext(Context context) {
        Log.w("Flinger", "Context=" + context);
        // Only the exact string "Y" turns on right-to-left handling.
        isRtl = context.getString(R.string.is_rtl).equals("Y");
    }

    public boolean onFling(MotionEvent start, MotionEvent last, float velocityX, float velocityY) {
        try {
            // A drift of more than 250 px vertically cancels the swipe, e.g. y from 100 to 400
            // gives 300 and is ignored.
            if (Math.abs(start.getY() - last.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            final MotionEvent down;
            final MotionEvent up;
            // Swapping the events mirrors the direction. A finger moving from x=500 to x=300 (200
            // px) calls fling_wrong left-to-right but fling_write right-to-left.
            if (isRtl) {
                down = last;
                up = start;
            } else {
                down = start;
                up = last;
            }
            if (down.getX() - up.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                fling_wrong(view);
            } else if (up.getX() - down.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                fling_write(view);
            }
        } catch (Exception e) {
            // Logged, so that a failed page change does not go unnoticed.
            Log.e("Flinger", "Fling failed", e);
        }
        // Returns false even after a callback runs, so the fling is never reported as consumed.
        return false;
    }

    public void fling_write(View view) {
    }

    public void fling_wrong(View view) {
    }
}
