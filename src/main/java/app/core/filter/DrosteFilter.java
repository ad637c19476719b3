/*
 * Renders the input as nested copies of itself: the frame is cut into square rings, and each ring
 * holds the whole image shrunk to fit inside it. The constructor fixes the GLSL source and stamps
 * startTime. While animating is set, onUpdate turns the time since that stamp into elapsedSeconds.
 * initLocations looks up uniform handles in program, and applyUniforms writes elapsedSeconds,
 * sliderProgress and isActive through them. initLocations has to run first, since until then the
 * handle fields hold zero. The nesting only shows while isActive is 0; any other value draws the
 * texture unchanged.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class DrosteFilter extends GlFilter {

    /**
     * Handle of the sliderValue uniform in program, filled by initLocations.
     */
    public int sliderLocation;

    public int offsetLocation;
    public String offsetUniformName = "offset";
    /**
     * Last value from onUpdate, sent as the offset uniform; it only changes while animating is
     * set.
     */
    public float elapsedSeconds;
    /**
     * Wall-clock stamp in milliseconds that onUpdate measures from; it moves forward once 20
     * seconds have passed.
     */
    public long startTime;

    public final String sliderUniformName = "sliderValue";
    public float sliderProgress = 0.5f;



    public DrosteFilter(){
        super();

        // With repeat 8.0, a pixel's ring index is its distance to the nearest edge in steps of
        // 1/16. Example at uv (0.3, 0.5): fiter is (4, 8) and riter is (11, 8), so iter is (4, 8)
        // and offset_mul is 4. That gives offset 0.25, uv_mul 1/(1 - 0.5) = 2, and finaluv ((0.3 -
        // 0.25)*2, (0.5 - 0.25)*2) = (0.1, 0.5).
        String fragmentShader="precision mediump float;\n"+
                "uniform sampler2D inputImageTexture;\n"+
                "uniform float offset;\n"+
                "varying vec2 textureCoordinate;\n"+
                "uniform lowp float sliderValue;\n"+
                "\n"+

                "uniform lowp int isActive;\n"+
                "const highp vec3 W = vec3(0.3333);\n"+
        "void main()\n"+
        "{\n"+
        " float repeat = 8.0;            // How many times it should be repeated.\n"+
        "\n"+
        "     // UV in 0..1 space and also inverted UV (1..0).\n"+
        "     highp vec2 uv = textureCoordinate;\n"+
        "     highp vec2 uv_inverted = 1.0 - uv;\n"+
        "\n"+
        "     // Calculate the offset_multiplier using the current uv.\n"+
        "     // Since droste works by only repeating when both uv parts are above a threshold,\n"+
        "     // we can just use the min() operator twice on it to get the final multiplier.\n"+
        "     highp vec2 fiter = floor(uv * repeat * 2.0);            // Calculate forward UV multiplier.\n"+
        "     highp vec2 riter = floor(uv_inverted * repeat * 2.0);    // Calculate reverse UV multiplier.\n"+
        "     highp vec2 iter = min(fiter, riter);                    // iter = min(forward UV, reverse UV)\n"+
        "     float offset_mul = min(iter.x, iter.y);            // min(iter.x, iter.y) - Our Droste multiplier.\n"+
        "\n"+
        "     // Offset is calculated by taking half the view and dividing it by the amount of repeats,\n"+
        "     //  and then we multiply it by the multiplier above.\n"+
        "     highp vec2 offset = (vec2(0.5, 0.5) / repeat) * offset_mul;\n"+
        "\n"+
        "     // The final step is to fix the UVs that are inside a Droste offset back to 0..1 range.\n"+
        "     // You can do this by calculating the new drawable area and divide 1.0 by this area.\n"+
        "     highp vec2 uv_mul = 1.0 / (vec2(1.0, 1.0) - offset * 2.0);\n"+
        "\n"+
        "     // Calculate the final UV: Screen UV minus Offset, clamped to 0..1, times UV Multiplier.\n"+
        "     // The clamp could technically be skipped if out-of-bounds UVs are not a problem.\n"+
        "     //vec2 finaluv = clamp(uv - offset, 0.0, 1.0) * uv_mul;\n"+
        "     highp vec2 finaluv = (uv - offset) * uv_mul;\n"+


        "if(isActive==0){\n"+
        "gl_FragColor = texture2D(inputImageTexture, finaluv);\n"+
         "}else{\n"+
          "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
          "}\n"+
        "}";


        setFragmentShader(fragmentShader);

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if(animating) {
            // Calculate the elapsed time
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - startTime;
            // Restarting the clock here means later frames measure from near zero, so timeDiff
            // stays within about 20000 ms plus one frame.
            if (timeDiff > 20 * 1000) {
                startTime = System.currentTimeMillis();     // reset anytime after 20 secs
            }
            float frequency = 2.0f;
            float maxVal = 3.14159f;
            float minVal = 0.75f;

            elapsedSeconds = CommonUtils.divideMultiply(timeDiff, 1000.0f, frequency, maxVal, minVal);
        }
    }

    @Override
    public void setSliderValue(float progress) {
        sliderProgress = progress;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // set the variables here
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        GLES20.glUniform1f(sliderLocation, sliderProgress);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // set the locations here
        offsetLocation = GLES20.glGetUniformLocation(program,
                offsetUniformName);
        sliderLocation = GLES20.glGetUniformLocation(program,
                sliderUniformName);
        isActiveLocation= GLES20.glGetUniformLocation(program, "isActive");

    }

    @Override
    public void setTime(int mode) {
        // Only forwards to GlFilter; elapsedSeconds is left as is, so the mode does not change the
        // offset uniform here.
        super.setTime(mode);
    }

}
