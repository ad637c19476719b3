/*
 * Callback that receives a RectF each time a rectangle is reported as changed.
 */
package app.gallery.touch;

import android.graphics.RectF;

public interface RectListener {
    void onRectChanged(RectF rectF);
}
