/*
 * Animates a channel shift. While the base class's animating flag is set, onUpdate turns elapsed
 * wall-clock time into time. applyUniforms uploads time as offset along with sliderValue and
 * isActive. The shader mixes each pixel with its channels rotated (blue, red, green) by shift =
 * sliderValue * (0.5 + 0.5 * sin(offset)), so shift swings between 0 and sliderValue, e.g. 0 to
 * 0.5 at the default.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

/**
 * Shifts the colour channels (red to green to blue) back and forth as offset advances; sliderValue
 * is the largest share of the shifted colour.
 */
public class ColorShiftFilter extends GlFilter {
    /**
     * Wall-clock start of the current cycle, set when the filter is created and moved forward by
     * onUpdate.
     */
    public long startTime = System.currentTimeMillis();
    /**
     * Last offset sent to the shader.
     */
    public float time;

    public int offsetLocation;
    /**
     * Name of the offset uniform; it must match the shader.
     */
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    public float sliderValue = 0.5f;

    public ColorShiftFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "float shift = sliderValue * (0.5 + 0.5 * sin(offset));\n" +
                "gl_FragColor = vec4(mix(color.rgb, color.brg, shift), color.a);\n" +
                "}else{\n" +
                "gl_FragColor = color;\n" +
                "}\n" +
                "}");
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // The offset restarts about every 20 s and stays put while not animating.
        if (animating) {
            // millis is taken before the restart check. On the frame that restarts the cycle, time
            // still uses the value past 20000, and the next frame starts again near 0.
            long millis = System.currentTimeMillis() - startTime;
            if (millis > 20000) {
                startTime = System.currentTimeMillis();
            }
            // CommonUtils.divideMultiply converts the elapsed milliseconds with these constants.
            time = CommonUtils.divideMultiply(millis, 1000, 2, 3.14159f, 0.75f);
        }
    }

    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // time is uploaded as it is, so a value from setTime holds while animating is false.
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
    public void setTime(int i) {
        // onUpdate overwrites this on its next call while animating.
        time = i;
    }
}
