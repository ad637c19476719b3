/*
 * Splits the colour channels by sampling red, green and blue at three points on a small circle
 * around each pixel, at angles set by the slider. applyUniforms uploads time, the slider and the
 * shared GlFilter.isActive flag using locations fetched in initLocations. onUpdate advances time
 * while animating. A nonzero isActive returns the plain texture.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class RadialChannelSplitFilter extends GlFilter {
    public long startTime;
    public float time;


    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * Fraction of a full turn for the red offset angle; green and blue turn 2.06 and 4.12 times as
     * far.
     */
    public float sliderValue=0.5f;

    public RadialChannelSplitFilter() {
        // sliderValue2 is fixed at 0.7, so the radius is (0.7*0.5+0.2)^6 = 0.55^6 ≈ 0.0277 texture
        // units, and calDist returns the polar offset (r cos a, r sin a). At slider 0 all three
        // angles are 0, so every channel shifts by +0.0277 in x and the image moves without
        // splitting. At slider 0.25, red points at 90°, green at about 185° and blue at about
        // 371°.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
          "uniform lowp float sliderValue;// Work on Distance .\n"+
          "uniform lowp int isActive;\n"+
          " lowp float sliderValue2=0.7 ;//  Work on Round .\n"+
          " lowp float sliderValue3 =0.7;//  Work on Round .\n"+
          "\n"+

           " lowp vec2 calDist (lowp float angle , lowp float radius )\n" +
                "        {\n" +
                "            lowp vec2 center = vec2(0.0,0.0);\n" +
                "            return vec2 (radius*cos(angle)+ center.x , radius*sin(angle) + center.y  );\n" +
                "        }\n" +

                "void main()\n" +
                "{\n" +
            "lowp vec2 iResolution = vec2(1, 1);  // temp need to change\n"+
            "\t lowp vec2 uv = textureCoordinate.xy / iResolution.xy;\n"+
            "\t lowp vec3 col;\n"+
            "\t lowp float Distance = 0.5;\n"+
            "\t Distance = (sliderValue2 * 0.5)+0.2 ;\n"+
            "\t Distance = pow(Distance, 6.0);\n"+
            "\t lowp float angleValue ;\n"+
            "\t angleValue = sliderValue ;\n"+
            "\t lowp float Angle1  = (angleValue * 6.28319) ;\n"+ // 6.28319 = ( PI * 2 )
            "\t lowp float Angle2  = (angleValue * (6.28319 * 2.06 )) ;\n"+
            "\t lowp float Angle3  = (angleValue * (6.28319 * (2.06*2.0 ) ));\n"+
            "\t col.r = texture2D(inputImageTexture,uv + calDist(Angle1,Distance)).r;\n"+
            "\t col.g = texture2D(inputImageTexture,uv + calDist(Angle2,Distance)).g;\n"+
            "\t col.b = texture2D(inputImageTexture,uv + calDist(Angle3,Distance)).b;\n"+
                "\tif(isActive==0){\n"+
                "\t\tgl_FragColor = vec4(col,1.0);\n"+
                "\t}else{\n"+
                "\t\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "\t}           \n"+
                "}");
        // Clock origin for onUpdate's elapsed time.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (animating) {
            long endTime = System.currentTimeMillis();
            long millis = endTime - startTime;
            // Restart after 20 s; the offset then falls back toward its initial value.
            if (millis > 20000) {
                startTime = System.currentTimeMillis();
            }
            time = CommonUtils.divideMultiply(millis, 1000, 2, 3.14159f, 0.75f);
        }
    }


    @Override
    public void setSliderValue(float value){
        // Stored unscaled; whole-number values bring the red angle back to 0.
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
        // Direct assignment; replaced on the next animated onUpdate.
        time=i;
    }
}
