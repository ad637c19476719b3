/*
 * Callback that receives an ImageView together with the x and y offsets it moved by.
 */
package app.gallery.touch;

import android.widget.ImageView;

public interface ImageTransformListener {
    void onImageMoved(ImageView image,float dx,float dy);
}
