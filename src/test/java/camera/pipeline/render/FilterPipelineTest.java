/*
 * Tests FilterPipeline through TracingFilter, which logs its hooks. A pipeline built from a bitmap
 * sizes the filter and the output to the 64x48 source and calls initLocations once, before
 * onUpdate and applyUniforms. When a second pipeline is applied to the same view with the same
 * filter, the first GL thread ends. The filter is then relinked in the new context and listens to
 * the new pipeline's targets. Tests keep their live pipeline in the field so that tearDown
 * releases it.
 */
package camera.pipeline.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static camera.pipeline.render.FrameCapture.capture;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import camera.pipeline.FilterFactory;
import camera.pipeline.filter.GlFilter;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;

@RunWith(RobolectricTestRunner.class)
public class FilterPipelineTest {
    private FilterPipeline pipeline;

    /** Records its hooks in draw order. */
    static class TracingFilter extends GlFilter {
        /**
         * Filled on the GL thread and read only after capture has waited for that thread.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void initLocations() {
            // super runs first, so each entry is logged after the base class has done its work.
            super.initLocations();
            calls.add("initLocations");
        }

        @Override
        public void onUpdate() {
            super.onUpdate();
            calls.add("onUpdate");
        }

        @Override
        public void applyUniforms() {
            super.applyUniforms();
            calls.add("applyUniforms");
        }
    }

    static FilterPipeline fromBitmap(GlFilter filter) {
        Bitmap source = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        SurfaceFitView view = new SurfaceFitView(RuntimeEnvironment.getApplication());
        return FilterFactory.fromBitmap(source).addFilter(filter).applyTo(view);
    }

    @After
    public void tearDown() {
        if (pipeline != null) {
            pipeline.release();
        }
    }

    @Test
    public void bitmapSourceDrawsThroughFilterAndCapturesOutputSize() throws Exception {
        TracingFilter filter = new TracingFilter();
        pipeline = fromBitmap(filter);
        // Requesting a render ensures a draw happens before the capture.
        pipeline.requestRender();
        Bitmap frame = capture(pipeline);

        assertNotNull(frame);
        assertEquals(64, frame.getWidth());
        assertEquals(48, frame.getHeight());
        assertEquals(64, filter.getWidth());
        assertEquals("initLocations", filter.calls.get(0));
        assertEquals("onUpdate", filter.calls.get(1));
        assertEquals("applyUniforms", filter.calls.get(2));
        // Uniform locations are looked up only once, not on every draw.
        assertEquals(1, filter.calls.stream().filter("initLocations"::equals).count());
    }

    @Test
    public void nextPipelineInTheViewTakesOverTheFilters() throws Exception {
        TracingFilter filter = new TracingFilter();
        SurfaceFitView view = new SurfaceFitView(RuntimeEnvironment.getApplication());
        Bitmap source = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FilterPipeline first = FilterFactory.fromBitmap(source).addFilter(filter).applyTo(view);
        capture(first);
        // Setting program to -1 marks the old link. A positive program after the next frame proves
        // that the new pipeline relinked the filter, rather than drawing with the program from the
        // first context.
        filter.program = -1;

        pipeline = FilterFactory.fromBitmap(source).addFilter(filter).applyTo(view);
        // Gives the first GL thread up to 5 seconds to exit after the view moves to the new
        // pipeline.
        first.glThread.join(5000);
        Bitmap frame = capture(pipeline);

        assertTrue(!first.glThread.isAlive());
        // Relinked in the new context rather than drawn with the old program.
        assertTrue(filter.program > 0);
        // The filter's listeners must include the targets of the new pipeline.
        assertTrue(filter.listeners.containsAll(pipeline.getTargets()));
        assertNotNull(frame);
    }
}
