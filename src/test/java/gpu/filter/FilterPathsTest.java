package gpu.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static camera.pipeline.render.FrameCapture.capture;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;

import app.core.filter.SnowStickerFilter;
import camera.pipeline.FilterFactory;
import camera.pipeline.filter.GlFilter;
import camera.pipeline.render.FilterPipeline;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;

/** The frame-blend path draws a frame; the snow sticker lies inside it. */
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
        return capture(pipeline);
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

    @Test
    public void snowStickerQuadLiesInsideTheFrame() throws Exception {
        // A 1:2 portrait frame: the 281x500 sticker spans its width and fits in its height.
        SnowStickerFilter snow = new SnowStickerFilter(context);
        pipeline = FilterFactory.fromBitmap(image(540, 1080)).addFilter(snow).applyTo(new SurfaceFitView(context));
        capture(pipeline);
        FloatBuffer vertices = snow.renderers.get(0).vertexBuffer;
        for (int i = 0; i < 8; i++) {
            assertTrue(i + ": " + vertices.get(i), Math.abs(vertices.get(i)) <= 1f);
        }
    }
}
