/*
 * Flashes the input texture between normal and colour-inverted. onUpdate derives time from elapsed
 * wall-clock milliseconds, and setTime can overwrite it. applyUniforms uploads time as offset,
 * with sliderValue and isActive, to locations that initLocations must resolve first.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class InvertFilter extends GlFilter{


    public final String sliderName="sliderValue";
    public String offsetName="offset";
    public float time;
    public float sliderValue=0.5f;
    public int offsetLocation;
    public int sliderLocation;

    public long startTime = System.currentTimeMillis();
    public InvertFilter() {
        // When isActive is 0, the pixel is inverted while mod(offset/3, 0.25) < 0.125, a toggle
        // with a period of 0.75 in offset. For example, offset 0.3 gives 0.1 and inverts, while
        // offset 0.45 gives 0.15 and does not. Alpha is kept, and any other isActive draws the
        // plain texture.
        setFragmentShader(
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform lowp float sliderValue;\n" +
                        "\n" +
                        "uniform lowp int isActive;\n"+
                        " const highp vec3 W = vec3(0.3333);\n" +
                        "void main()\n" +
                        "{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "if(isActive==0){\n"+
                        "if (mod(offset/3.0,0.25) < 0.125) {\n" +
                        "gl_FragColor = vec4((1.0 - gl_FragColor.rgb), gl_FragColor.w);\n" +
                        "}\n"+
                        "}else{\n"+
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                        "}\n"+
                        "}"
        );
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // While animating is false, time holds and the image stays in one state.
        if (animating) {
            long time = System.currentTimeMillis() - startTime;
            // restart the animation clock every 20 seconds
            if (time > 20000) {
                startTime = System.currentTimeMillis();
            }

            this.time = CommonUtils.divideMultiply(time, 1000f, 2f, 3.14159f, 3f / 4f);
        }
    }

    @Override
    public void setSliderValue(float progress) {
        sliderValue=progress;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // glUniform writes to the program currently in use, so this has to run while program is
        // bound.
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(sliderLocation, sliderValue);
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
    public void setTime(int rate) {
        // Lasts only until onUpdate runs with animating true, which recomputes time.
        time = rate;
    }

}
