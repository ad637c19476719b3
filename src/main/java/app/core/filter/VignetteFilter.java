/*
 * Multiplies each pixel's colour by 1 − sliderValue × smoothstep(0.3, 0.75, d), where d is the
 * pixel's distance from the texture centre, while isActive is 0. The slider value and the shared
 * flag are uploaded in applyUniforms, using the locations initLocations found.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

/**
 * Darkens the edges; sliderValue is how dark the corners get.
 */
public class VignetteFilter extends GlFilter {
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * Pixels within 0.3 of the centre are left as they are. A corner (d ≈ 0.707) gets smoothstep ≈
     * 0.97, so the default 0.5 keeps about 51% of its brightness.
     */
    public float sliderValue = 0.5f;

    public VignetteFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "float d = distance(textureCoordinate, vec2(0.5));\n" +
                "gl_FragColor = vec4(color.rgb * (1.0 - sliderValue * smoothstep(0.3, 0.75, d)), color.a);\n" +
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
        // Sent on every draw, so a slider change shows on the next frame.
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
