/*
 * Warps, pinches and recolours the frame over time, and overlays a shaken copy whose weight rises
 * and falls with offset. onUpdate refreshes elapsedSeconds on every call, with no check of
 * animating. applyUniforms writes the three uniforms once initLocations has found their handles.
 * Any isActive other than 0 replaces the whole effect with the plain texture.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

/**
 * Fragment-shader filter. The GLSL source is fixed at construction. Each draw pushes
 * elapsedSeconds to the "offset" uniform, sliderProgress to "sliderValue" and GlFilter.isActive
 * to "isActive".
 */
public class VibrationFilter extends GlFilter {

    public int offsetLocation;
    public String offsetUniformName = "offset";
    /**
     * In this class, only onUpdate assigns it; there is no setTime override here.
     */
    public float elapsedSeconds;
    /**
     * Millisecond stamp for onUpdate; it moves to now once more than 20 seconds have passed.
     */
    public long startTime;

    public int sliderLocation;
    public final String sliderUniformName = "sliderValue";
    /**
     * Starts at 1.0 and is written to sliderValue on each draw.
     */
    public float sliderProgress = 1.0f;



    public VibrationFilter() {
        super();

        // The coordinate drifts by up to 0.03, is scaled about the centre by 1 ± 0.15, and is
        // waved by ± 0.02. Then, with w = sin(t*0.5)*0.2 and w positive, a radius r becomes
        // r*min(r, w)/w, which pulls the inside of radius w toward the centre. For w 0.2, r 0.1
        // goes to 0.05 while r 0.3 stays 0.3. vibration = nSin(0.8t)*nSin(0.2t) lies in 0..1, and
        // vibU is shifted by vibration squared times a fast sine times 0.03.
        String fragmentShader = "precision mediump float;\n" + "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" + "uniform float offset;\n" +
                "float perspective = 0.3;\n" +
                "uniform lowp float sliderValue;\n" +
                "lowp int samples = 25;\n" + "lowp float minBlur = .1;\nlowp float maxBlur = .3;\n" +

                "lowp float speed = 3.;\n" +
                "uniform lowp int isActive;\n" +

                "float nSin(float x) {\n" +

                "return sin(x)*0.5+0.5;\n" +

                "}\n" +
                "void main()\n" +
                "{\n" +
          "    lowp vec2 iResolution = vec2( 1.0,1.0);\n"+
                "    float t = offset;\n" +
                "    vec2 u = textureCoordinate.xy/iResolution.xy;\n" +
                "    u += vec2(sin(t*0.4), sin(t*0.6))*0.03;\n" +
                "    u.x = (u.x - 0.5)*(1.0+sin(t*0.4)*0.15) + 0.5;\n" +
                "    u.y = (u.y - 0.5)*(1.0+sin(t*0.1)*0.15) + 0.5;\n" +
                "    u.x += sin(u.y*3.0+t)*0.02;\n" +
                "    u.y += cos(u.x*4.5+t)*0.02;\n" +
                "    float w = sin(t*0.5)*0.2;\n" +
                "    vec2 p = u - 0.5;\n" +
                "    vec2 pu = vec2(length(p), atan(p.y, p.x));\n" +
                "    pu.x *= (1.0/w*clamp(pu.x, 0.0, w));\n" +
                "    u = vec2(pu.x*cos(pu.y), pu.x*sin(pu.y))+0.5;\n" +
                "    float vibration = nSin(t*0.8)*nSin(t*0.2);\n" +
                "    vec2 vibU = u;\n" +
                "    vibU.x += vibration*sin(t*99.0)*vibration*0.03;\n" +
                "    vibU.y += vibration*sin(t*24.0)*vibration*0.03;\n" +
                "    vec4 c = texture2D(inputImageTexture, u);\n" +
                "    float r1 = 0.5*sin(t*4.0)+0.6;\n" +
                "    float g1 = 0.1*sin(t*2.0)+0.8;\n" +
                "    float b1 = 0.2*sin(0.5*3.51)+0.2;\n" +
                "    float t1 = 0.5*sin(0.5)+1.0;\n" +
                "    float rc1 = 0.5*sin(0.5*4.0)+0.6;\n" +
                "    float gc1 = 0.1*sin(0.5*2.0)+0.8;\n" +
                "    float bc1 = 0.2*sin(0.5*3.51)+0.2;\n" +

                "    if (r1*c.r + g1*c.g + b1*c.b > t1) {\n" +
                "    c.r *= rc1;\n" +
                "    c.g *= gc1;\n" +
                "     c.b *= bc1;\n" +
                "    }\n" +
                "    float r2 = 0.3*sin(t*4.0)-0.3;\n" +
                "    float g2 = 0.2*sin(t*2.0)+0.8;\n" +
                "    float b2 = 0.1*sin(t*3.51)+0.2;\n" +
                "    float t2 = 0.3*sin(t*0.9)+0.9;\n" +
                "    float rc2 = 0.1*sin(0.5*2.0)+0.6;\n" +
                "    float gc2 = 0.2*sin(0.5*1.0)+0.8;\n" +
                "    float bc2 = 0.4*sin(0.5*0.51)+0.2;\n" +


                //color mask
                "    if (r2*c.r + g2*c.g + b2*c.b < t2) {\n" +
                "    c.r *= rc2;\n" +
                "        c.g *= gc2;\n" +
                "        c.b *= bc2;\n" +
                "    }\n" +
                "    vec4 vibSamp = texture2D(inputImageTexture, vibU);\n" +

              "if(isActive==0){\n"+
                "c += vibSamp*vibration;\n"+
                "gl_FragColor = c;\n"+
                "}else{\n"+
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
              "}\n"+

                "}";

            // First mask: t1 = 0.5*sin(0.5) + 1.0 is about 1.24, so channels are scaled only where
            // r1*c.r + g1*c.g + b1*c.b exceeds it; r1 and g1 follow t, while b1 and the scales are
            // fixed. Second mask: pixels whose weighted sum falls below t2 = 0.3*sin(0.9t) + 0.9
            // are scaled by rc2, gc2 and bc2. The shaken sample is then added, weighted by
            // vibration, so the overlay vanishes when vibration is 0.
            setFragmentShader(fragmentShader);

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        // Calculate the elapsed time
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - startTime;
        if (timeDiff > 20 * 1000) {
            startTime = System.currentTimeMillis();     // reset anytime after 20 secs
        }

       float frequency = 2.0f;
        float maxVal = 3.14159f;
        float minVal = 0.75f;
        // Because of the reset, timeDiff handed to divideMultiply stays within about 0..20000 ms
        // plus one frame interval.
        elapsedSeconds = CommonUtils.divideMultiply(timeDiff, 1000.0f, frequency, maxVal, minVal);
    }

    @Override
    public void setSliderValue(float progress) {
        sliderProgress = progress;
    }

    @Override
    public void applyUniforms() {
        // glUniform calls write to whichever program is current, so this must run while
        // program is in use.
        super.applyUniforms();
        // set the variables here
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        GLES20.glUniform1f(sliderLocation, sliderProgress);
        GLES20.glUniform1i(isActiveLocation, GlFilter.isActive);
    }

    @Override
    public void initLocations() {
        // Locations belong to program and must be fetched again after it is relinked. A name
        // the shader doesn't declare, or one the compiler drops, yields -1, and glUniform calls on
        // -1 are ignored without error.
        super.initLocations();
        // set the locations here
        offsetLocation = GLES20.glGetUniformLocation(program,
                offsetUniformName);
        sliderLocation = GLES20.glGetUniformLocation(program,
                sliderUniformName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }
}
