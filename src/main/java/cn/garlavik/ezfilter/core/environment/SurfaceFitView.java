/*
 * Relays a pipeline's settings and output surface from the view's lifecycle. The scale type,
 * render mode and orientation are kept in fields and pushed to the current pipeline, and to a new
 * one on setPipeline. The surface holder callbacks record whether a surface exists and its size,
 * so a pipeline set before or after the surface appears gets it either way. Detaching from the
 * window releases the pipeline and clears the field.
 */
package cn.garlavik.ezfilter.core.environment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import camera.pipeline.render.FilterPipeline;
import camera.pipeline.render.view.fit.ScaleType;
import video.gpu.pipeline.base.render.RenderContext;

/**
 * A SurfaceView showing a pipeline's output, fitted by its ScaleType. A new pipeline replaces
 * (and releases) the previous one.
 */
public class SurfaceFitView extends SurfaceView implements RenderContext, SurfaceHolder.Callback {
    public FilterPipeline pipeline;
    public ScaleType scaleType = ScaleType.FIT_CENTER;
    public int renderMode;
    public int orientation;
    /**
     * True between surfaceChanged and surfaceDestroyed; with the two sizes it lets setPipeline
     * attach a surface that already exists.
     */
    private boolean surfaceReady;
    private int surfaceWidth;
    private int surfaceHeight;

    public SurfaceFitView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public SurfaceFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        if (pipeline != null) {
            pipeline.setScaleType(scaleType);
        }
    }

    /** 1 renders continuously, 0 when a frame is available. */
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (pipeline != null) {
            pipeline.setRenderMode(renderMode);
        }
    }

    /** The screen orientation: 0 portrait, 1 landscape. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (pipeline != null) {
            pipeline.setOrientation(orientation);
        }
    }

    @Override
    public void setPipeline(FilterPipeline pipeline) {
        // Setting the same pipeline again keeps it alive; only a different previous one is
        // released.
        if (this.pipeline != null && this.pipeline != pipeline) {
            this.pipeline.release();
        }
        this.pipeline = pipeline;
        // The stored settings go to the new pipeline, so setters called before it arrived still
        // apply.
        pipeline.setScaleType(scaleType);
        pipeline.setRenderMode(renderMode);
        pipeline.setOrientation(orientation);
        if (surfaceReady) {
            pipeline.setOutputSurface(getHolder().getSurface(), surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void onFrameAvailable() {
        if (pipeline != null) {
            pipeline.requestRender();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pipeline != null) {
            pipeline.release();
            pipeline = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A height left to the content follows the source's aspect ratio.
        float ratio = pipeline == null ? 0f : pipeline.aspectRatio;
        if (ratio > 0f && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() / ratio));
        }
    }

    /**
     * Nothing is done here: surfaceChanged follows with the size, and the surface is handed over
     * there.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        surfaceWidth = width;
        surfaceHeight = height;
        if (pipeline != null) {
            pipeline.setOutputSurface(holder.getSurface(), width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface must not be used after this callback returns, so the pipeline drops it here.
        surfaceReady = false;
        if (pipeline != null) {
            pipeline.removeOutputSurface();
        }
    }
}
