/*
 * Receiver of TouchGestureDetector's events: drag offsets, pinch scale with its focus point, and
 * fling start with velocity.
 */
package app.gallery.touch;

public interface TouchListener {
    void onDrag(float dx, float dy);
    void onScale(float scaleFactor, float focusX, float focusY);
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
