/*
 * Animates a colour-fringe effect. The shader samples red and blue at opposite horizontal offsets,
 * shifts both in +y, and leaves green in place. The size of the offset pulses with a product of
 * sines of the time. onUpdate derives time from elapsed milliseconds while animating.
 * applyUniforms sends time as offset, along with the slider and the shared GlFilter.isActive flag,
 * using locations found in initLocations; a nonzero isActive makes the shader output the
 * unmodified texture.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class ChromaticAberrationFilter extends GlFilter {
    public long startTime;
    public float time;


    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * Horizontal spread factor; setSliderValue stores the raw slider value with no scaling.
     */
    public float sliderValue=0.5f;

    public ChromaticAberrationFilter() {
        // amount = 0.05*((1+sin 6p)*0.5*Π(1+0.5 sin kp))^3, with p = offset*1.2 and k = 16, 19,
        // 27. At p=0 it is 0.05*0.5^3 = 0.00625; it is 0 whenever sin 6p = -1, and it is bounded
        // by about 0.05*3.375^3 ≈ 1.92. Red moves by +amount*sliderValue in x and blue by
        // -amount*sliderValue. Both move by +amount*0.6 in y, and the colour is dimmed by
        // 1-amount/2.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n"+


                "void main()\n" +
                "{\n" +
            "              vec2 iResolution = vec2(1, 1);\n"+
                "              vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "              lowp float Distance =0.5;\n" +
                "              lowp float amount = 0.0 ;\n" +
                "              lowp float vertical = 0.6;\n" +
                "              lowp float horizontal = sliderValue;\n" +
               "              float power=offset;\n" +
                "              power *= (0.6*2.0);\n" +
                "              amount = (1.0 + sin(power*6.0)) * Distance;\n" +
                "              amount *= 1.0 + sin(power*16.0) * Distance;\n" +
                "              amount *= 1.0 + sin(power*19.0) * Distance;\n" +
                "              amount *= 1.0 + sin(power*27.0) * Distance;\n" +
                "              amount = pow(amount, 3.0);\n" +
                "              amount *= 0.05;\n" +
                "             vec3 col;\n" +
                "             col.r = texture2D(inputImageTexture, vec2(uv.x+(amount*horizontal),uv.y+(amount*vertical)) ).r;\n" +
                "             col.g = texture2D(inputImageTexture, uv ).g;\n" +
                "             col.b = texture2D(inputImageTexture, vec2(uv.x-(amount*horizontal),uv.y+(amount*vertical)) ).b;\n" +
                "             col *= (1.0 - amount * 0.5);\n" +

               "\t\t\t if(isActive==0){\n"+
                "\tgl_FragColor = vec4(col,1.0);\n"+
                "}else{\n"+
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}          \n"+
                "}");
        // Clock origin for onUpdate; time stays 0 until the first animated update.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Skipped when not animating, so time, and with it the fringe width, freezes.
        if (animating) {
            long endTime = System.currentTimeMillis();
            long millis = endTime - startTime;
            // Restarts the 20 s cycle; offset then jumps back, which shows as a sudden change in
            // fringe size.
            if (millis > 20000) {
                startTime = System.currentTimeMillis();
            }
            time = CommonUtils.divideMultiply(millis, 1000, 2, 3.14159f, 0.75f);
        }
    }


    @Override
    public void setSliderValue(float value){
        // Unscaled: at 0 the horizontal spread disappears, leaving only the shared vertical shift
        // of red and blue.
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
        // Sets time to the integer directly; it is overwritten on the next animated update.
        time=i;
    }
}
