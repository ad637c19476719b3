/*
 * Overlays moving bright bands across the image. scan computes a brightness from a sine of the
 * slanted y coordinate, bent by the distance from the centre, and main multiplies the texture
 * colour by it. onUpdate advances time while animating. applyUniforms uploads time as offset, with
 * the slider and the shared GlFilter.isActive flag, via the locations from initLocations.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class ScanLineFilter  extends GlFilter {
    public long startTime;
    public float time;


    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * Sets band count and bend; the default is 0.5.
     */
    public float sliderValue=0.5f;

    public ScanLineFilter() {
        // Both mod results are overwritten, so the raw offset t drives the bands. lum =
        // |sin(bulge*(y+0.1x)*size + t)|+0.1 ranges from 0.1 to 1.1 and multiplies alpha as well.
        // At slider 0.5, size is 20 ± 5*sin t and the bend is 0.15, so a point 0.707 from the
        // centre gets bulge ≈ 1.106. The cos(0.4t) vertical shift moves only the pattern, not the
        // texture sample.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n"+
                "const lowp vec2 iMouse = vec2(0.5,0.5);   // Need Control\n" +
                "const lowp float PIXELSIZE = 1.0 ;\n" +
                "lowp float sliderValue2 = 0.5;\n" +
                "lowp vec4 scan(lowp vec2 uv, lowp float _ScanSize,lowp float _ScanBend){\n" +
                "lowp float bulge = 1.0 +  length( uv - vec2(.5,.5) ) * _ScanBend;\n" +
                "lowp float tempTime = mod(offset,5.0) ;\n" +
                "tempTime = offset;\n" +
                "lowp float lum = abs(sin( bulge * (uv.y + uv.x*.1)*_ScanSize + tempTime))+.1;\n" +
                "return vec4(lum,lum,lum,lum);\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "lowp vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "lowp float tempTime = mod(offset,5.0) ;\n" +
                "tempTime=offset;\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = scan( uv + vec2(0, cos(.4*tempTime)), (40.0 *sliderValue)  + 5.0 * sin(tempTime), (sliderValue*0.8) -0.25) * texture2D(inputImageTexture, uv);\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
        // Clock origin for onUpdate.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (animating) {
            long endTime = System.currentTimeMillis();
            long millis = endTime - startTime;
            // Restart after 20 s; the bands then jump back to their starting phase.
            if (millis > 20000) {
                startTime = System.currentTimeMillis();
            }
            time = CommonUtils.divideMultiply(millis, 1000, 2, 3.14159f, 0.75f);
        }
    }


    @Override
    public void setSliderValue(float value){
        // Unscaled: at 0 the band count swings between -5 and 5 with sin t, and the bend becomes
        // -0.25.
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
        // Passes to the superclass only; this class's time field is left to onUpdate.
        super.setTime(i);
    }
}
