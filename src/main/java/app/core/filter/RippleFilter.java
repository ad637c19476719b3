/*
 * Shades the image with concentric light and dark rings around the centre that move over time.
 * Each colour is multiplied by a factor between 0.5 and 1.5. onUpdate advances time while
 * animating. applyUniforms uploads time as offset, with the slider and the shared
 * GlFilter.isActive flag, via locations from initLocations. setTime passes its value to the
 * superclass as well as storing it.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class RippleFilter  extends GlFilter {
    public long startTime;
    public float time;


    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * Sets both the ring speed and the ring spacing in the shader.
     */
    public float sliderValue=0.5f;

    public RippleFilter() {
        // With t = mod(offset,2) and r = minus the squared distance from (0.5,0.5), the factor is
        // 1+0.5*sin((r + t*sliderValue)/(0.02*sliderValue+0.002)). At slider 0.5 the divisor is
        // 0.012, so one ring spans a squared-distance change of 2π*0.012 ≈ 0.075. At slider 0 the
        // speed is 0 and the rings stand still. Alpha is forced to 1.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n"+
                "const lowp vec2 iMouse = vec2(0.5,0.5);\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec2 U = textureCoordinate;\n" +
                "    lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "    lowp vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "    lowp float invAr = 1.0;\n" +
                "    lowp float tempTime = mod(offset,2.0);\n" +
                "    lowp vec2 center = iMouse;\n" +
                "    lowp float speed = 1.0 * sliderValue ;     //0.5\n" +
                "    lowp vec4 OrgClr  = texture2D(inputImageTexture,textureCoordinate);\n" +
                "    lowp vec3 col = OrgClr.xyz ;\n" +
                "    lowp vec3 texcol;\n" +
                "    lowp float x = (center.x-uv.x);\n" +
                "    lowp float y = (center.y-uv.y) *invAr;\n" +
                "    lowp float r = -(x*x + y*y);\n" +
                "    lowp float z = 1.0 + 0.5*sin((r+tempTime*speed)/((sliderValue*0.02)+0.002)); //0.013\n" +
                "    texcol.x = z;\n" +
                "    texcol.y = z;\n" +
                "    texcol.z = z;\n" +
                "if(isActive==0){\n" +
                "    gl_FragColor = vec4(col*texcol,1.0);\n" +
                "}else{\n" +
                "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
        // Clock origin; the rings hold their starting position until animating begins.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (animating) {
            long endTime = System.currentTimeMillis();
            long millis = endTime - startTime;
            // After 20 s the clock restarts, so the ring phase jumps back.
            if (millis > 20000) {
                startTime = System.currentTimeMillis();
            }
            time = CommonUtils.divideMultiply(millis, 1000, 2, 3.14159f, 0.75f);
        }
    }


    @Override
    public void setSliderValue(float value){
        // Unscaled; larger values both speed up the rings and widen them.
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
        // The superclass gets the value first; then the local time field takes it, so it drives
        // offset until an animated onUpdate replaces it.
        super.setTime(i);
        time=i;
    }
}
