/*
 * Draws circular ripples spreading from the (1, 1) corner of texture space, with phase driven by
 * offset and wave height by the slider. Java keeps the timing pattern: the constructor stamps
 * startTime, elapsedSeconds comes from onUpdate while animating or from setTime, initLocations
 * finds the handles, and applyUniforms writes the uniforms. isActive 0 shows the ripple; any other
 * value shows the texture unchanged.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class RippleFilter2 extends GlFilter {

    public int offsetLocation;
    public String offsetUniformName = "offset";
    /**
     * Sent as offset; set by onUpdate while animating and by setTime.
     */
    public float elapsedSeconds;
    public long startTime;

    public int sliderLocation;
    public final String sliderUniformName = "sliderValue";
    /**
     * Scales genWave1, so it sets how high the ripples rise.
     */
    public float sliderProgress = 0.5f;



    public RippleFilter2(){
        super();

        String fragmentShader="precision mediump float;\n"+
                "uniform sampler2D inputImageTexture;\n"+
                "varying vec2 textureCoordinate;\n"+
                "uniform float offset;\n"+

        "const float PI = 3.14159265359;\n"+
        "#define time (-offset*5.0)\n"+
        "const vec3 eps = vec3(0.01, 0.0, 0.0);\n"+
        "vec2 iMouse = vec2(1.0,1.0);\n"+
                "uniform lowp float sliderValue;\n"+
                "uniform lowp int isActive;\n"+


                "float genWave1(float len)\n"+
                "{\n"+
                "float wave = sin(8.0 * PI * len + time);\n"+
                "wave = (wave + 1.0) * sliderValue; // <0 ; 1>\n"+
               "wave -= 0.3;\n"+
                "wave *= wave * wave;\n"+
                "return wave;\n"+
                "}\n"+

       "\n"+
        "float genWave2(float len)\n"+
        "{\n"+
        "float wave = sin(7.0 * PI * len + time);\n"+
        "float wavePow = 1.0 - pow(abs(wave*1.1), 0.8);\n"+
        "wave = wavePow * wave; \n"+
        "return wave;\n"+
        "}\n"+

        "\n"+
        "float scene(float len)\n"+
        "{\n"+
        "// you can select type of waves\n"+
       "return genWave1(len);\n"+
        "}\n"+

        "\n"+
        "vec2 normal(float len) \n"+
        "{\n"+
        "float tg = (scene(len + eps.x) - scene(len)) / eps.x;\n"+
        "return normalize(vec2(-tg, 1.0));\n"+
        "}\n"+
        "void main()\n"+
        "{\n"+
                "lowp vec2 iResolution = vec2( 1.0,1.0);\n"+
        "vec2 uv = textureCoordinate.xy / iResolution.xy;\n"+
        "vec2 so = iMouse.xy / iResolution.xy;\n"+
        "vec2 pos2 = vec2(uv - so);   //wave origin\n"+
                "vec2 pos2n = normalize(pos2);\n"+
        "float len = length(pos2);\n"+
        "float wave = scene(len); \n"+
        "vec2 uv2 = -pos2n * wave/(1.0 + 5.0 * len);\n"+
        "if(isActive==0){\n"+
       "gl_FragColor = vec4(texture2D(inputImageTexture, uv + uv2));\n"+
                "}else{\n"+
          "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}\n"+
              "}";


        // time is -offset*5.0, and scene uses genWave1, which maps sin to (wave + 1)*sliderValue -
        // 0.3 and cubes it. With sliderValue 0.5, a crest gives (2*0.5 - 0.3)^3 = 0.343 and a
        // trough gives (0 - 0.3)^3 = -0.027, so crests push far harder than troughs pull. main
        // shifts each sample point along -pos2n, toward the origin for a positive wave, by wave/(1
        // + 5*len); at len 0.5 that divisor is 3.5.
        setFragmentShader(fragmentShader);

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // With animation off, elapsedSeconds keeps its last value or the one set by setTime, so
        // the ripple stops moving.
        if(animating) {
            // Calculate the elapsed time
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime - startTime;
            if (timeDiff > 20 * 1000) {
                // startTime moves to now after 20 seconds, so later frames measure from near zero
                // again.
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
        // The mode number becomes the offset uniform directly, and the next onUpdate
        // overwrites it while animation is enabled. The base setTime is not called.
        elapsedSeconds = mode;
    }
}
