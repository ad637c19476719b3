/*
 * Runs the same row-shift and channel-split glitch as the plain glitch shader, but first folds the
 * offset into a seven-second window. onUpdate recomputes elapsedSeconds on every frame without
 * checking animating. applyUniforms uploads it with sliderValue and the inherited isActive.
 * setSliderValue only stores the value, so it reaches the GPU on the next applyUniforms call.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class SliderGlitchEffect extends GlFilter {

    public int offsetLocation;
    public String offsetUniformName = "offset";
    public final String sliderValueUniformName = "sliderValue";
    public int sliderValueLocation;
    public long startTimeMillis;
    /**
     * Value sent as offset; recomputed from wall-clock time in every onUpdate.
     */
    public float elapsedSeconds;
    /**
     * Starts at 0.5 and changes only through setSliderValue.
     */
    public float sliderValue = 0.5f;

    public SliderGlitchEffect() {
        super();

        // time = mod(offset, 7.0) + 35.0 stays between 35 and 42; offset 9.0 gives 37.0. When
        // noise(time) times glitch tops 0.62, the whole frame rolls vertically, wrapped into 0 to
        // 1. nh comes from noise at vec2(0, uv.y), so every pixel in a row gets the same shift,
        // and hash(uv) adds per-pixel jitter, scaled by glitch when glitch is under 1. Red, green
        // and blue are read at three nh-based offsets, so the channels separate as nh grows, and
        // any isActive other than 0 returns the frame untouched.
        final String fragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform lowp float sliderValue;\n" +
                        "\n" +
                        "uniform lowp int isActive;\n" +
                        "highp float hash(highp vec2 p) {\n" +
                        "  highp   float h = dot(p,vec2(127.1,311.7));\n" +
                        "     return -1.0 + 2.0*fract(sin(h)*43758.5453123);\n" +
                        " }\n" +
                        "highp float noise(highp vec2 p) {\n" +
                        "     highp vec2 i = floor(p);\n" +
                        "     highp vec2 f = fract(p);\n" +
                        "     highp vec2 u = f*f*(3.0-2.0*f);\n" +
                        "     return mix(mix(hash( i + vec2(0.0,0.0) ),\n" +
                        "                    hash( i + vec2(1.0,0.0) ), u.x),\n" +
                        "                mix( hash( i + vec2(0.0,1.0) ),\n" +
                        "                    hash( i + vec2(1.0,1.0) ), u.x), u.y);\n" +
                        " }\n" +
                        "highp float noise(highp vec2 p, int oct) {\n" +
                        "highp mat2 m = mat2( 1.6,  1.2, -1.2,  1.6 );\n" +
                        " highp float f  = 0.0;\n" +
                        "     for(int i = 1; i < 3; i++){\n" +
                        "       highp  float mul = 1.0/pow(2.0, float(i));\n" +
                        "         f += mul*noise(p);\n" +
                        "         p = m*p;\n" +
                        "     }\n" +
                        "     return f;\n" +
                        " }\n" +
                        "void main()\n" +
                        "{\n" +
                        "     highp vec2 uv = textureCoordinate;\n" +
                        "     highp float time = mod(offset, 7.0) + 35.0;\n" +
                        "     highp float glitch = pow(cos(time*0.5)*1.2+1.0, 1.2);\n" +
                        "     if(noise(time+vec2(0, 0))*glitch > 0.62){\n" +
                        "         uv.y = mod(uv.y+noise(vec2(time*4.0, 0)), 1.0);\n" +
                        "     }\n" +
                        "     highp vec2 hp = vec2(0.0, uv.y);\n" +
                        "     highp float nh = noise(hp*7.0+time*10.0, 3) * (noise(hp+time*0.3)*0.8);\n" +
                        "     nh += noise(hp*100.0+time*10.0, 3)*0.02;\n" +
                        "     highp float rnd = 0.0;\n" +
                        "     if(glitch > 0.0){\n" +
                        "         rnd = hash(uv);\n" +
                        "         if(glitch < 1.0){\n" +
                        "             rnd *= glitch;\n" +
                        "         }\n" +
                        "     }\n" +
                        "     nh *= glitch + rnd;\n" +
                        "     highp float r = texture2D(inputImageTexture, uv+vec2(nh, 0.08)*nh).r;\n" +
                        "     highp float g = texture2D(inputImageTexture, uv+vec2(nh-0.07, 0.0)*nh).g;\n" +
                        "     highp float b = texture2D(inputImageTexture, uv+vec2(nh, 0.0)*nh).b;\n" +
                        "     highp vec3 col = vec3(r, g, b);\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor =  vec4(col.rgb, 1.0);\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}";

        this.setFragmentShader(fragmentShader);

        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        // Past 20000 ms the start time resets, yet this frame still passes the old time, e.g.
        // 20016, to divideMultiply.
        final long time = System.currentTimeMillis() - startTimeMillis;
        // The restart keeps time, and so the value passed to divideMultiply, from growing without
        // bound.
        if (time > 20000) {
            startTimeMillis = System.currentTimeMillis();
        }
        this.elapsedSeconds = CommonUtils.divideMultiply(time, 1000f, 2f, 3.14159f, 0.75f);
    }

    @Override
    public void setSliderValue(float sliderValue) {
        // Only stored here; the upload happens in applyUniforms.
        this.sliderValue = sliderValue;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // glUniform calls write to the program currently in use, so this must run after this
        // filter's program is made current.
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        GLES20.glUniform1f(sliderValueLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();

        // All three locations must be queried after the program links and before applyUniforms.
        // Until then the int location fields hold 0.
        offsetLocation = GLES20.glGetUniformLocation(program, offsetUniformName);
        sliderValueLocation = GLES20.glGetUniformLocation(program, sliderValueUniformName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }
}
