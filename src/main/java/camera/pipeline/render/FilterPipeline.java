/*
 * Runs a filter chain on its own GlThread. The source feeds the filters in list order, and the
 * last filter feeds the targets and an OutputTap that keeps the last texture for captures. Changes
 * to the chain, the surface or the scale are posted as GL tasks and followed by requestRender,
 * which merges pending requests into one draw of the source. A surface-texture source asks for
 * frames through onFrameAvailable, and continuous mode also redraws through the idle task. A
 * static map records which pipeline last linked each filter, so a filter that moves between
 * pipelines drops its old GL objects and is destroyed only by its current owner.
 */
package camera.pipeline.render;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import camera.pipeline.filter.GlFilter;
import camera.pipeline.input.CameraInput;
import camera.pipeline.input.SurfaceTextureInput;
import camera.pipeline.render.view.fit.ScaleType;
import gpu.pipeline.BaseFilter;
import gpu.pipeline.FilterListener;
import gpu.pipeline.RenderTarget;
import video.gpu.pipeline.base.render.FrameListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A running pipeline: the source node, the filters in order and the end targets (the view's
 * surface, the recorder), drawn on its own GL thread. Filters may be added and removed while it
 * runs; changes apply from the next frame.
 */
public class FilterPipeline implements FrameListener {

    /** Receives a captured frame, on the GL thread; null when there is no frame. */
    public interface CaptureCallback {
        void onCaptured(Bitmap bitmap);
    }

    /** The pipeline each filter was last linked into. */
    private static final Map<GlFilter, FilterPipeline> OWNERS = new WeakHashMap<>();

    public final BaseFilter input;
    /**
     * Changed only by tasks on the GL thread. The copy-on-write list lets other threads read it
     * while it changes.
     */
    public final List<GlFilter> filters = new CopyOnWriteArrayList<>();
    public final List<RenderTarget> targets = new CopyOnWriteArrayList<>();
    public final ScreenTarget screen = new ScreenTarget();
    public final GlThread glThread = new GlThread();
    private final OutputTap output = new OutputTap();
    private final List<CaptureCallback> pendingCaptures = new CopyOnWriteArrayList<>();
    /**
     * True while a render task is queued, which lets requestRender merge requests.
     */
    private final AtomicBoolean framePending = new AtomicBoolean();
    /** The source's width to height ratio from the builder (0 unknown); views use it to measure. */
    public float aspectRatio;
    private volatile boolean started;
    private volatile boolean released;

    public FilterPipeline(BaseFilter input) {
        this.input = input;
        // The screen is always the first target.
        targets.add(screen);
        if (input instanceof SurfaceTextureInput) {
            ((SurfaceTextureInput) input).setFrameListener(this);
        }
        // In continuous mode, a frame is drawn whenever no task arrives for a frame time.
        glThread.idleTask = this::renderFrame;
    }

    public BaseFilter getInput() {
        return input;
    }

    public List<RenderTarget> getTargets() {
        return targets;
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            // Posted before the thread starts, so the first link runs as the first task after EGL
            // setup.
            glThread.post(this::relink);
            glThread.start();
            requestRender();
        }
    }

    public void addFilter(GlFilter filter) {
        if (filter == null) {
            return;
        }
        // The duplicate check and the list change run on the GL thread, ordered with drawing. A
        // filter added twice is linked once.
        glThread.post(() -> {
            if (!filters.contains(filter)) {
                filters.add(filter);
                relink();
            }
        });
        requestRender();
    }

    public void removeFilter(GlFilter filter) {
        glThread.post(() -> {
            // Unlinking comes before destroy so that no later frame draws the filter. Clearing its
            // listeners cuts its links into the chain.
            if (filters.remove(filter)) {
                relink();
                filter.clearListeners();
                filter.destroy();
            }
        });
        requestRender();
    }

    /** Chains source, filters and targets as the lists stand; runs on the GL thread. */
    private void relink() {
        // Rebuilds the whole chain each time: source, then each filter, then the targets, then the
        // output tap. With no filters, the source feeds the targets directly.
        BaseFilter previous = input;
        input.clearListeners();
        for (GlFilter filter : filters) {
            synchronized (OWNERS) {
                // A filter last drawn by another pipeline holds that context's GL objects.
                if (OWNERS.put(filter, this) != this) {
                    filter.unbind();
                }
            }
            // Drops links to successors that were removed or reordered.
            filter.clearListeners();
            previous.addListener(filter);
            previous = filter;
        }
        for (RenderTarget target : targets) {
            previous.addListener(target);
        }
        previous.addListener(output);
    }

    /** Draws a frame soon (once started); requests made before it runs draw it once. */
    public void requestRender() {
        // Only the first of several requests posts a task; three camera frames arriving before it
        // runs give one draw. The flag is cleared before drawing, so a request made during the
        // draw posts another task.
        if (started && !released && framePending.compareAndSet(false, true)) {
            glThread.post(() -> {
                framePending.set(false);
                renderFrame();
            });
        }
    }

    @Override
    public void onFrameAvailable() {
        requestRender();
    }

    private void renderFrame() {
        if (released) {
            return;
        }
        // Drawing the source pushes the frame through the whole chain by listener calls.
        input.drawFrame();
        // Waiting captures are served only once the tap holds a texture, and every waiting
        // callback gets the same bitmap.
        if (!pendingCaptures.isEmpty() && output.texture != 0) {
            Bitmap bitmap = output.read();
            for (CaptureCallback callback : pendingCaptures) {
                // Each callback is removed before it is called. The loop walks a snapshot, so
                // captures added meanwhile wait for the next frame.
                pendingCaptures.remove(callback);
                callback.onCaptured(bitmap);
            }
        }
    }

    /**
     * Reads the output frame into a Bitmap of the output size: at once (a frame is drawn first
     * if none was), or with immediate false from the next frame drawn.
     */
    public void captureFrame(CaptureCallback callback, boolean immediate) {
        if (!immediate) {
            // No render is requested here, so the capture waits for the next frame drawn for
            // another reason.
            pendingCaptures.add(callback);
            return;
        }
        glThread.post(() -> {
            // Draws once if nothing reached the end yet. The result is still null if no frame
            // arrives.
            if (output.texture == 0) {
                renderFrame();
            }
            callback.onCaptured(output.read());
        });
    }

    /** Keeps the last output texture and its size, for captures. */
    private static class OutputTap implements FilterListener {
        /**
         * 0 means no frame has reached the end of the chain.
         */
        int texture;
        int width;
        int height;

        @Override
        public void newTextureReady(int texture, RenderTarget source) {
            this.texture = texture;
            this.width = source.getWidth();
            this.height = source.getHeight();
        }

        Bitmap read() {
            if (texture == 0 || width <= 0 || height <= 0) {
                return null;
            }
            int[] frameBuffer = new int[1];
            // A temporary framebuffer holds the texture so that glReadPixels can read it. It is
            // deleted afterwards, and the default framebuffer is bound again.
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture, 0);
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The buffer is rewound so that the copy starts at its first byte. The RGBA bytes fill
            // the ARGB_8888 bitmap directly.
            pixels.rewind();
            bitmap.copyPixelsFromBuffer(pixels);
            return bitmap;
        }
    }

    /** 1 draws continuously, 0 when a frame is available. */
    public void setRenderMode(int mode) {
        // Only RENDERMODE_CONTINUOUSLY turns on continuous drawing; any other value draws on
        // request.
        glThread.continuous = mode == GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        requestRender();
    }

    public void setScaleType(ScaleType scaleType) {
        screen.scaleType = scaleType;
        requestRender();
    }

    /** 0 portrait, 1 landscape: a camera's landscape frames are turned upright in portrait. */
    public void setOrientation(int orientation) {
        // Sources that are not cameras ignore the orientation.
        if (input instanceof CameraInput) {
            glThread.post(() -> ((CameraInput) input).setOrientation(orientation));
            requestRender();
        }
    }

    /** The view's surface (Surface, SurfaceTexture or SurfaceHolder) and its size. */
    public void setOutputSurface(Object surface, int width, int height) {
        glThread.post(() -> screen.setSurface(surface, width, height));
        requestRender();
    }

    /** Stops drawing to the view's surface; returns once the GL thread let it go. */
    public void removeOutputSurface() {
        if (released) {
            return;
        }
        // The latch lets the caller wait until the GL thread has destroyed the EGL surface, so the
        // view's surface can go away after this returns.
        CountDownLatch done = new CountDownLatch(1);
        glThread.post(() -> {
            screen.releaseSurface();
            done.countDown();
        });
        // Before start the task only stays queued, so waiting would just time out.
        if (!started) {
            return;
        }
        try {
            // Waits at most one second.
            done.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Releases every node and ends the GL thread; a recording in progress is stopped. */
    public void release() {
        if (released) {
            return;
        }
        // No frame starts after this; the filters may already be drawn by the next pipeline.
        released = true;
        // Cleanup runs on the GL thread, whose context owns the GL objects. The quit below is
        // queued after it.
        glThread.post(() -> {
            screen.releaseSurface();
            input.destroy();
            for (GlFilter filter : filters) {
                // The screens reuse their filters in the next pipeline; the context's end frees
                // the GL objects of those that moved on.
                synchronized (OWNERS) {
                    // Only filters still owned by this pipeline are destroyed. Filters that moved
                    // on stay alive.
                    if (OWNERS.get(filter) == this) {
                        OWNERS.remove(filter);
                        filter.destroy();
                    }
                }
            }
            for (RenderTarget target : targets) {
                target.destroy();
            }
        });
        glThread.quit();
    }

    /** The end node drawing the output into the view's window surface. */
    public class ScreenTarget extends RenderTarget {
        public ScaleType scaleType = ScaleType.FIT_CENTER;
        public EGLSurface windowSurface = EGL14.EGL_NO_SURFACE;
        public int surfaceWidth;
        public int surfaceHeight;

        public ScreenTarget() {
            // Frames are stored top row first; the window's first row is its bottom.
            setVertexBuffer(newBuffer(new float[]{-1f, 1f, 1f, 1f, -1f, -1f, 1f, -1f}));
        }

        void setSurface(Object surface, int width, int height) {
            // Any previous window surface is destroyed before the new one is created.
            releaseSurface();
            windowSurface = glThread.createWindowSurface(surface);
            surfaceWidth = width;
            surfaceHeight = height;
        }

        void releaseSurface() {
            if (windowSurface != EGL14.EGL_NO_SURFACE) {
                glThread.releaseSurface(windowSurface);
                windowSurface = EGL14.EGL_NO_SURFACE;
            }
        }

        @Override
        public void newTextureReady(int texture, RenderTarget source) {
            // Frames are skipped while there is no surface or its size is zero.
            if (windowSurface == EGL14.EGL_NO_SURFACE || surfaceWidth <= 0 || surfaceHeight <= 0) {
                return;
            }
            glThread.makeCurrent(windowSurface);
            super.newTextureReady(texture, source);
            glThread.swap(windowSurface);
            glThread.makeCurrent(glThread.pbuffer);
        }

        @Override
        public void bindOutput() {
            // Framebuffer 0 is the current window surface.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        @Override
        public void setViewport() {
            // For a 2000x1000 frame in a 1000x1000 surface, fit gives height 500 and viewport (0,
            // 250, 1000, 500). Crop gives width 2000 and viewport (-500, 0, 2000, 1000), so the
            // sides fall outside the surface.
            float frameRatio = (float) frameWidth / frameHeight;
            float surfaceRatio = (float) surfaceWidth / surfaceHeight;
            int width = surfaceWidth;
            int height = surfaceHeight;
            // Fit: the whole frame inside the surface; crop: the frame covers the surface.
            if ((frameRatio > surfaceRatio) == (scaleType == ScaleType.FIT_CENTER)) {
                height = Math.round(surfaceWidth / frameRatio);
            } else {
                width = Math.round(surfaceHeight * frameRatio);
            }
            GLES20.glViewport((surfaceWidth - width) / 2, (surfaceHeight - height) / 2, width, height);
        }
    }
}
