/*
 * Runs all GL work of one pipeline on a single thread. run first creates the EGL display, an ES
 * 2.0 context and a 1x1 pbuffer and makes them current. It then runs posted tasks in order until
 * quit's task clears running, and finally tears EGL down. Window surfaces are created with the
 * same config, and callers switch between a window and the pbuffer with makeCurrent.
 */
package camera.pipeline.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The pipeline's GL thread: an EGL14 context (GL ES 2.0) current on a 1x1 pbuffer, running posted
 * tasks in order. While continuous, the idle task runs whenever no task came for a frame time.
 */
public class GlThread extends Thread {
    private static final String TAG = "GlThread";
    /**
     * An EGL_ANDROID_recordable attribute, requested with value 1 in the config.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * About 30 frames per second.
     */
    private static final long FRAME_MS = 33;

    /**
     * Unbounded and fed from any thread. Tasks posted before start wait until EGL is set up.
     */
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    public volatile boolean continuous;
    public Runnable idleTask;
    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext context = EGL14.EGL_NO_CONTEXT;
    public EGLConfig config;
    public EGLSurface pbuffer = EGL14.EGL_NO_SURFACE;

    public GlThread() {
        super("GlThread");
    }

    /**
     * Callable from any thread; the task runs on this thread after all earlier ones.
     */
    public void post(Runnable task) {
        tasks.add(task);
    }

    public void quit() {
        // Queued like any task, so work posted before quit still runs and the EGL teardown follows
        // it.
        post(() -> running = false);
    }

    @Override
    public void run() {
        initEgl();
        while (running) {
            Runnable task;
            try {
                // When not continuous, this blocks until a task arrives. A mode change takes
                // effect once the current wait ends, and the requestRender that follows it posts a
                // task.
                task = continuous ? tasks.poll(FRAME_MS, TimeUnit.MILLISECONDS) : tasks.take();
            } catch (InterruptedException e) {
                // An interrupt ends the loop, but EGL is still released.
                break;
            }
            if (task == null) {
                task = idleTask;
            }
            if (task != null) {
                try {
                    // A failing task is logged and the loop goes on.
                    task.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "GL task failed", e);
                }
            }
        }
        releaseEgl();
    }

    private void initEgl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor version land in slots 0 and 1 and are not used.
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Takes the first matching config; only one is asked for.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        config = configs[0];
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // Gives the context a surface to be current on when no window surface exists.
        pbuffer = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        makeCurrent(pbuffer);
    }

    public EGLSurface createWindowSurface(Object surface) {
        return EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
    }

    public void releaseSurface(EGLSurface surface) {
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            // The pbuffer is made current first so that the surface is not current when it is
            // destroyed.
            makeCurrent(pbuffer);
            EGL14.eglDestroySurface(display, surface);
        }
    }

    public boolean makeCurrent(EGLSurface surface) {
        return EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public boolean swap(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    private void releaseEgl() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound before it and the pbuffer are destroyed, and eglReleaseThread
            // drops this thread's EGL state.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, pbuffer);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
    }
}
