/*
 * Runs every catalog filter, plus a set of filters that no catalog lists, through one live
 * pipeline fed by a 64x48 bitmap. It reads the uniforms that UniformRecorder captured during each
 * frame and checks four things: each filter links a program and takes the source height, it passes
 * the isActive flag, it changes its uniforms with the slider only when it overrides
 * setSliderValue, and its offset uniform moves only while animating. A second test builds the
 * split-screen filters and checks their output size and their second input texture. frame() clears
 * the recorder before each draw so that each map holds one frame's uniforms. tearDown resets the
 * static flag and releases the pipeline.
 */
package app.core.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static camera.pipeline.render.FrameCapture.capture;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.effects.catalog.FilterCatalog;
import camera.pipeline.FilterFactory;
import camera.pipeline.filter.GlFilter;
import camera.pipeline.input.BitmapInput;
import camera.pipeline.render.FilterPipeline;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;
import gpu.filter.QuadFilter;
import gpu.filter.shape.PathRenderGroup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformRecorder.class)
public class FilterCatalogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FilterPipeline pipeline;

    @After
    public void tearDown() {
        // GlFilter.isActive is static and shared by every filter instance, so it is put back to 0
        // after each test rather than left at whatever the last frame used.
        GlFilter.isActive = 0;
        pipeline.release();
    }

    private static Bitmap image(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Draws one new frame; returns the uniforms set while drawing it. */
    private Map<String, Object> frame() throws InterruptedException {
        // The clear is posted to the GL thread so it runs in order before the draw that
        // requestRender triggers. Clearing from the test thread could interleave with the uniform
        // calls of a frame still being drawn.
        pipeline.glThread.post(UniformRecorder::clear);
        pipeline.requestRender();
        // capture returns only after the GL thread has run everything posted so far, so the
        // recorder then holds this frame's uniforms. A width of 64 confirms the output still
        // matches the source.
        Bitmap output = capture(pipeline);
        assertEquals(64, output.getWidth());
        // The map is copied because values is a single static map that the next frame() call
        // clears.
        return new HashMap<>(UniformRecorder.values);
    }

    @Test
    public void everyFilterDrawsInTheRunningPipelineWithItsFlagSliderAndTime() throws Exception {
        List<GlFilter> effects = FilterCatalog.buildDefaultFilters(context);
        List<GlFilter> luts = FilterCatalog.buildLutFilters(context);
        // The catalog sizes are pinned, so adding or removing a catalog filter means updating
        // these counts.
        assertEquals(56, effects.size());
        assertEquals(59, luts.size());
        List<GlFilter> all = new ArrayList<>(effects);
        all.addAll(luts);
        // Filters that no catalog lists: they only have to draw.
        SnowStickerFilter snow = new SnowStickerFilter(context);
        PathStickerFilter path = new PathStickerFilter(context, () -> 0.5f);
        List<GlFilter> others = Arrays.asList(new GlitchEffect(), new SliderGlitchEffect(), new WaterRippleEffect(),
                new WaterNoiseFilter(), new RippleFilter4(), new MouseWarpFilter(), new HalftoneDotFilter(),
                new NoiseWaveFilter(), new VibrationFilter(), snow, path);
        all.addAll(others);
        // The 64x48 source is why every filter below is expected to report a height of 48.
        pipeline = FilterFactory.fromBitmap(image(64, 48)).applyTo(new SurfaceFitView(context));
        for (GlFilter f : all) {
            String name = f.getClass().getSimpleName();
            pipeline.addFilter(f);
            // Waiting here lets the GL thread attach and set up the newly added filter before any
            // uniforms are recorded for it.
            capture(pipeline);
            // Time frozen: only the flag and the slider differ between the two frames.
            f.animating = false;
            GlFilter.isActive = 1;
            f.setIntensity(0.3f);
            Map<String, Object> first = frame();
            assertNotEquals(name, 0, f.program);
            assertEquals(name, 48, f.getHeight());
            if (f instanceof PathRenderGroup) {
                // The sticker's first frame came from the assets.
                assertNotEquals(name, 0, ((PathRenderGroup) f).renderers.get(0).textureId);
            }
            GlFilter.isActive = 0;
            f.setIntensity(0.8f);
            // The 5 ms gap means that if any uniform still followed the clock with animation off,
            // the two frames would differ and the slider check would fail.
            Thread.sleep(5);
            Map<String, Object> second = frame();
            pipeline.removeFilter(f);
            // Only filters whose fragment shader declares the isActive uniform are checked for it.
            // Removing the entry from both maps leaves just the slider-driven uniforms to compare.
            if (f.getFragmentShader().contains("uniform lowp int isActive;")) {
                assertEquals(name, 1, first.remove("isActive"));
                assertEquals(name, 0, second.remove("isActive"));
            }
            // Filters outside the catalogs only have to draw, so they skip the slider and time
            // checks.
            if (others.contains(f)) {
                continue;
            }
            // A filter counts as reading the slider when setSliderValue is declared anywhere other
            // than GlFilter. In that case the two frames' maps, compared by their string forms,
            // must differ; otherwise they must be equal.
            boolean readsSlider = f.getClass().getMethod("setSliderValue", float.class).getDeclaringClass() != GlFilter.class;
            assertEquals(name, readsSlider, !first.toString().equals(second.toString()));
            // With animation off, offset must be the same in both frames. After the filter is
            // re-added with animating on, two frames drawn 5 ms apart must give different offsets.
            if (first.containsKey("offset")) {
                assertEquals(name, first.get("offset"), second.get("offset"));
                f.animating = true;
                pipeline.addFilter(f);
                frame();
                Thread.sleep(5);
                assertNotEquals(name, first.get("offset"), frame().get("offset"));
                pipeline.removeFilter(f);
            }
        }
        // Each sticker's first path request was made for 3 frames.
        assertEquals(3, snow.pathSet.requests.get(0).frameCount);
        assertEquals(3, path.pathSet.requests.get(0).frameCount);
    }

    @Test
    public void splitScreenDrawsBothInputsSideBySide() throws Exception {
        // The two inputs differ in size, 64x48 and 1280x720. The checks below pin the combined
        // output at 720x640 and the second input resized to 360 wide.
        SplitScreenFilter split = new SplitScreenFilter();
        split.addInput(new BitmapInput(image(64, 48)));
        BitmapInput second = new BitmapInput(image(1280, 720));
        split.addInput(second);
        pipeline = new FilterPipeline(split);
        pipeline.start();

        Bitmap output = capture(pipeline);

        assertEquals(720, output.getWidth());
        assertEquals(640, output.getHeight());
        assertEquals(360, second.getWidth());
        // A non-zero texture shows that the second input was uploaded and bound as input 1.
        assertNotEquals(0, split.inputTextures[1]);
        pipeline.release();

        // The group variant wraps two QuadFilters and is run as an ordinary filter on a 64x48
        // bitmap source; it too must give a 720-wide output.
        SplitScreenGroupFilter group = new SplitScreenGroupFilter(Arrays.asList(new QuadFilter(), new QuadFilter()));
        pipeline = FilterFactory.fromBitmap(image(64, 48)).addFilter(group).applyTo(new SurfaceFitView(context));
        output = capture(pipeline);

        assertEquals(720, output.getWidth());
        assertNotEquals(0, group.inputTextures[1]);
    }
}
