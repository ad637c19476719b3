/*
 * Relays a pipeline's settings and output texture from a TextureView's lifecycle, without a render
 * mode. Scale type and orientation are kept in fields and pushed to the current or next pipeline.
 * The texture listener's callbacks track whether a texture exists and its size. A pipeline set
 * before the texture is available gets it from onSurfaceTextureSizeChanged, and one set afterwards
 * gets it at once from setPipeline. Detaching releases the pipeline.
 */
package cn.garlavik.ezfilter.core.environment;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import camera.pipeline.render.FilterPipeline;
import camera.pipeline.render.view.fit.ScaleType;
import video.gpu.pipeline.base.render.RenderContext;

/**
 * A TextureView showing a pipeline's output, fitted by its ScaleType. A new pipeline replaces
 * (and releases) the previous one.
 */
public class TextureFitView extends TextureView implements RenderContext, TextureView.SurfaceTextureListener {
    public FilterPipeline pipeline;
    public ScaleType scaleType = ScaleType.FIT_CENTER;
    public int orientation;
    /**
     * Set while a texture exists; its size is kept so that setPipeline can attach the live texture
     * later.
     */
    private boolean surfaceReady;
    private int surfaceWidth;
    private int surfaceHeight;

    public TextureFitView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        if (pipeline != null) {
            pipeline.setScaleType(scaleType);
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
        // Only a different previous pipeline is released; setting the same one again keeps it.
        if (this.pipeline != null && this.pipeline != pipeline) {
            this.pipeline.release();
        }
        this.pipeline = pipeline;
        pipeline.setScaleType(scaleType);
        pipeline.setOrientation(orientation);
        if (surfaceReady) {
            // Hands over the view's current texture with the size last reported.
            pipeline.setOutputSurface(getSurfaceTexture(), surfaceWidth, surfaceHeight);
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

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture goes through the same path as a resize, so the record-and-attach steps
        // live in one place.
        onSurfaceTextureSizeChanged(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceReady = true;
        surfaceWidth = width;
        surfaceHeight = height;
        if (pipeline != null) {
            pipeline.setOutputSurface(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceReady = false;
        if (pipeline != null) {
            pipeline.removeOutputSurface();
        }
        // Returning true lets the view release the texture itself once this returns, after the
        // pipeline has dropped it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
