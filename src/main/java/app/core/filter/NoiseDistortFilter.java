/*
 * Displaces each sample of the input frame by a per-pixel pseudo-random amount, using a GLSL
 * fragment shader, with sliderValue setting the strength. While animating, onUpdate derives
 * elapsedTime. applyUniforms uploads it as offset with sliderValue and isActive, after
 * initLocations has looked up their locations.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class NoiseDistortFilter extends GlFilter {

    public NoiseDistortFilter(){
        // rand hashes the texture coordinate through sin and cos into fract's range [0,1). Both
        // components of rnd come from the same call on the same uv, so the shift always runs along
        // the (1,1) diagonal. The shift is scaled by sliderValue*0.05, so at the default 0.5 a
        // pixel samples up to 0.025 toward larger x and y.
        setFragmentShader(

        "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n"+
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n"+
                "uniform lowp int isActive;\n"+
                "lowp float rand(lowp vec2 uv) {\n" +
                "    lowp float a = dot(uv, vec2(92., 80.));\n" +
                "    lowp float b = dot(uv, vec2(41., 62.));\n" +
                "    lowp float x = sin(a) + cos(b) * 51.;\n" +
                "    return fract(x);\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "    lowp vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "    lowp vec2 rnd = vec2(rand(uv), rand(uv));\n" +
                "    uv += (rnd * sliderValue ) * 0.05 ;\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}"
        );
        startTime = System.currentTimeMillis();
    }

    public long startTime;
    public float elapsedTime;
    public float sliderValue = 0.5f;


    public String timeName = "offset";
    public int timeLocation;
    public final String valueName = "sliderValue";
    public int valueLocation;

    @Override
    public void onUpdate() {
        super.onUpdate();
        if(animating) {
            long time = System.currentTimeMillis() - startTime;

            if (time > 20000) {
                startTime = System.currentTimeMillis();
            }
            elapsedTime = CommonUtils.divideMultiply(time, 1000, 2, 3.14159f, 0.75f);
        }
    }

    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(timeLocation, elapsedTime);
        GLES20.glUniform1f(valueLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);

    }

    @Override
    public void initLocations() {
        super.initLocations();
        // A name that the linked program lacks yields -1, and GL ignores uploads to -1.
        timeLocation = GLES20.glGetUniformLocation(program, timeName);

        valueLocation = GLES20.glGetUniformLocation(program, valueName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }

    @Override
    public void setTime(int elapsedTime) {
        // Hands the value to the base class only; elapsedTime here changes just in onUpdate.
        super.setTime(elapsedTime);
    }
}
