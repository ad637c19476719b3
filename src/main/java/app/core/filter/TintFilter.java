/*
 * Mixes each pixel toward a tinted grey while the shared isActive flag is 0, and copies it
 * unchanged otherwise. The slider value is stored in a Java field and reaches the shader only when
 * applyUniforms runs on the next draw. Before that, initLocations must have looked up both uniform
 * locations once.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

/**
 * Tints the image warm: its luminance times an orange tone, mixed in by sliderValue.
 */
public class TintFilter extends GlFilter {
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * The default is 0.5. For white (1,1,1) the luminance is 1.0, so the tint is (1, 0.7, 0.4) and
     * the mix gives (1, 0.85, 0.7), half-way between original and tint.
     */
    public float sliderValue = 0.5f;

    public TintFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "float lum = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "gl_FragColor = vec4(mix(color.rgb, lum * vec3(1.0, 0.7, 0.4), sliderValue), color.a);\n" +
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
        // Both uniforms are sent on every draw, so a new slider value or isActive change shows on
        // the next frame.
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
