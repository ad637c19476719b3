/*
 * Scales each channel's distance from 0.5 by 0.5 + sliderValue × 1.5 and clamps the result to 0..1
 * while isActive is 0; otherwise it copies the pixel. sliderValue is kept in Java and uploaded
 * with isActive in applyUniforms on each draw, using the locations initLocations found.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

/**
 * Changes the contrast around mid grey: sliderValue 0 gives half, 1 twice the original.
 */
public class ToneFilter extends GlFilter {
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * The default 0.5 gives a factor of 1.25, so a channel at 0.8 becomes 0.3 × 1.25 + 0.5 =
     * 0.875.
     */
    public float sliderValue = 0.5f;

    public ToneFilter() {
        // At sliderValue 1 the factor is 2, so 0.9 maps to 1.3 and the clamp holds it at 1.0.
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = vec4(clamp((color.rgb - 0.5) * (0.5 + sliderValue * 1.5) + 0.5, 0.0, 1.0), color.a);\n" +
                "}else{\n" +
                "gl_FragColor = color;\n" +
                "}\n" +
                "}");
    }

    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
