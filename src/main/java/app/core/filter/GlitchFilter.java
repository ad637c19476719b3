/*
 * Produces a periodic glitch on the input texture. The shader folds the offset uniform into a
 * 4.5-unit cycle that is mostly untouched, then jitters, then sweeps a grey band away. onUpdate
 * computes time from elapsed wall-clock milliseconds. applyUniforms sends time, sliderValue and
 * isActive to the locations initLocations found, so initLocations must run before it.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class GlitchFilter extends GlFilter{


    public final String sliderName="sliderValue";
    public String offsetName="offset";
    public float time;
    public float sliderValue=0.5f;
    public int offsetLocation;
    public int sliderLocation;

    public long startTime = System.currentTimeMillis();

    /**
     * rand hashes a 2D value to fract(sin(...)·constant), giving a pseudo-random number in [0,1).
     */
    public GlitchFilter() {
        // cycle = mod(offset·0.75, 4.5), and below 2.0 the pixel is unchanged. From 2.0 to 2.5, t
        // depends only on cycle, so every pixel shares one random shift x, y in [−0.05, 0.05) and
        // is mixed 50/50 with the shifted sample. From 2.5 to 4.5, t2 = (cycle − 2.5)·0.5 runs
        // from 0 to 1, and pixels right of t2 become the average of r, g and b. For example, at
        // cycle 3.5 t2 is 0.5 and the right half is grey. Any isActive other than 0 draws the
        // plain texture.
        setFragmentShader(
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform lowp float sliderValue;\n" +
                        "\n" +
                        "uniform lowp int isActive;\n" +
                        "const highp vec3 W = vec3(0.3333);\n" +
                        "highp float rand(highp vec2 co) {\n" +
                        "     return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n" +
                        " }\n" +
                        "void main()\n" +
                        "{\n" +
                        "lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "gl_FragColor = textureColor;\n" +
                        "     float time = mod(offset * 0.75,4.5);\n" +
                        "     if (time >= 2.0) {\n" +
                        "         if (time < 2.5) {\n" +
                        "             float t = mod(time,2.0);\n" +
                        "             float x = rand(vec2(t));\n" +
                        "             float y = rand(vec2(x,t));\n" +
                        "             x = mod(x,0.1) - 0.05;\n" +
                        "             y = mod(y,0.1) - 0.05;\n" +
                        "             gl_FragColor = mix(gl_FragColor,texture2D(inputImageTexture,textureCoordinate + vec2(x,y)),0.5);\n" +
                        "         } else {\n" +
                        "             float t2 = (time - 2.5) * 0.5;\n" +
                        "             if (textureCoordinate.x > t2) {\n" +
                        "                 float luminance = dot(textureColor.rgb, W);\n" +
                        "                 gl_FragColor = vec4(vec3(luminance), textureColor.a);\n" +
                        "             }\n" +
                        "         }\n" +
                        "     }\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor = gl_FragColor;\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}"
        );
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // While animating is false, time holds its last value and the glitch stays in its current
        // phase.
        if (animating) {
            long time = System.currentTimeMillis() - startTime;
            // restart the animation clock every 20 seconds
            if (time > 20000) {
                startTime = System.currentTimeMillis();
            }

            this.time = CommonUtils.divideMultiply(time, 1000f, 2f, 3.14159f, 3f / 4f);
        }
    }

    @Override
    public void setSliderValue(float progress) {
        sliderValue=progress;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }

    @Override
    public void setTime(int rate) {
        // rate goes only to GlFilter.setTime; this class assigns nothing here.
        super.setTime(rate);
    }

}
