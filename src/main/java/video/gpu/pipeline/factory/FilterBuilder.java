/*
 * A fluent builder: each setter stores an option and returns this, and applyTo turns the stored
 * state into a running FilterPipeline. applyTo gets the source node from the subclass and copies
 * loop and player listeners onto it only when it is a VideoInput. It then adds the filters in
 * insertion order and appends a VideoRecorder target when an output path was set. Finally it gives
 * the pipeline to the view before starting it. The filters list stays in the builder, so a second
 * applyTo reuses the same filter objects.
 */
package video.gpu.pipeline.factory;

import app.video.player.MediaPlayerApi;
import camera.pipeline.filter.GlFilter;
import camera.pipeline.input.VideoInput;
import camera.pipeline.media.record.VideoRecorder;
import camera.pipeline.render.FilterPipeline;
import gpu.filter.ProgressTarget;
import gpu.pipeline.BaseFilter;
import video.gpu.pipeline.base.render.RenderContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a pipeline's filters and options; applyTo builds it into a view and starts it.
 * Subclasses give the source node.
 */
public abstract class FilterBuilder {
    /**
     * Draw order follows insertion order; addFilter never adds null.
     */
    public final List<GlFilter> filters = new ArrayList<>();
    public String outputPath;
    public boolean recordVideo;
    public boolean recordAudio;
    public boolean loop;
    public MediaPlayerApi.OnPreparedListener preparedListener;
    public MediaPlayerApi.OnCompletionListener completionListener;
    public MediaPlayerApi.OnErrorListener errorListener;

    public abstract BaseFilter createSource(RenderContext renderContext);

    /** The source's width to height ratio, 0 when not known yet. */
    public abstract float getAspectRatio(RenderContext renderContext);

    public FilterBuilder addFilter(GlFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
        return this;
    }

    public <T extends GlFilter & ProgressTarget> FilterBuilder addFilterWithIntensity(T filter, float progress) {
        // Progress is set before the filter joins the list, so the filter carries it into the
        // pipeline.
        filter.setProgress(progress);
        return addFilter(filter);
    }

    /** Adds a VideoRecorder end node writing the output (video, microphone) to this MP4 path. */
    public FilterBuilder configure(String outputPath, boolean recordVideo, boolean recordAudio) {
        // Only stores the options. applyTo builds the recorder, and both flags have no effect
        // while outputPath is null.
        this.outputPath = outputPath;
        this.recordVideo = recordVideo;
        this.recordAudio = recordAudio;
        return this;
    }

    /** Loop a video source. */
    public FilterBuilder setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public FilterBuilder setOnPreparedListener(MediaPlayerApi.OnPreparedListener listener) {
        this.preparedListener = listener;
        return this;
    }

    public FilterBuilder setOnCompletionListener(MediaPlayerApi.OnCompletionListener listener) {
        this.completionListener = listener;
        return this;
    }

    public FilterBuilder setOnErrorListener(MediaPlayerApi.OnErrorListener listener) {
        this.errorListener = listener;
        return this;
    }

    public FilterPipeline applyTo(RenderContext renderContext) {
        BaseFilter source = createSource(renderContext);
        // Loop and listeners matter only for a video source; any other source ignores them.
        if (source instanceof VideoInput) {
            VideoInput video = (VideoInput) source;
            video.loop = loop;
            video.preparedListener = preparedListener;
            video.completionListener = completionListener;
            video.errorListener = errorListener;
        }
        FilterPipeline pipeline = new FilterPipeline(source);
        pipeline.aspectRatio = getAspectRatio(renderContext);
        pipeline.filters.addAll(filters);
        // A null path means preview only, with no recorder target.
        if (outputPath != null) {
            VideoRecorder recorder = new VideoRecorder();
            recorder.setOutputPath(outputPath);
            recorder.setVideoEnabled(recordVideo);
            recorder.setAudioEnabled(recordAudio);
            pipeline.targets.add(recorder);
        }
        // The view receives the pipeline before start(), so the two are connected when it begins
        // running.
        renderContext.setPipeline(pipeline);
        pipeline.start();
        return pipeline;
    }
}
