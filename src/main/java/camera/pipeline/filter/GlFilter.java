/*
 * Holds what every filter shares: the static isActive flag, which each subclass uploads next to
 * its own slider uniform, and a BitmapCache reference. setIntensity passes the screen's value to
 * setSliderValue, which subclasses override.
 */
package camera.pipeline.filter;

import gpu.pipeline.BaseFilter;
import gpu.pipeline.cache.BitmapCache;

/**
 * The filter base: a framebuffer node drawing its input through getFragmentShader(), which
 * samples {@code uniform sampler2D inputImageTexture} at {@code varying vec2 textureCoordinate}.
 * Hooks, in draw order: initLocations (once after link), onUpdate, applyUniforms, draw.
 */
public class GlFilter extends BaseFilter {
    /** One flag for every filter, set by the screens: 0 draws the effect, non-zero passes through. */
    public static int isActive = 0;

    /**
     * Filled by a subclass's initLocations. glGetUniformLocation gives -1 when the shader has no
     * isActive uniform.
     */
    public int isActiveLocation;
    /** Filters advance their animation clock in onUpdate while this is true. */
    public boolean animating = true;
    /**
     * Every filter starts with the same default cache until setBitmapCache replaces it.
     */
    public BitmapCache bitmapCache = BitmapCache.getDefault();

    public GlFilter() {
    }

    /** The screen's 0..1 value (seek bar, touch x; 0.5 on selection). */
    public void setIntensity(float intensity) {
        // The base setSliderValue and setTime do nothing, so a filter without a slider or a clock
        // ignores these calls.
        setSliderValue(intensity);
    }

    public void setSliderValue(float value) {
    }

    public void setTime(int time) {
    }

    public void setBitmapCache(BitmapCache bitmapCache) {
        this.bitmapCache = bitmapCache;
    }
}
