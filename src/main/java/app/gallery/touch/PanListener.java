/*
 * Callback that receives a pan as horizontal and vertical offsets, dx and dy.
 */
package app.gallery.touch;

public interface PanListener {
    void onPan(float dx, float dy);
}
