/*
 * FilterBuilder that takes its frames from a GlView. createSource wraps the view in a single
 * RenderFilter built on first use, and applyTo hands the render context to the view before the
 * superclass builds the pipeline. The aspect ratio follows the view's current size. The remaining
 * overrides only narrow their return types, so chained addFilter and configure calls stay typed as
 * GlRenderer.
 */
package app.video.render;

import gpu.pipeline.BaseFilter;
import camera.pipeline.filter.GlFilter;
import camera.pipeline.render.FilterPipeline;
import video.gpu.pipeline.base.render.RenderContext;
import video.gpu.pipeline.factory.FilterBuilder;
import gpu.filter.ProgressTarget;
import app.video.render.surface.GlView;

public class GlRenderer extends FilterBuilder {
    public GlView glView;
    public RenderFilter input;


    public GlRenderer(GlView glView) {
        this.glView = glView;
    }

    @Override
    public BaseFilter createSource(RenderContext renderContext) {
        // The view input is created on the first call and reused afterwards; the renderContext
        // argument is not used here.
        if (input == null) {
            input = new RenderFilter(glView);
        }
        return input;
    }

    @Override
    public FilterPipeline applyTo(RenderContext renderContext) {
        // RenderContext is passed where GlView expects a FrameListener, so the view is wired up
        // before super.applyTo runs.
        glView.setGLEnvironment(renderContext);
        return super.applyTo(renderContext);
    }

    @Override
    public float getAspectRatio(RenderContext renderContext) {
        if (glView.getHeight() != 0) {
            // Uses float division, so 1920 x 1080 gives about 1.778. A zero height returns 1.0
            // instead of dividing by zero.
            return (float) glView.getWidth() / glView.getHeight();
        }
        return 1.0f;
    }

    @Override
    public GlRenderer addFilter(GlFilter filter) {
        // The cast succeeds only when the superclass returns this same instance.
        return (GlRenderer) super.addFilter(filter);
    }

    @Override
    public <T extends GlFilter & ProgressTarget> GlRenderer addFilterWithIntensity(T filter, float progress) {
        return (GlRenderer) super.addFilterWithIntensity(filter, progress);
    }

    @Override
    public GlRenderer configure(String outputPath, boolean recordVideo, boolean recordAudio) {
        return (GlRenderer) super.configure(outputPath, recordVideo, recordAudio);
    }
}
