/*
 * Tints sepia in one fragment shader. With isActive 0, each output channel is a weighted sum of
 * the input red, green and blue, capped at 1, and then mixed with the original by sliderValue.
 * initLocations finds sliderValue and isActive, and applyUniforms uploads them each draw.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

/**
 * Sepia tone, mixed with the original by sliderValue.
 */
public class SepiaFilter extends GlFilter {
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * 0 keeps the original, 1 is full sepia.
     */
    public float sliderValue = 0.5f;

    public SepiaFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "vec3 sepia = vec3(dot(color.rgb, vec3(0.393, 0.769, 0.189)),\n" +
                "dot(color.rgb, vec3(0.349, 0.686, 0.168)),\n" +
                "dot(color.rgb, vec3(0.272, 0.534, 0.131)));\n" +
                "gl_FragColor = vec4(mix(color.rgb, min(sepia, vec3(1.0)), sliderValue), color.a);\n" +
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
        // Example: white (1, 1, 1) gives sums of 1.351, 1.203 and 0.937, capped to (1, 1, 0.937);
        // at the default 0.5 the result is (1, 1, 0.9685).
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
