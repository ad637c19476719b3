/*
 * Renders a double exposure of the input texture: the shader averages each pixel with a copy
 * shifted sideways by an amount that swings with the offset uniform. onUpdate turns elapsed
 * wall-clock milliseconds into the time field and setSliderValue sets the size of the shift.
 * initLocations resolves the uniform locations in program and applyUniforms uploads time,
 * sliderValue and isActive, so initLocations has to run first.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class BlendFilter extends GlFilter{


    public final String sliderName="sliderValue";
    public String offsetName="offset";
    public float time;
    /**
     * Default 0.05 is what setSliderValue stores for a progress of 0.5.
     */
    public float sliderValue=0.05f;
    public int offsetLocation;
    public int sliderLocation;

    public long startTime = System.currentTimeMillis();
    public BlendFilter() {
        // With iResolution fixed at (1,1), uv equals textureCoordinate. The second sample moves in
        // x by (sin(2·offset) − cos(offset))·sliderValue, so at offset 0 and the default slider it
        // reads 0.05 to the left. isActive 0 draws the blend; any other value draws the plain
        // texture.
        setFragmentShader(
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform float offset;\n" +
                        "uniform lowp float sliderValue;\n" +
                        "uniform lowp int isActive;\n" +
                        "void main()\n" +
                        "{\n" +
                        "\tlowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                        "\tvec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                        "\tfloat magnitude = sliderValue;\n" +
                        "\tvec3 color = texture2D(inputImageTexture, uv).rgb;\n" +
                        "\tcolor += texture2D(inputImageTexture, uv+vec2(sin(offset*2.0)*magnitude - cos(offset)*magnitude, 0.)).rgb;\n" +
                        "\tcolor /= 2.0;\n" +
                        "\tif(isActive==0){\n" +
                        "\t\tgl_FragColor = vec4(color, 1.0);\n" +
                        "\t}else{\n" +
                        "\t\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "\t}\n" +
                        "}"
        );
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // While animating is false, time keeps its last value and the shift freezes.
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
        // The shader uses the stored value directly as a fraction of texture width, so progress 1
        // gives a factor of 0.1.
        sliderValue=progress/10;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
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
        // The superclass cannot write this class's own time field, so rate does not reach the
        // offset uniform that applyUniforms sends.
        super.setTime(rate);
    }

}
