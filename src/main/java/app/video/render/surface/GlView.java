/*
 * Contract for a surface-backed view that reports its size and accepts a render mode, a frame
 * listener and an output Surface.
 */
package app.video.render.surface;

import android.view.Surface;

import video.gpu.pipeline.base.render.FrameListener;

public interface GlView {

    int getWidth();

    int getHeight();

    void setRenderMode(int renderMode);

    void setGLEnvironment(FrameListener frameListener);

    void setSurface(Surface surface);

}
