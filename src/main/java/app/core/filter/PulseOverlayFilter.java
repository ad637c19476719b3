/*
 * Pulses a zoomed copy of the image over itself. The shader blends the original with a copy pulled
 * toward the centre, and both the pull and the blend weight follow a phase that repeats as offset
 * grows. onUpdate advances time while animating. applyUniforms sends time as offset, with the
 * slider and the shared GlFilter.isActive flag, through locations found in initLocations.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class PulseOverlayFilter extends GlFilter {
    public long startTime;
    public float time;


    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * Length of one pulse in offset units; the default 3.5 equals what setSliderValue(0.5) stores.
     */
    public float sliderValue=3.5f;

    public PulseOverlayFilter() {
        // The phase is t = mod(offset/sliderValue,1). Each coordinate moves toward 0.5 by the
        // fraction t, so t=0.5 samples halfway to the centre, a 2x zoom. The overlay weight
        // 0.5*(0.6-t) is 0.3 at t=0, 0 at t=0.6 and -0.2 as t nears 1.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float sliderValue;\n" +
                "\n" +
                "uniform lowp int isActive;\n"+

                "void main()\n" +
                "{\n" +
        "     highp vec2 uv = textureCoordinate;\n"+
        "     highp float time = mod(offset/sliderValue,1.0);\n"+
        "     highp vec4 base = texture2D(inputImageTexture,uv);\n"+
        "     uv.x += (0.5-uv.x)*fract(time);\n"+
        "     uv.y += (0.5-uv.y)*fract(time);\n"+
        "     //uv.y += (1.0-uv.y)*fract(time);\n"+
        "     highp vec4 overlay = texture2D(inputImageTexture,uv);\n"+
                "if(isActive==0){\n"+
        "gl_FragColor = mix(base,overlay,0.5 * (0.6-fract(time)));\n"+
                "}else{\n"+
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}\n"+
                "}");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Paused filters keep their last phase because time is not advanced here.
        if (animating) {
            long endTime = System.currentTimeMillis();
            long millis = endTime - startTime;
            if (millis > 20000) {
                startTime = System.currentTimeMillis();
            }
            time = CommonUtils.divideMultiply(millis, 1000, 2, 3.14159f, 0.75f);
        }
    }


    @Override
    public void setSliderValue(float value){
        // Maps slider 0 to 1, 0.5 to 3.5 and 1 to 6; the result is positive for any value above
        // -0.2, so the shader's division by sliderValue has a nonzero divisor.
        this.sliderValue = (value+0.2f)*5;

    }
    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, GlFilter.isActive);

    }

    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }
    @Override
    public void setTime(int i){
        // Only the superclass receives the value; this class's time field keeps following
        // onUpdate.
        super.setTime(i);
    }
}
