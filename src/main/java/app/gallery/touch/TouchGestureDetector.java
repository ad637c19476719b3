/*
 * Turns a stream of MotionEvents into drag, pinch-scale and fling callbacks on one TouchListener.
 * Each event passed to onTouchEvent goes first to an Android ScaleGestureDetector, which reports
 * pinches, and then to handleTouch, which follows a single active pointer for drags and flings.
 * Pointer position, drag state and the VelocityTracker carry over between calls, so events must
 * arrive in gesture order, starting with ACTION_DOWN. activePointerIndex is recomputed after every
 * event and read by the next one.
 */
package app.gallery.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class TouchGestureDetector {

    /**
     * Density-scaled values from ViewConfiguration: the fling threshold is in pixels per second
     * and the slop is in pixels.
     */
    public final float minimumFlingVelocity;
    public final float touchSlop;

    public TouchListener listener;

    /**
     * Becomes true once movement from the last recorded point reaches touchSlop. Only ACTION_DOWN
     * resets it.
     */
    public boolean dragging;
    public float lastTouchX;
    public float lastTouchY;
    /**
     * A new tracker is obtained on each ACTION_DOWN, and it is recycled and nulled on ACTION_UP or
     * ACTION_CANCEL.
     */
    public VelocityTracker velocityTracker;
    public final ScaleGestureDetector scaleDetector;

    public static final int INVALID_POINTER_ID = -1;

    public int activePointerId = INVALID_POINTER_ID;
    /**
     * Index of activePointerId within the latest event, or -1 when that pointer is absent. The
     * getActive helpers then fall back to the first pointer.
     */
    public int activePointerIndex = 0;

    public boolean isDragging(){
        return dragging;
    }
    public TouchGestureDetector(Context context, TouchListener touchListener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        this.minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.touchSlop = configuration.getScaledTouchSlop();
        listener = touchListener;

        ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {



                float scale = detector.getScaleFactor();

                // Returning false tells ScaleGestureDetector the event was not handled, so it
                // keeps accumulating span change instead of resetting its baseline.
                if (Float.isNaN(scale) || Float.isInfinite(scale))
                    return false;

                // A negative factor is dropped but still counts as handled.
                if (scale >= 0) {
                    listener.onScale(scale, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector go on to report onScale for this pinch.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };
        scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);

    }

    /**
     * getX(index) throws when the index is -1 or out of range. In that case the first pointer's
     * coordinate is used instead.
     */
    private float getActiveX(MotionEvent motionEvent) {
        try {
            return motionEvent.getX(activePointerIndex);
        } catch (Exception e) {
            return motionEvent.getX();
        }
    }

    private float getActiveY(MotionEvent motionEvent) {
        try {
            return motionEvent.getY(activePointerIndex);
        } catch (Exception e) {
            return motionEvent.getY();
        }
    }


    private boolean handleTouch(MotionEvent motionEvent) {

        // Masking strips the pointer-index bits, so ACTION_POINTER_UP matches whichever finger
        // lifted.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // At ACTION_DOWN only one pointer is down, so index 0 is the gesture's first
                // finger.
                activePointerId = motionEvent.getPointerId(0);

                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(motionEvent);
                }

                lastTouchX = getActiveX(motionEvent);
                lastTouchY = getActiveY(motionEvent);
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(motionEvent);
                final float y = getActiveY(motionEvent);
                // Example: last point (100,100), move to (103,104), so the distance is 5. With a
                // slop of 8 no drag starts. lastTouch stays put, so the next move is still
                // measured from (100,100).
                final float dx = x - lastTouchX, dy = y - lastTouchY;

                if (!dragging) {

                    // Once reached, the threshold is not checked again until the next ACTION_DOWN.
                    dragging = (Math.sqrt(dx * dx + dy * dy) >= touchSlop);
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    // The anchor only advances while dragging, so each onDrag delta is the change
                    // since the previous reported drag.
                    lastTouchX = x;
                    lastTouchY = y;
                    // The tracker gets the down event, drag moves and the up event. Moves within
                    // the slop are skipped.
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(motionEvent);
                    }
                    break;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // Clearing the id first makes the index lookup at the end of this method search
                // for pointer id 0.
                activePointerId = INVALID_POINTER_ID;
                if (dragging) {
                    if (velocityTracker != null) {
                        lastTouchX = getActiveX(motionEvent);
                        lastTouchY = getActiveY(motionEvent);
                        velocityTracker.addMovement(motionEvent);
                        // An argument of 1000 yields pixels per second, the same unit as
                        // minimumFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();
                        // Either axis alone can trigger the fling. For example, vX -30, vY 900 and
                        // a threshold of 50 give a max of 900, so the fling fires.
                        if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity)) {
                            // Velocities are passed negated, starting from the lift-off point.
                            listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                        }
                    }
                }
                // The tracker is released on every ACTION_UP, whether or not a fling fired.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = INVALID_POINTER_ID;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = MotionEventUtils.getPointerIndex(motionEvent.getAction());
                final int pointerId = motionEvent.getPointerId(pointerIndex);

                // the active pointer went up: continue with another one
                if (pointerId == activePointerId) {
                    // The replacement is whichever of indexes 0 and 1 is not lifting. lastTouch
                    // jumps to it so the next delta does not include the distance between fingers.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = motionEvent.getPointerId(newPointerIndex);
                    lastTouchX = motionEvent.getX(newPointerIndex);
                    lastTouchY = motionEvent.getY(newPointerIndex);
                }

                break;
            }
        }

        // After ACTION_UP or ACTION_CANCEL this looks up pointer id 0. findPointerIndex returns -1
        // if no such pointer exists.
        activePointerIndex = motionEvent.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
        return true;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            // Both handlers see every event, so during a pinch the active pointer's movement is
            // also reported through onDrag.
            scaleDetector.onTouchEvent(motionEvent);
            return handleTouch(motionEvent);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }


    /**
     * True between the scale detector's begin and end of a pinch.
     */
    public boolean isScaleInProgress(){
        return scaleDetector.isInProgress();
    }

}
