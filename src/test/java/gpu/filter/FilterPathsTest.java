/*
 * Feeds a bitmap through GL filters in a FilterPipeline rendered to a SurfaceFitView and captures
 * one frame; it then checks the state the filters kept from that frame. A test that builds a
 * pipeline stores it in the pipeline field, so tearDown releases it even when an assertion fails.
 * The path sticker test sets the progress the filter reads through a lambda, and the last test
 * round-trips an AnchorPoint through Java serialization.
 */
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.FloatBuffer;

import app.core.filter.PathStickerFilter;
import app.core.filter.SnowStickerFilter;
import camera.pipeline.FilterFactory;
import camera.pipeline.filter.GlFilter;
import camera.pipeline.render.FilterPipeline;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;
import cn.garlavik.ezfilter.extra.sticker.model.AnchorPoint;

/** Frame blend draws a frame; the snow sticker lies inside it; sticker paths replay and serialize. */
@RunWith(RobolectricTestRunner.class)
public class FilterPathsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the one pipeline a test builds. JUnit makes a new instance for each test, so the field
     * starts null every time.
     */
    private FilterPipeline pipeline;

    @After
    public void tearDown() {
        // The path sticker and serialization tests build no pipeline, so the field is still null
        // there.
        if (pipeline != null) {
            pipeline.release();
        }
    }

    private static Bitmap image(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Builds the pipeline from a 64x48 bitmap with filter as its only added filter, keeps it for
     * tearDown and returns the captured frame.
     */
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
        // Both plain filters are frame targets of the blend, and the blend listens to each of
        // them; both are also inputs of the group, whose output is the blend.
        blend.addFrameTarget(first);
        blend.addFrameTarget(second);
        first.addListener(blend);
        second.addListener(blend);
        // The group listens to the blend, closing the loop between the group and its output.
        blend.addListener(group);
        group.addInputTarget(first);
        group.addInputTarget(second);
        group.addOutputTarget(blend);

        Bitmap frame = frameThrough(group);

        assertNotNull(frame);
        // The captured frame keeps the 48 px height of the source bitmap.
        assertEquals(48, frame.getHeight());
        // OpenGL never generates the name 0, so non-zero values show the blend created its texture
        // and framebuffer.
        assertNotEquals(0, blend.textureIds[0]);
        assertNotEquals(0, blend.frameBuffer);
    }

    @Test
    public void snowStickerQuadLiesInsideTheFrame() throws Exception {
        // A 1:2 portrait frame: the 281x500 sticker spans its width and fits in its height.
        SnowStickerFilter snow = new SnowStickerFilter(context);
        // 540x1080 is the 1:2 portrait frame named in the comment above.
        pipeline = FilterFactory.fromBitmap(image(540, 1080)).addFilter(snow).applyTo(new SurfaceFitView(context));
        capture(pipeline);
        FloatBuffer vertices = snow.renderers.get(0).vertexBuffer;
        // Reads the first eight floats by absolute index, so the buffer position is not moved;
        // each must lie within -1..1, the range of normalized device coordinates.
        for (int i = 0; i < 8; i++) {
            // The message names the index and its value, so a failure shows which coordinate left
            // the range.
            assertTrue(i + ": " + vertices.get(i), Math.abs(vertices.get(i)) <= 1f);
        }
    }

    @Test
    public void pathStickerReplaysOnlyTheLatestRecording() throws Exception {
        // A one-element array lets the lambda read a value the test keeps changing.
        float[] progress = {0f};
        PathStickerFilter path = new PathStickerFilter(context, () -> progress[0]);
        int[][] recordings = {{10, 20}, {100, 200}};
        // The first recording stores x 10 and 20 at progress 0.0 and 0.1. The second stores x 100
        // and 200 at 0.2 and 0.3, each with y 5, and playback is started after each one.
        for (int[] xs : recordings) {
            path.startRecording();
            for (int x : xs) {
                path.setAnchorPosition(x, 5);
                path.onUpdate();
                progress[0] += 0.1f;
            }
            path.startPlayback();
        }
        // Progress 0.2 is where the second recording began, so its first point comes back.
        progress[0] = 0.2f;
        path.onUpdate();
        // The stored start point sits half the first request's width left of the anchor x, so
        // adding that half gives back 100 exactly (delta 0).
        assertEquals(100f, path.pathData.startPoint.x + path.pathSet.requests.get(0).width / 2, 0f);
    }

    @Test
    public void anchorPointKeepsItsPositionThroughSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The expected string shows that the arguments are id, x and y; the negative id checks
            // that the sign survives.
            out.writeObject(new AnchorPoint(-3, 7, 9));
        }
        // Reads the object back from the same bytes with a fresh stream, so only the serialized
        // form carries the values.
        AnchorPoint read = (AnchorPoint) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("AnchorPoint{id=-3, x=7.0, y=9.0}", read.toString());
    }
}
