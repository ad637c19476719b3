/*
 * Extracts data packed into MotionEvent action values.
 */
package app.gallery.touch;

import android.view.MotionEvent;

/**
 * Helpers on MotionEvent values used by TouchGestureDetector.
 */
public class MotionEventUtils {

    /**
     * The pointer index packed into an ACTION_POINTER_DOWN / ACTION_POINTER_UP action.
     */
    public static int getPointerIndex(int action) {
        // For example, ACTION_POINTER_DOWN for the second pointer is 0x0105; masking keeps 0x0100,
        // and shifting right by 8 gives index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
