/*
 * Test helper that blocks on FilterPipeline.captureFrame with a latch. capture asks for the
 * current output right away. next calls capture first, so every task already posted has run; it
 * then arms a capture for a new frame and requests a render, so the bitmap comes from a draw after
 * those tasks. Both fail the test if no frame arrives within 5 seconds.
 */
package camera.pipeline.render;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Waits for frames of a running pipeline. */
public final class FrameCapture {
    private FrameCapture() {
    }

    /** Waits until the GL thread ran what was posted so far; returns the output frame. */
    public static Bitmap capture(FilterPipeline pipeline) throws InterruptedException {
        return await(pipeline, true);
    }

    /** The next frame drawn after every task posted so far. */
    public static Bitmap next(FilterPipeline pipeline) throws InterruptedException {
        capture(pipeline);
        return await(pipeline, false);
    }

    private static Bitmap await(FilterPipeline pipeline, boolean immediate) throws InterruptedException {
        // The one-element array lets the callback hand the bitmap back to this thread.
        Bitmap[] result = new Bitmap[1];
        CountDownLatch done = new CountDownLatch(1);
        pipeline.captureFrame(bitmap -> {
            result[0] = bitmap;
            done.countDown();
        }, immediate);
        // Only a capture that waits for a new frame needs a render to be triggered.
        if (!immediate) {
            pipeline.requestRender();
        }
        assertTrue("capture timed out", done.await(5, TimeUnit.SECONDS));
        return result[0];
    }
}
