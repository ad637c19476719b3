/*
 * Connects a GlView to the pipeline. When the base class creates the SurfaceTexture, a Surface
 * over it is given to the view, and each canvas the view posts triggers a render. destroy detaches
 * the view before releasing the Surface and the texture.
 */
package app.video.render;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import app.video.render.surface.GlView;
import camera.pipeline.input.SurfaceTextureInput;

/**
 * A source node showing a view: the view draws its content into a Surface on this node's
 * texture, and each posted canvas renders a frame at the view's size.
 */
public class RenderFilter extends SurfaceTextureInput {
    public final GlView glView;
    public Surface surface;

    public RenderFilter(GlView glView) {
        this.glView = glView;
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture texture) {
        // The buffer is fixed at the view's size at this moment. updateSize later tracks the
        // view's size only for the node's frame size, not for the buffer.
        texture.setDefaultBufferSize(glView.getWidth(), glView.getHeight());
        surface = new Surface(texture);
        glView.setSurface(surface);
    }

    @Override
    public void updateSize() {
        if (!fixedSize) {
            setWidth(glView.getWidth());
            setHeight(glView.getHeight());
        }
    }

    @Override
    public void destroy() {
        // Detached first so the view stops using the Surface before it is released.
        glView.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        super.destroy();
    }
}
