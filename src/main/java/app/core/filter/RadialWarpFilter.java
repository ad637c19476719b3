/*
 * Bulges or pinches the input frame inside a centred circle, using a GLSL fragment shader, with
 * the strength swinging with sin(offset). sliderValue goes to the shader's touchX uniform,
 * elapsedTime to offset and isActive to isActive, using locations that initLocations must look up
 * first. While animating, onUpdate derives elapsedTime, and setTime can override it.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.effects.catalog.DebugLog;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class RadialWarpFilter  extends GlFilter {

    public RadialWarpFilter(){
        // Each pixel within distance 0.5 of the centre samples uv + f*dir, where dir points toward
        // the centre and f = exp(touchX*sin(offset)*(d - 0.5)) - 1. f is 0 at the rim, so the warp
        // meets the untouched outside without a jump. With touchX 0.5 and sin(offset) 1, a pixel
        // at d = 0.25 gets f = exp(-0.125) - 1, about -0.12, and samples that far further from the
        // centre.
        setFragmentShader(

"precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n"+
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp int isActive;\n"+
                "#define iResolution vec2(1.0,1.0)\n" +
                "#define taps 6.0\n" +
                "#define tau 6.28 \n" +
                "uniform float touchX;\n" +
                "uniform float touchY;\n" +
                "#define iMouse vec2(0.5,0.5) \n" +
                "void main()\n" +
                "{\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "vec2 center = vec2( .5 );\n" +
                "vec2 dir = normalize( center - uv );\n" +
                "float d = length( center - uv );\n" +
                "float factor = touchX * sin( offset );\n" +
                "float f = exp( factor * ( d - .5 ) ) - 1.;\n" +
                "if( d > .5 ) f = 0.;\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = texture2D(inputImageTexture, uv + f * dir );\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}"
   );
        startTime = System.currentTimeMillis();
    }

    public long startTime;
    public float elapsedTime;
    public float sliderValue = 0.5f;
    public String timeName = "offset";
    public int timeLocation;
    /**
     * Names the shader uniform that receives sliderValue.
     */
    public final String valueName = "touchX";
    public int valueLocation;

    @Override
    public void onUpdate() {
        super.onUpdate();
        if(animating) {
            long time = System.currentTimeMillis() - startTime;

            if (time>20000) {
                startTime = System.currentTimeMillis();
            }
            elapsedTime = CommonUtils.divideMultiply(time, 1000, 2, 3.14159f, 0.75f);
        }
    }

    @Override
    public void setSliderValue(float value) {
        // Logs every slider value before storing it.
        DebugLog.logDebug("zzzzzzz","adjust "+value);
        sliderValue = value;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(timeLocation, elapsedTime);
        GLES20.glUniform1f(valueLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);

    }

    @Override
    public void initLocations() {
        super.initLocations();
        timeLocation = GLES20.glGetUniformLocation(program, timeName);
        valueLocation = GLES20.glGetUniformLocation(program, valueName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }

    @Override
    public void setTime(int elapsedTime) {
        super.setTime(elapsedTime);
        // The base call runs first; the value is then also kept here for the next applyUniforms,
        // until onUpdate overwrites it while animating.
        this.elapsedTime = elapsedTime;

    }
}
