/*
 * Cycles the hue of the image over time. The shader multiplies each pixel by a rotation matrix
 * built from luma weights plus cosine-weighted and sine-weighted parts. onUpdate advances time
 * while animating. applyUniforms uploads time as offset, with the slider and the shared
 * GlFilter.isActive flag, and initLocations fetches the locations those calls use. With isActive
 * nonzero, the texture passes through.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class HueRotateFilter  extends GlFilter {
    public long startTime;
    public float time;


    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * Multiplies the rotation rate, since the angle is offset*10*sliderValue; at 0 the hue never
     * rotates.
     */
    public float sliderValue=0.5f;

    public HueRotateFilter() {
        // GLSL fills each mat4 column by column, and pixel*hueRotation takes each output channel
        // as a dot product with one column. At angle 0 (c=1, s=0), the first two columns add up to
        // (1,0,0,0) and (0,1,0,0), and the third to (-0.001,-0.001,1,0), so the colour is almost
        // unchanged. The fourth column is (0,0,0,1) whatever c and s are, so output alpha always
        // equals input alpha.
        setFragmentShader("precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "#define SPEED 10.0\n" +
                "uniform lowp float sliderValue;\n" +
               "uniform lowp int isActive;\n"+

                "void main(){\n" +
                 "lowp vec2 iResolution = vec2(1.0,1.0);\n"+
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "\n" +
                "float c = cos(offset*SPEED*sliderValue);\n" +
                "float s = sin(offset*SPEED*sliderValue);\n" +
                "mat4 hueRotation =\n" +
                "mat4(  0.299,  0.587,  0.114, 0.0,\n" +
                "     0.299,  0.587,  0.114, 0.0,\n" +
                "     0.299,  0.587,  0.114, 0.0,\n" +
                "    0.000,  0.000,  0.000, 1.0) +\n" +
                "\n" +
                "mat4( 0.701, -0.587, -0.114, 0.0,\n" +
                "-0.299,  0.413, -0.114, 0.0,\n" +
                "-0.300, -0.588,  0.886, 0.0,\n" +
                "  0.000,  0.000,  0.000, 0.0) * c +\n" +
                "\n" +
                "mat4( 0.168,  0.330, -0.497, 0.0,\n" +
                "-0.328,  0.035,  0.292, 0.0,\n" +
                " 1.250, -1.050, -0.203, 0.0,\n" +
                " 0.000,  0.000,  0.000, 0.0) * s;\n" +
                "\n" +
                "vec4 pixel = texture2D(inputImageTexture, uv);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = pixel * hueRotation;\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
        // Clock origin for the elapsed time that onUpdate measures.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Only while animating; pausing holds the current hue.
        if (animating) {
            long endTime = System.currentTimeMillis();
            long millis = endTime - startTime;
            // Resets after 20 s, so the angle then jumps back rather than continuing around.
            if (millis > 20000) {
                startTime = System.currentTimeMillis();
            }
            time = CommonUtils.divideMultiply(millis, 1000, 2, 3.14159f, 0.75f);
        }
    }


    @Override
    public void setSliderValue(float value){
        // Example: 0.5 (the default) makes the angle offset*5 radians.
        this.sliderValue = value;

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
        // Direct assignment that lasts only until an animated onUpdate recomputes time.
        time=i;
    }
}
