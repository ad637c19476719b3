/*
 * Distorts the frame with a horizontal wave band and scattered grey noise whose positions change
 * with the offset uniform, both scaled by the slider. The constructor fixes the shader and stamps
 * startTime. onUpdate refreshes elapsedSeconds on every call, whether or not animating is set.
 * initLocations fetches the handles, and applyUniforms writes elapsedSeconds, sliderProgress and
 * isActive. When isActive is not 0, the shader draws the texture unchanged.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class NoiseWaveFilter extends GlFilter {

    /**
     * Handle of the offset uniform, set by initLocations; until then it holds 0.
     */
    public int offsetLocation;
    public String offsetUniformName = "offset";
    public float elapsedSeconds;
    public long startTime;

    public int sliderLocation;
    public final String sliderUniformName = "sliderValue";
    /**
     * Default until setSliderValue is called; the shader uses it both as the wave strength and as
     * the noise threshold.
     */
    public float sliderProgress = 0.5f;

    public NoiseWaveFilter(){
        super();

        String fragmentShader= "precision mediump float;\n"+
                "uniform sampler2D inputImageTexture;\n"+
                "uniform float offset;\n"+
                "varying vec2 textureCoordinate;\n"+
                "uniform lowp float sliderValue;\n"+
                "uniform lowp int isActive;\n"+

                "float rand(vec2 co){\n"+
                "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n"+
                "}\n"+
        "\n"+
        "void main()\n"+
        "{\n"+
                "vec2 iResolution = vec2(1,1);\n"+
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n"+
        "    float horz_wav_strength =sliderValue;\n"+
        "    float horz_wav_screen_size = 50.0;\n"+
        "    float horz_wav_vert_size = 100.0;\n"+
        "    float dotted_noise_strength = sliderValue;\n"+
        "    float horz_dist_strength = 1.0 / 115.0;\n"+
        " \n"+
        "    vec2 uv_org = vec2(uv);\n"+
        "\n"+
        "    float x=uv.x;\n"+
        "float y=uv.y;\n"+
        "\n"+
        "    float time360 = mod(offset, 360.0);\n"+
        "    float time216 = floor(time360*0.6);\n"+
        "\n"+
        "    float rand1 = rand(vec2(time360,time360));\n"+
        "    float rand2 = rand(vec2(time360,rand1));\n"+
        "\n"+
         "    float rand1xy = rand(vec2(rand1*x,rand2*y));\n"+
        "    float rand2xy = rand(vec2(rand1*y,rand2*x));\n"+
       "  \n"+
        "   float rand1x = rand(vec2(rand1*x,rand2));\n"+
        "    float rand1y = rand(vec2(rand1*y,rand2));\n"+
        "    float rand2y = rand(vec2(rand1y,rand1y));\n"+
        "        \n"+
        "    x=uv.x-rand1*rand2*horz_wav_strength*exp(-pow((y-rand1)*horz_wav_vert_size,2.0)/horz_wav_screen_size);\n"+
        "y=uv.y;\n"+
        "        \n"+
        "    uv.x=x;\n"+
        "    uv.y=y;\n"+
        "\n"+

			"\tif(isActive==0){\n"+
 			"    gl_FragColor = texture2D(inputImageTexture, uv);\n"+
        	"    if (((rand2y/100.0>rand1y))) {\n"+
        	"        if ((rand2xy<dotted_noise_strength)) {\n"+
        	"            gl_FragColor = vec4(rand1xy, rand1xy, rand1xy,0.0);\n"+
        	"        }\n"+
        	"    }\n"+
        	"else {\n"+
        	"uv.x = uv.x + rand1y * horz_dist_strength * sin(y*3.141);\n"+
        	"gl_FragColor = texture2D(inputImageTexture, uv);\n"+
			"}\n"+
          "}else{\n"+
          "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
          "}\n"+

        "}";


        // rand1 and rand2 depend only on time360, so each frame picks one wave row and strength
        // for all pixels. The shift is rand1*rand2*sliderValue*exp(-((y - rand1)*100)^2/50): it is
        // full on row y = rand1, and 0.1 away the exponent is -2, leaving about 0.135 of it. Where
        // rand2y/100 > rand1y, the displaced sample stays, except that pixels with rand2xy below
        // sliderValue become grey rand1xy with alpha 0. Elsewhere x shifts further by
        // rand1y/115*sin(y*3.141).
        setFragmentShader(fragmentShader);

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        // Calculate the elapsed time
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - startTime;
        // After 20 seconds, startTime jumps to now, so the next call measures from near zero
        // again.
        if (timeDiff > 20 * 1000) {
            startTime = System.currentTimeMillis();     // reset anytime after 20 secs
        }
        float frequency = 2.0f;
        float maxVal = 3.14159f;
        float minVal = 0.75f;

        elapsedSeconds = CommonUtils.divideMultiply(timeDiff, 1000.0f, frequency, maxVal, minVal);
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
        // isActiveLocation is filled in initLocations, and this write has to follow that
        // call for isActive to reach the shader.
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
}
