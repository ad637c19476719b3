/*
 * Callback taking a fling's two motion events and its x and y velocities.
 */
package app.gallery.touch;

import android.view.MotionEvent;

public interface FlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
