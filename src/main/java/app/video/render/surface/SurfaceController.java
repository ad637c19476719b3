/*
 * Draws onto a held Surface: lockCanvas opens a canvas, and unlockCanvas posts it and then tells
 * the frame listener. Without a surface, lockCanvas returns null and unlockCanvas does nothing, so
 * setSurface must come first.
 */
package app.video.render.surface;

import android.graphics.Canvas;
import android.view.Surface;

import video.gpu.pipeline.base.render.FrameListener;

public class SurfaceController {

    public Surface surface;
    public FrameListener frameListener;


    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Canvas lockCanvas(Canvas canvas) {
        // The argument is ignored, and the null dirty rect locks the whole surface.
        return surface == null ? null : surface.lockCanvas(null);
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void unlockCanvas(Canvas canvas) {
        if (surface != null && canvas != null) {
            surface.unlockCanvasAndPost(canvas);
            // The listener is told only after the canvas has been posted.
            if (frameListener != null) {
                frameListener.onFrameAvailable();
            }
        }
    }

}
