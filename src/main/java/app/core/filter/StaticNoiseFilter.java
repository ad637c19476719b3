/*
 * Imitates analogue video static: each row jitters sideways, the whole frame jumps vertically,
 * per-row colour noise scaled by the slider is added, and blocks are blanked to white where a
 * noise test fails. While animating, onUpdate sets pulse from elapsed clock time, and setTime can
 * also write it. applyUniforms sends pulse as offset and amount as sliderValue, with isActive, to
 * the locations from initLocations.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class StaticNoiseFilter extends GlFilter {
    public float pulse;
    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";

    public long startTime;

    public int sliderLocation;

    public float amount=0.5f;

    public StaticNoiseFilter(){
        // rand returns 0 to 1 and has 0.5 subtracted first, so row jitter spans plus or minus
        // 1/128 of the width and frame jitter plus or minus 1/64 of the height. Noise blocks are
        // 1/50 of the width by 1/80 of the height. A block samples the texture only if its noise
        // value exceeds 11.5 - 30y or is below 1.5 - 5y. At y = 0.35 the bounds are 1 and -0.25,
        // so every block there goes white. Above about 0.383 the first bound drops below 0 and
        // nearly all blocks sample.
        String fragmentShader="precision mediump float;\nuniform sampler2D inputImageTexture;\nuniform float offset;\nvarying vec2 textureCoordinate;\nuniform lowp float sliderValue;\nuniform lowp int isActive;\nfloat rand(vec2 co){\n    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n}\nvoid main()\n{\nvec2 iResolution = vec2(1,1);\nvec2 samplePosition = textureCoordinate.xy / iResolution.xy;\n vec4 texColor = vec4(0);\n    // get position to sample\n    float whiteNoise = 9999.0;\n    \n // Jitter each line left and right\n    samplePosition.x = samplePosition.x+(rand(vec2(offset,textureCoordinate.y))-0.5)/64.0;\n    // Jitter the whole picture up and down\n    samplePosition.y = samplePosition.y+(rand(vec2(offset))-0.5)/32.0;\n    // Slightly add color noise to each line\n    texColor = texColor + (vec4(-0.5)+vec4(rand(vec2(textureCoordinate.y,offset)),rand(vec2(textureCoordinate.y,offset+1.0)),rand(vec2(textureCoordinate.y,offset+2.0)),0))*sliderValue;\n   \n    // Either sample the texture, or just make the pixel white (to get the staticy-bit at the bottom)\n    whiteNoise = rand(vec2(floor(samplePosition.y*80.0),floor(samplePosition.x*50.0))+vec2(offset,0));\n    if (whiteNoise > 11.5-30.0*samplePosition.y || whiteNoise < 1.5-5.0*samplePosition.y) {\n        // Sample the texture.\n    texColor = texColor + texture2D(inputImageTexture,samplePosition);\n    } else {\n        // Use white. (I'm adding here so the color noise still applies)\n        texColor = vec4(1);\n    }\nif(isActive==0){\ngl_FragColor = texColor;\n}else{\ngl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n}";
        setFragmentShader(fragmentShader);
        startTime=System.currentTimeMillis();
    }
    @Override
    public void onUpdate() {
        super.onUpdate();
        if(animating) {
            long elapsed = System.currentTimeMillis() - startTime;
            // restart the animation clock every 20 seconds
            if (elapsed > 20 * 1000) startTime = System.currentTimeMillis();
            pulse = CommonUtils.divideMultiply(elapsed, 1000, 2, 3.14159f, 0.75f);

        }

    }

    @Override
    public void setSliderValue(float progress) {
        this.amount=progress;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, pulse);
        GLES20.glUniform1f(sliderLocation, amount);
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
    public void setTime(int pulse) {
        // Writes pulse directly, which the next animated onUpdate overwrites.
        this.pulse=pulse;
    }
}
