/*
 * Callback that receives a scale factor and the focus point it applies around.
 */
package app.gallery.touch;

public interface ScaleListener {
    void onScale(float scaleFactor, float focusX, float focusY);
}
