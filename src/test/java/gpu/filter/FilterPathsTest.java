package gpu.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import camera.pipeline.FilterFactory;
import camera.pipeline.filter.GlFilter;
import camera.pipeline.group.FilterGroup;
import camera.pipeline.input.BitmapInput;
import camera.pipeline.multi.MultiInputFilter;
import camera.pipeline.render.FilterPipeline;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;
import cn.garlavik.ezfilter.extra.sticker.model.AnchorPoint;
import gpu.filter.shape.PathRenderGroup;
import gpu.filter.shape.model.AnchorSpec;
import gpu.filter.shape.model.ArcGeometry;
import gpu.filter.shape.model.FileListRequest;
import gpu.filter.shape.model.PathCollection;

/** The group, multi-input, frame-blend, multi-texture and sticker paths each draw a frame. */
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

    private static QuadFilter crop(float left, float right) {
        QuadFilter quad = new QuadFilter();
        quad.setBounds(new RectF(left, 0f, right, 1f));
        return quad;
    }

    @Test
    public void splitGroupCropsAndComposesAtItsSize() throws Exception {
        QuadFilter left = crop(0f, 0.5f);
        QuadFilter right = crop(0.5f, 1f);
        FilterGroup group = new FilterGroup(Arrays.asList(left, right));
        group.setSize(72, 64);

        Bitmap frame = frameThrough(group);

        assertEquals(72, frame.getWidth());
        assertEquals(64, frame.getHeight());
        assertEquals(32, right.getWidth());
        assertNotEquals(0, group.inputTextures[1]);
    }

    @Test
    public void multiInputDrawsEveryInput() throws Exception {
        MultiInputFilter multi = new MultiInputFilter(2);
        multi.addInput(new BitmapInput(image(64, 48)));
        multi.addInput(new BitmapInput(image(32, 32)));
        pipeline = new FilterPipeline(multi);
        pipeline.start();

        Bitmap frame = capture();

        assertEquals(64, frame.getWidth());
        assertNotEquals(0, multi.inputTextures[1]);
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
    public void multiTextureUploadsItsExtraImage() throws Exception {
        MultiTextureFilter filter = new MultiTextureFilter(context, new Bitmap[]{image(8, 8)});

        assertNotNull(frameThrough(filter));
        assertNotEquals(0, filter.textureIds[0]);
    }

    @Test
    public void stickerDrawsItsFrameOverTheInput() throws Exception {
        File frameFile = new File(context.getCacheDir(), "sticker_0.png");
        try (FileOutputStream out = new FileOutputStream(frameFile)) {
            image(16, 16).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileListRequest request = new FileListRequest();
        request.width = 16;
        request.height = 16;
        request.duration = 1000;
        request.framePaths.add(frameFile.getPath());
        request.frameCount = 1;
        request.offset = new AnchorSpec();
        request.offset.start = new AnchorPoint(AnchorPoint.SPECIAL_ID_3, 0, 0);
        request.offset.end = new AnchorPoint(AnchorPoint.SPECIAL_ID_4, 0, 0);
        request.offset.width = 16;
        request.offset.height = 16;
        PathCollection stickers = new PathCollection();
        stickers.requests.add(request);
        ArcGeometry place = new ArcGeometry();
        place.startPoint = new AnchorPoint(10, 10);
        place.endPoint = new AnchorPoint(30, 10);
        PathRenderGroup group = new PathRenderGroup(context);
        group.setPathSet(stickers);
        group.setPathSource(place);

        assertNotNull(frameThrough(group));
        assertEquals(64, place.width);
        assertNotEquals(0, group.renderers.get(0).textureId);
    }
}
