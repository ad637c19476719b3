/*
 * Adds a whole-frame glitch: during part of each cycle of the offset uniform, the image is blended
 * half and half with a copy of itself shifted by a small pseudo-random amount. The Java side
 * follows the timed-filter pattern. The constructor stamps startTime, onUpdate sets elapsedSeconds
 * while animating, initLocations finds the handles, and applyUniforms writes the uniforms. When
 * isActive is not 0, the shader draws the texture unchanged.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class JitterFilter extends GlFilter {

    public int offsetLocation;
    public String offsetUniformName = "offset";
    public float elapsedSeconds;
    public long startTime;

    public int sliderLocation;
    public final String sliderUniformName = "sliderValue";
    /**
     * Stored by setSliderValue and sent as sliderValue on each draw.
     */
    public float sliderProgress = 0.5f;



    public JitterFilter(){
        super();

        //glitch effect
        String fragmentShader="precision mediump float;\n"+
                "uniform sampler2D inputImageTexture;\n"+
                "uniform float offset;\n"+
                "varying vec2 textureCoordinate;\n"+
                "uniform lowp float sliderValue;\n"+
                "\n"+

                "uniform lowp int isActive;\n"+
                "highp float rand(highp vec2 co) {\n"+
        "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n"+
        "}\n"+
        "void main()\n"+
        "{\n"+
        "     gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n"+
        "     highp float t = mod(offset,2.0);\n"+
        "     if (t > 1.5) {\n"+
        "         highp float x = rand(vec2(t));\n"+
        "         highp float y = rand(vec2(x,t));\n"+
        "         x = mod(x,0.1) - 0.05;\n"+
        "         y = mod(y,0.1) - 0.05;\n"+
        "         gl_FragColor = mix(gl_FragColor,texture2D(inputImageTexture,textureCoordinate + vec2(x,y)),0.5);\n"+
        "     }\n"+
          "if(isActive==0){\n"+
        "gl_FragColor = gl_FragColor;\n"+
          "}else{\n"+
          "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
          "}\n"+
        "}";



        // The shader keeps the plain sample while t = mod(offset, 2.0) is 1.5 or less. Above that,
        // x and y come from rand, whose fract result lies in 0..1, and mod(., 0.1) - 0.05 narrows
        // each to -0.05..0.05. Their inputs depend only on t, so every pixel shifts by the same
        // vector in a frame. Example: offset 3.7 gives t 1.7 and a glitch; offset 2.4 gives t 0.4
        // and none.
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
        super.setTime(mode);
    }


}
