/*
 * Bulges the picture in a single fragment shader. The constructor reads the display's
 * width-to-height ratio once, and applyUniforms uploads it with sliderValue and isActive on every
 * draw; initLocations looks up the three uniforms. The ratio is fixed at construction and
 * describes the display, not the texture.
 */
package app.core.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.util.DisplayMetrics;

import camera.pipeline.filter.GlFilter;

/**
 * Bulges the centre of the picture outwards. The bulge is kept round on screen with the display's
 * aspect ratio, read from the Context; sliderValue is its strength.
 */
public class ContextFilter extends GlFilter {
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * Bulge strength; 0 leaves the image unchanged because percent is then 1 everywhere.
     */
    public float sliderValue = 0.5f;
    /**
     * Display width over height, e.g. 1080 / 2340 ≈ 0.46 in portrait.
     */
    public float aspectRatio;
    public int aspectRatioLocation;

    public ContextFilter(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The float cast keeps the fraction; integer division would give 0 on a portrait screen.
        aspectRatio = (float) metrics.widthPixels / metrics.heightPixels;
        // Inside radius 0.4 (in height units) a point at distance d samples from d scaled by
        // (1 - (0.4 - d) / 0.4 * sliderValue)^2, which pulls the centre outwards.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float aspectRatio;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "vec2 uv = textureCoordinate;\n" +
                "if(isActive==0){\n" +
                "vec2 d = (uv - 0.5) * vec2(aspectRatio, 1.0);\n" +
                "float dist = length(d);\n" +
                "if(dist < 0.4){\n" +
                "float percent = 1.0 - (0.4 - dist) / 0.4 * sliderValue;\n" +
                "uv = d * percent * percent / vec2(aspectRatio, 1.0) + 0.5;\n" +
                "}\n" +
                "}\n" +
                "gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "}");
    }

    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // Worked example with sliderValue 0.5: a point 0.2 from the centre gets percent 1 - 0.2 /
        // 0.4 * 0.5 = 0.75 and samples at 0.2 * 0.5625 = 0.1125, so the area near the centre is
        // enlarged. At distance 0.4 percent is 1, so the bulge meets the untouched picture without
        // a seam. With sliderValue 1, percent is 0 at the centre.
        GLES20.glUniform1f(aspectRatioLocation, aspectRatio);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        aspectRatioLocation = GLES20.glGetUniformLocation(program, "aspectRatio");
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
