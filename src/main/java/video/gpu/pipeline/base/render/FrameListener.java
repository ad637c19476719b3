/*
 * A single callback with no arguments; each implementer decides how to react per frame.
 */
package video.gpu.pipeline.base.render;

/**
 * Told when a new frame is available to render.
 */
public interface FrameListener {
    void onFrameAvailable();
}
