/*
 * Builds a zoom-and-fade shader that blends each pixel of the frame with a copy sampled closer to
 * the centre. Both the pull toward the centre and the blend weight cycle with the offset uniform
 * divided by the slider value. While animating is set, onUpdate turns wall-clock time since
 * startTimeMillis into elapsedSeconds. applyUniforms sends that value with sliderValue and the
 * inherited isActive, so initLocations must run first for the three location fields to be valid.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class BlendFadeEffect extends GlFilter {

    public int offsetLocation;
    public String offsetUniformName = "offset";
    public final String sliderValueUniformName = "sliderValue";
    public int sliderValueLocation;

    public long startTimeMillis;
    public float elapsedSeconds;
    public float sliderValue = 0.5f;


    public BlendFadeEffect() {
        super();

        // Trace with offset 1.3 and sliderValue 0.5: time is fract(2.6) = 0.6, so a pixel at x 0.0
        // samples the overlay at x 0.3 and the mix weight 0.5*(0.6-0.6) is 0, leaving only base.
        // At time 0 the weight is 0.3. Any isActive other than 0 passes the frame through
        // unchanged.
        String fragmentShader = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "\n" +
                "uniform lowp int isActive;\n" +
                "void main()\n" +
                "{\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "     highp float time = mod(offset/sliderValue,1.0);\n" +
                "     highp vec4 base = texture2D(inputImageTexture,uv);\n" +
                "     uv.x += (0.5-uv.x)*fract(time);\n" +
                "     uv.y += (0.5-uv.y)*fract(time);\n" +
                "     //uv.y += (1.0-uv.y)*fract(time);\n" +
                "     highp vec4 overlay = texture2D(inputImageTexture,uv);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = mix(base,overlay,0.5 * (0.6-fract(time)));\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";
        this.setFragmentShader(fragmentShader);

        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        // While animating is false, the last elapsedSeconds keeps being uploaded.
        if (animating) {
            final long time = System.currentTimeMillis() - startTimeMillis;
            // Past 20000 ms the clock restarts, so time, and the offset derived from it, stays
            // bounded.
            if (time > 20000) {
                startTimeMillis = System.currentTimeMillis();
            }
            elapsedSeconds = CommonUtils.divideMultiply(time, 1000f, 2f, 3.14159f, 0.75f);
        }
    }

    /**
     * This goes to GlFilter. This class's own elapsedSeconds, which applyUniforms sends, is
     * written only by onUpdate.
     */
    @Override
    public void setTime(int elapsedSeconds) {
        super.setTime(elapsedSeconds);
    }

    @Override
    public void setSliderValue(float sliderValue) {
        // Stored only; applyUniforms uploads it with the next frame.
        this.sliderValue = sliderValue;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();

        // Upload time
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        GLES20.glUniform1f(sliderValueLocation, sliderValue );
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();

        // Each query needs the linked program, and the names must match the uniform names in the
        // shader text.
        offsetLocation = GLES20.glGetUniformLocation(program, offsetUniformName);
        sliderValueLocation = GLES20.glGetUniformLocation(program, sliderValueUniformName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
