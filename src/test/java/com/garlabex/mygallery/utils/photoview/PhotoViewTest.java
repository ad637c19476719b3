/*
 * Lays a PhotoView out at 200x200 with a 100x50 bitmap, then checks the drawn rectangle after a
 * double tap at the centre and after a long drag to the right. Fit-centre first gives a 200x100
 * rectangle from y 50 to 150, and each gesture is fed as single-pointer events whose timestamps
 * the test picks.
 */
package com.garlabex.mygallery.utils.photoview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    /**
     * Down time and event time are both set to time, and the event is recycled only after the view
     * has handled it.
     */
    private static void touch(PhotoView view, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void doubleTapZoomsAndDragStaysInsideTheView() {
        PhotoView view = new PhotoView(RuntimeEnvironment.getApplication());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        assertEquals(new RectF(0, 50, 200, 150), view.getDisplayRect());

        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, t + 50, MotionEvent.ACTION_UP, 100, 100);
        // The second down comes 100 ms after the first up, inside the default double-tap timeout,
        // so the two taps count as one double tap.
        touch(view, t + 150, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, t + 200, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(PhotoView.MID_SCALE, view.getScale(), 0.001f);
        // The fitted width 200 times 1.75 gives 350; zoomed about the centre, the left edge lands
        // at 100 - 175 = -75.
        assertEquals(350f, view.getDisplayRect().width(), 0.01f);

        // Dragged far to the right, the left edge stops at the view's edge; the shorter height
        // stays centred.
        touch(view, t + 1000, MotionEvent.ACTION_DOWN, 20, 100);
        touch(view, t + 1300, MotionEvent.ACTION_MOVE, 60, 100);
        touch(view, t + 1600, MotionEvent.ACTION_MOVE, 190, 100);
        touch(view, t + 1900, MotionEvent.ACTION_UP, 190, 100);
        RectF rect = view.getDisplayRect();
        // A 170 px drag would take the left edge from -75 to 95, so it is held at 0 instead.
        assertEquals(0f, rect.left, 0.01f);
        // The height 100 x 1.75 = 175 leaves (200 - 175) / 2 = 12.5 above the image.
        assertEquals(12.5f, rect.top, 0.01f);
    }
}
