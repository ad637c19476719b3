/*
 * Callback that receives an ImageView each time its image is reported as changed.
 */
package app.gallery.touch;

import android.widget.ImageView;

public interface ImageListener {
    void onImageChanged(ImageView iv);
}
