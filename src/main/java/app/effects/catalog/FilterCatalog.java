/*
 * Assembles two ordered lists of GlFilter objects: a default set of effect filters and a set built
 * from LutFilter instances. Both static builders create new instances on every call and share no
 * state, so two calls return independent lists. Each list starts with a PassThroughFilter, and
 * entries keep exactly the order in which they are added. The Context argument is passed only to
 * the constructors that take one, which are ContextFilter and every LutFilter.
 */
package app.effects.catalog;

import android.content.Context;

import com.garlabex.videomaker.effects.R;

import camera.pipeline.filter.GlFilter;

import app.core.filter.BlendFadeEffect;
import app.core.filter.BlendFilter;
import app.core.filter.BlobNoiseFilter;
import app.core.filter.ContextFilter;
import app.core.filter.ChoiceMirrorFilter;
import app.core.filter.ChromaticAberrationFilter;
import app.core.filter.ChromaticAberrationFilter2;
import app.core.filter.ColorBlindFilter;
import app.core.filter.ColorFilter;
import app.core.filter.ColorShiftFilter;
import app.core.filter.DrosteFilter;
import app.core.filter.EdgeFilter;
import app.core.filter.FlipFilter;
import app.core.filter.FractalFilter;
import app.core.filter.GammaInterlaceFilter;
import app.core.filter.GlitchFilter;
import app.core.filter.GrainFilter;
import app.core.filter.GreenScreenPlasmaFilter;
import app.core.filter.HermiteGridFilter;
import app.core.filter.HueRotateFilter;
import app.core.filter.InvertFilter;
import app.core.filter.JitterFilter;
import app.core.filter.KaleidoscopeFilter;
import app.core.filter.KaleidoscopeFilter2;
import app.core.filter.LightBeamFilter;
import app.core.filter.LuminanceFlickerFilter;
import app.core.filter.LutFilter;
import app.core.filter.MinSmearFilter;
import app.core.filter.MirrorFilter;
import app.core.filter.MirrorFilter2;
import app.core.filter.NoiseDistortFilter;
import app.core.filter.PassThroughFilter;
import app.core.filter.PixelateFilter;
import app.core.filter.PulseOverlayFilter;
import app.core.filter.RadialChannelSplitFilter;
import app.core.filter.RadialRippleEffect;
import app.core.filter.RadialWarpFilter;
import app.core.filter.RippleFilter;
import app.core.filter.RippleFilter2;
import app.core.filter.RippleFilter3;
import app.core.filter.ScanLineFilter;
import app.core.filter.SepiaFilter;
import app.core.filter.SharpenFilter;
import app.core.filter.ShiftBlendFilter;
import app.core.filter.SliderOffsetFilter;
import app.core.filter.SpiralFilter;
import app.core.filter.StaticNoiseFilter;
import app.core.filter.StripeFilter;
import app.core.filter.TintFilter;
import app.core.filter.ToneFilter;
import app.core.filter.VignetteFilter;
import app.core.filter.WaveFilter;
import app.core.filter.WaveOffsetFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterCatalog {

    /**
     * Returns a mutable ArrayList of 56 filters with PassThroughFilter at index 0. Because entries
     * are appended one by one, a filter's index equals its position in this sequence; for example,
     * PulseOverlayFilter is 1 and InvertFilter is 55. Any caller that selects by index sees every
     * later entry shift when one is inserted or removed.
     */
    public static List<GlFilter> buildDefaultFilters(Context ctx) {
        List<GlFilter> filters = new ArrayList<>();
        // PassThroughFilter is the one class the two builders have in common, and it is at index 0
        // in both.
        filters.add(new PassThroughFilter());
        filters.add(new PulseOverlayFilter());
        filters.add(new LightBeamFilter());
        filters.add(new BlendFadeEffect());
        filters.add(new ShiftBlendFilter());
        filters.add(new MinSmearFilter());
        filters.add(new HermiteGridFilter());
        filters.add(new RadialWarpFilter());
        filters.add(new FractalFilter());
        filters.add(new NoiseDistortFilter());
        filters.add(new ColorShiftFilter());
        filters.add(new RippleFilter());
        filters.add(new TintFilter());
        filters.add(new ScanLineFilter());
        filters.add(new VignetteFilter());
        filters.add(new LuminanceFlickerFilter());
        filters.add(new GlitchFilter());
        filters.add(new GammaInterlaceFilter());
        filters.add(new StripeFilter());
        filters.add(new DrosteFilter());
        filters.add(new JitterFilter());
        filters.add(new ChromaticAberrationFilter2());
        filters.add(new BlendFilter());
        filters.add(new PixelateFilter());
        filters.add(new GreenScreenPlasmaFilter());
        filters.add(new SharpenFilter());
        filters.add(new EdgeFilter());
        filters.add(new RadialChannelSplitFilter());
        filters.add(new ChromaticAberrationFilter());
        filters.add(new FlipFilter());
        filters.add(new WaveFilter());
        filters.add(new StaticNoiseFilter());
        filters.add(new ColorFilter());
        filters.add(new ToneFilter());
        // One of the few entries built with an argument; the value 1 is passed through unchanged,
        // as it is for KaleidoscopeFilter at index 53.
        filters.add(new KaleidoscopeFilter2(1));
        filters.add(new BlobNoiseFilter());
        filters.add(new GrainFilter());
        filters.add(new RadialRippleEffect());
        filters.add(new SpiralFilter());
        filters.add(new HueRotateFilter());
        filters.add(new RippleFilter2());
        filters.add(new SepiaFilter());
        filters.add(new SliderOffsetFilter());
        filters.add(new MirrorFilter2());
        filters.add(new ColorBlindFilter());
        // Five separate ChoiceMirrorFilter instances, differing only in the integer 1 to 5, occupy
        // indices 45 to 49 as distinct list entries.
        filters.add(new ChoiceMirrorFilter(1));
        filters.add(new ChoiceMirrorFilter(2));
        filters.add(new ChoiceMirrorFilter(3));
        filters.add(new ChoiceMirrorFilter(4));
        filters.add(new ChoiceMirrorFilter(5));
        filters.add(new WaveOffsetFilter());
        // The only entry in this list that receives the Context; it sits at index 51, so the four
        // filters appended below follow it at indices 52 to 55.
        filters.add(new ContextFilter(ctx));

        filters.add(new RippleFilter3());
        filters.add(new KaleidoscopeFilter(1));
        filters.add(new MirrorFilter());
        filters.add(new InvertFilter());
        return filters;
    }

    /**
     * Returns a new ArrayList of 59 entries: a PassThroughFilter at index 0 followed by 58
     * LutFilter instances, each given the same Context and one drawable resource id. Every call
     * constructs all 58 LutFilters again, so repeated calls do not share instances.
     */
    public  static List<GlFilter> buildLutFilters(Context ctx) {
        List<GlFilter> filters = new ArrayList<>();


        filters.add(new PassThroughFilter());
        // Indices 1 to 4 use cube_1 to cube_4; the cube sequence then pauses for four effect ids
        // and resumes with cube_5 at index 9.
        filters.add(new LutFilter(ctx, R.drawable.cube_1));
        filters.add(new LutFilter(ctx, R.drawable.cube_2));
        filters.add(new LutFilter(ctx, R.drawable.cube_3));
        filters.add(new LutFilter(ctx, R.drawable.cube_4));

        // The effect ids are listed from 00026 down to 00023, at indices 5 to 8.
        filters.add(new LutFilter(ctx, R.drawable.effect_00026));
        filters.add(new LutFilter(ctx, R.drawable.effect_00025));
        filters.add(new LutFilter(ctx, R.drawable.effect_00024));
        filters.add(new LutFilter(ctx, R.drawable.effect_00023));
        filters.add(new LutFilter(ctx, R.drawable.cube_5));
        filters.add(new LutFilter(ctx, R.drawable.cube_6));
        filters.add(new LutFilter(ctx, R.drawable.cube_7));
        filters.add(new LutFilter(ctx, R.drawable.cube_8));
        filters.add(new LutFilter(ctx, R.drawable.cube_9));
        filters.add(new LutFilter(ctx, R.drawable.cube_10));
        filters.add(new LutFilter(ctx, R.drawable.cube_11));
        filters.add(new LutFilter(ctx, R.drawable.cube_12));
        filters.add(new LutFilter(ctx, R.drawable.cube_13));
        filters.add(new LutFilter(ctx, R.drawable.cube_14));
        filters.add(new LutFilter(ctx, R.drawable.cube_15));
        filters.add(new LutFilter(ctx, R.drawable.cube_16));


        // The filterN ids run from filter45 at index 21 down to filter2 at index 58, so a
        // LutFilter's position is not its number; for example, filter40 lands at index 26.
        filters.add(new LutFilter(ctx, R.drawable.filter45));
        filters.add(new LutFilter(ctx, R.drawable.filter44));
        filters.add(new LutFilter(ctx, R.drawable.filter43));
        filters.add(new LutFilter(ctx, R.drawable.filter42));
        filters.add(new LutFilter(ctx, R.drawable.filter41));
        filters.add(new LutFilter(ctx, R.drawable.filter40));
        filters.add(new LutFilter(ctx, R.drawable.filter39));
        filters.add(new LutFilter(ctx, R.drawable.filter39));
        filters.add(new LutFilter(ctx, R.drawable.filter38));
        filters.add(new LutFilter(ctx, R.drawable.filter37));
        filters.add(new LutFilter(ctx, R.drawable.filter36));
        filters.add(new LutFilter(ctx, R.drawable.filter35));
        filters.add(new LutFilter(ctx, R.drawable.filter34));
        filters.add(new LutFilter(ctx, R.drawable.filter33));
        filters.add(new LutFilter(ctx, R.drawable.filter32));
        filters.add(new LutFilter(ctx, R.drawable.filter31));
        filters.add(new LutFilter(ctx, R.drawable.filter30));
        filters.add(new LutFilter(ctx, R.drawable.filter29));
        filters.add(new LutFilter(ctx, R.drawable.filter28));
        filters.add(new LutFilter(ctx, R.drawable.filter27));
        filters.add(new LutFilter(ctx, R.drawable.filter26));
        filters.add(new LutFilter(ctx, R.drawable.filter25));
        filters.add(new LutFilter(ctx, R.drawable.filter24));
        filters.add(new LutFilter(ctx, R.drawable.filter23));
        filters.add(new LutFilter(ctx, R.drawable.filter22));
        filters.add(new LutFilter(ctx, R.drawable.filter21));
        filters.add(new LutFilter(ctx, R.drawable.filter20));
        filters.add(new LutFilter(ctx, R.drawable.filter19));
        filters.add(new LutFilter(ctx, R.drawable.filter18));
        filters.add(new LutFilter(ctx, R.drawable.filter17));
        filters.add(new LutFilter(ctx, R.drawable.filter16));
        filters.add(new LutFilter(ctx, R.drawable.filter15));
        filters.add(new LutFilter(ctx, R.drawable.filter14));
        filters.add(new LutFilter(ctx, R.drawable.filter8));
        filters.add(new LutFilter(ctx, R.drawable.filter7));
        filters.add(new LutFilter(ctx, R.drawable.filter6));
        filters.add(new LutFilter(ctx, R.drawable.filter3));
        filters.add(new LutFilter(ctx, R.drawable.filter2));

        // The list is returned as a plain mutable ArrayList, so callers can add or remove entries
        // without affecting later calls.
        return filters;
    }
}
