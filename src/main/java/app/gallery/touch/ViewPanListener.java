/*
 * Callback that receives a panned View together with its horizontal and vertical offsets.
 */
package app.gallery.touch;

import android.view.View;

public interface ViewPanListener {
    void onViewPan(View view,float dx, float dy);
}
