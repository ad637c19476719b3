package app.core.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
import camera.pipeline.filter.GlFilter;
import gpu.pipeline.BaseFilter;
import gpu.pipeline.RenderTarget;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniformRecorder.class)
public class FilterCatalogTest {
    private final BaseFilter source = new BaseFilter();
    private final List<Integer> received = new ArrayList<>();

    @After
    public void resetFlag() {
        GlFilter.isActive = 0;
    }

    /** One frame of f from the source; returns the uniforms it set. */
    private Map<String, Object> draw(GlFilter f) {
        UniformRecorder.clear();
        f.newTextureReady(7, source);
        assertEquals(f.getClass().getSimpleName(), 1, UniformRecorder.draws);
        return new HashMap<>(UniformRecorder.values);
    }

    @Test
    public void catalogFiltersDrawWithTheirFlagSliderAndTime() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        List<GlFilter> effects = FilterCatalog.buildDefaultFilters(ctx);
        List<GlFilter> luts = FilterCatalog.buildLutFilters(ctx);
        assertEquals(56, effects.size());
        assertEquals(59, luts.size());
        List<GlFilter> all = new ArrayList<>(effects);
        all.addAll(luts);
        // Shader filters that no catalog lists: they only have to draw.
        List<GlFilter> others = Arrays.asList(new GlitchEffect(), new SliderGlitchEffect(), new WaterRippleEffect(), new WaterNoiseFilter(),
                new RippleFilter4(), new MouseWarpFilter(), new HalftoneDotFilter(), new NoiseWaveFilter(), new VibrationFilter());
        all.addAll(others);
        source.setSize(64, 48);
        RenderTarget next = new RenderTarget() {
            @Override
            public void newTextureReady(int texture, RenderTarget from) {
                received.add(texture);
            }
        };
        for (GlFilter f : all) {
            String name = f.getClass().getSimpleName();
            f.addListener(next);
            received.clear();
            // Time frozen: only the flag and the slider differ between the two frames.
            f.animating = false;
            GlFilter.isActive = 1;
            f.setIntensity(0.3f);
            Map<String, Object> first = draw(f);
            assertNotEquals(name, 0, f.program);
            assertEquals(name, 64, f.getWidth());
            assertEquals(name, Arrays.asList(f.getOutputTexture()), received);
            GlFilter.isActive = 0;
            f.setIntensity(0.8f);
            Thread.sleep(5);
            Map<String, Object> second = draw(f);
            if (others.contains(f)) {
                continue;
            }
            boolean flagged = f.getFragmentShader().contains("uniform lowp int isActive;");
            if (flagged) {
                assertEquals(name, 1, first.remove("isActive"));
                assertEquals(name, 0, second.remove("isActive"));
            }
            boolean readsSlider = f.getClass().getMethod("setSliderValue", float.class).getDeclaringClass() != GlFilter.class;
            assertEquals(name, readsSlider, !first.toString().equals(second.toString()));
            if (first.containsKey("offset")) {
                assertEquals(name, first.get("offset"), second.get("offset"));
                f.animating = true;
                draw(f);
                Thread.sleep(5);
                assertNotEquals(name, first.get("offset"), draw(f).get("offset"));
            }
        }
    }
}
