/*
 * Pairs a view's Android Context with the frame callback. FilterBuilder.applyTo calls setPipeline
 * before it starts the pipeline.
 */
package video.gpu.pipeline.base.render;

import android.content.Context;

import camera.pipeline.render.FilterPipeline;

/**
 * A view that shows a pipeline's output. A frame available on it renders the pipeline.
 */
public interface RenderContext extends FrameListener {
    Context getContext();

    /** Called by the builder once the pipeline is built; the view hands it its surface. */
    void setPipeline(FilterPipeline pipeline);
}
