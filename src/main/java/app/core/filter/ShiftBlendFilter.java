/*
 * Blends the input frame with a horizontally shifted copy of itself, using a GLSL fragment shader.
 * The shift sways with offset and is scaled by sliderValue. While animating, onUpdate derives
 * elapsedTime, and applyUniforms uploads it, sliderValue and isActive to locations found by
 * initLocations.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class ShiftBlendFilter extends GlFilter {

    public ShiftBlendFilter(){
        // The copy is read at x + (sin(2*offset) - cos(offset))*sliderValue and averaged half and
        // half with the pixel itself. At offset 0 the factor is -1, so with the default
        // sliderValue of 0.5 each pixel mixes with the one at x - 0.5.
        setFragmentShader(

        "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float offset;\n"+
                "uniform lowp float sliderValue;\n"+

                "uniform lowp int isActive;\n"+
                "void main()\n" +
                "{\n" +
        "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                " vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                " float magnitude = sliderValue;\n" +
                " vec3 color = texture2D(inputImageTexture, uv).rgb;\n" +
                " color += texture2D(inputImageTexture, uv+vec2(sin(offset*2.0)*magnitude - cos(offset)*magnitude, 0.)).rgb;\n" +
                " color /= 2.0;\n" +
        "if(isActive==0){\n"+
        "gl_FragColor = vec4(color, 1.0);\n" +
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

            // Restarting after 20 s keeps the time given to divideMultiply bounded; this frame
            // still uses the old value.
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
    public void setTime(int elapsedTime) {
        // Passes the value to the base class only; elapsedTime here is set just by onUpdate.
        super.setTime(elapsedTime);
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
        timeLocation = GLES20.glGetUniformLocation(program, timeName);

        valueLocation = GLES20.glGetUniformLocation(program, valueName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
