package camera.pipeline.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import camera.pipeline.FilterFactory;
import camera.pipeline.filter.GlFilter;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;

@RunWith(RobolectricTestRunner.class)
public class FilterPipelineTest {
    private FilterPipeline pipeline;

    /** Records its hooks in draw order. */
    static class TracingFilter extends GlFilter {
        final List<String> calls = new ArrayList<>();
        int frames;

        @Override
        public void initLocations() {
            super.initLocations();
            calls.add("initLocations");
        }

        @Override
        public void onUpdate() {
            super.onUpdate();
            calls.add("onUpdate");
            frames++;
        }

        @Override
        public void applyUniforms() {
            super.applyUniforms();
            calls.add("applyUniforms");
        }
    }

    static Bitmap capture(FilterPipeline pipeline) throws InterruptedException {
        Bitmap[] result = new Bitmap[1];
        CountDownLatch done = new CountDownLatch(1);
        pipeline.captureFrame(bitmap -> {
            result[0] = bitmap;
            done.countDown();
        }, true);
        assertTrue("capture timed out", done.await(5, TimeUnit.SECONDS));
        return result[0];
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
        pipeline.requestRender();
        Bitmap frame = capture(pipeline);

        assertNotNull(frame);
        assertEquals(64, frame.getWidth());
        assertEquals(48, frame.getHeight());
        assertEquals(64, filter.getWidth());
        assertEquals("initLocations", filter.calls.get(0));
        assertEquals("onUpdate", filter.calls.get(1));
        assertEquals("applyUniforms", filter.calls.get(2));
        assertEquals(1, filter.calls.stream().filter("initLocations"::equals).count());
    }

    @Test
    public void filtersAddedAndRemovedWhileRunning() throws Exception {
        TracingFilter first = new TracingFilter();
        pipeline = fromBitmap(first);
        capture(pipeline);

        TracingFilter added = new TracingFilter();
        pipeline.addFilter(added);
        capture(pipeline);
        pipeline.requestRender();
        capture(pipeline);
        assertTrue(added.frames > 0);
        assertTrue(first.listeners.contains(added));
        assertTrue(added.listeners.containsAll(pipeline.getTargets()));

        pipeline.removeFilter(added);
        pipeline.requestRender();
        capture(pipeline);
        int framesAfterRemoval = added.frames;
        int firstFrames = first.frames;
        pipeline.requestRender();
        Bitmap frame = capture(pipeline);

        assertEquals(framesAfterRemoval, added.frames);
        assertTrue(first.frames > firstFrames);
        assertTrue(first.listeners.containsAll(pipeline.getTargets()));
        assertEquals(48, frame.getHeight());
    }

    @Test
    public void nextPipelineInTheViewTakesOverTheFilters() throws Exception {
        TracingFilter filter = new TracingFilter();
        SurfaceFitView view = new SurfaceFitView(RuntimeEnvironment.getApplication());
        Bitmap source = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FilterPipeline first = FilterFactory.fromBitmap(source).addFilter(filter).applyTo(view);
        capture(first);
        filter.program = -1;

        pipeline = FilterFactory.fromBitmap(source).addFilter(filter).applyTo(view);
        first.glThread.join(5000);
        Bitmap frame = capture(pipeline);

        assertTrue(!first.glThread.isAlive());
        // Relinked in the new context rather than drawn with the old program.
        assertTrue(filter.program > 0);
        assertTrue(filter.listeners.containsAll(pipeline.getTargets()));
        assertNotNull(frame);
    }
}
