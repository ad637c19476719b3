/*
 * Checks that a GLLinearLayout, used as the GlView source of a GlRenderer, feeds its own drawing
 * into a filter pipeline. rendersLayout lays the layout out at 40x30, waits for the pipeline to
 * start, then arms a capture that fires only on a newly drawn frame and draws the layout. The
 * captured frame and the filter must both have the layout's size. The pipeline is released even
 * when an assertion fails.
 */
package app.video.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import camera.pipeline.filter.GlFilter;
import camera.pipeline.render.FilterPipeline;
import camera.pipeline.render.FrameCapture;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;
import cn.garlavik.ezfilter.view.glview.GLLinearLayout;
import app.video.render.surface.GlView;

@RunWith(RobolectricTestRunner.class)
public class GlRendererTest {

    /** The layout's drawing reaches the pipeline as a frame of the layout's size. */
    private static void rendersLayout(ViewGroup layout) throws Exception {
        Context context = layout.getContext();
        // A TextView child gives the layout content to draw.
        layout.addView(new TextView(context));
        // Exact measure specs fix the layout at 40x30, the size every check below expects.
        layout.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 40, 30);
        GlFilter filter = new GlFilter();
        // The cast requires the layout to be a GlView, which GLLinearLayout is.
        FilterPipeline pipeline = new GlRenderer((GlView) layout).addFilter(filter).applyTo(new SurfaceFitView(context));
        try {
            // This first capture waits until the pipeline has started and drawn, so the next
            // capture cannot pick up a setup frame.
            FrameCapture.capture(pipeline);
            // The next frame comes only from the canvas the layout posts to the pipeline's surface.
            CountDownLatch drawn = new CountDownLatch(1);
            Bitmap[] frames = new Bitmap[1];
            // With false, the callback waits for a frame drawn after this call instead of
            // returning the current output.
            pipeline.captureFrame(bitmap -> {
                frames[0] = bitmap;
                drawn.countDown();
            }, false);
            layout.draw(new Canvas(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
            // Without a draw reaching the pipeline, the latch never opens and the test fails after
            // 5 seconds.
            assertTrue(drawn.await(5, TimeUnit.SECONDS));
            Bitmap frame = frames[0];

            assertNotNull(frame);
            assertEquals(40, frame.getWidth());
            assertEquals(30, frame.getHeight());
            // The filter's height follows the layout's 30-pixel height.
            assertEquals(30, filter.getHeight());
        } finally {
            pipeline.release();
        }
    }

    @Test
    public void linearLayoutRendersThroughPipeline() throws Exception {
        rendersLayout(new GLLinearLayout(RuntimeEnvironment.getApplication()));
    }
}
