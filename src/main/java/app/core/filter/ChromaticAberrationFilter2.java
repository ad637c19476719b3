/*
 * Renders a horizontal colour-fringe effect by averaging each pixel with two samples shifted left
 * and right by a distance that rises and falls with the offset uniform. While animating, onUpdate
 * advances pulse from elapsed System.currentTimeMillis time. applyUniforms then pushes pulse,
 * amount and isActive into the locations that initLocations looked up, so initLocations must run
 * against the linked program before applyUniforms. When isActive is non-zero the shader passes the
 * input texture through unchanged.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class ChromaticAberrationFilter2 extends GlFilter {
    public float pulse;
    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";

    public long startTime;

    public int sliderLocation;

    public float amount=0.5f;

    public ChromaticAberrationFilter2(){
        // d is a triangle wave of offset with period 2 and a peak of 0.1: offset 0.5 gives 1 -
        // |0.5 - 1| = 0.5, so d = 0.05. The nested mix weights c0, c1 and c2 a third each.
        String fragmentShader="precision mediump float;\nuniform sampler2D inputImageTexture;\nuniform float offset;\nvarying vec2 textureCoordinate;\nuniform lowp float sliderValue;\n\nuniform lowp int isActive;\nvoid main()\n{\n     highp vec2 uv = textureCoordinate;\n     highp float d = (1.0 - abs(mod(offset,2.0) - 1.0)) * 0.1;\n     highp vec4 c0 = texture2D(inputImageTexture,uv);\n     highp vec4 c1 = texture2D(inputImageTexture,uv + vec2(d,0.0));\n     highp vec4 c2 = texture2D(inputImageTexture,uv - vec2(d,0.0));\nif(isActive==0){\ngl_FragColor = mix(mix(c0,c1,0.5),c2,1.0/3.0);\n}else{\ngl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n}";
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
    public void setTime(int i) {
        super.setTime(i);
    }
}
