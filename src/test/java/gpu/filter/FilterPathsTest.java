package gpu.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import camera.pipeline.FilterFactory;
import camera.pipeline.filter.GlFilter;
import camera.pipeline.render.FilterPipeline;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;

/** The frame-blend path draws a frame. */
@RunWith(RobolectricTestRunner.class)
public class FilterPathsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FilterPipeline pipeline;

    @After
    public void tearDown() {
        if (pipeline != null) {
            pipeline.release();
        }
    }

    private static Bitmap image(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    private Bitmap frameThrough(GlFilter filter) throws InterruptedException {
        pipeline = FilterFactory.fromBitmap(image(64, 48)).addFilter(filter).applyTo(new SurfaceFitView(context));
        return capture();
    }

    private Bitmap capture() throws InterruptedException {
        Bitmap[] result = new Bitmap[1];
        CountDownLatch done = new CountDownLatch(1);
        pipeline.captureFrame(bitmap -> {
            result[0] = bitmap;
            done.countDown();
        }, true);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void frameBlendWaitsForBothFrames() throws Exception {
        gpu.filter.FilterGroup group = new gpu.filter.FilterGroup();
        GlFilter first = new GlFilter();
        GlFilter second = new GlFilter();
        FrameBlendFilter blend = new FrameBlendFilter(2);
        blend.addFrameTarget(first);
        blend.addFrameTarget(second);
        first.addListener(blend);
        second.addListener(blend);
        blend.addListener(group);
        group.addInputTarget(first);
        group.addInputTarget(second);
        group.addOutputTarget(blend);

        Bitmap frame = frameThrough(group);

        assertNotNull(frame);
        assertEquals(48, frame.getHeight());
        assertNotEquals(0, blend.textureIds[0]);
        assertNotEquals(0, blend.frameBuffer);
    }
}
