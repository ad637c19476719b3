/*
 * Turns the input texture into a flickering, grainy, green-tinted monochrome image that starts
 * dark. onUpdate derives time from elapsed wall-clock milliseconds, and setTime can set it
 * directly. applyUniforms sends time as offset, together with sliderValue and isActive, to the
 * locations found by initLocations.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class GrainFilter extends GlFilter{


    public final String sliderName="sliderValue";
    public String offsetName="offset";
    public float time;
    public float sliderValue=0.5f;
    public int offsetLocation;
    public int sliderLocation;

    public long startTime = System.currentTimeMillis();

    public GrainFilter() {
        // hash returns fract(sin(n)·constant) in [0,1). The flicker term sin(hash(offset))·0.8 is
        // the same for every pixel, while the grain term hash(...)·sliderValue differs per pixel.
        // smoothstep(0.001, 3.5, offset)·1.5 rises from 0 to 1.5 as offset passes 3.5, so at
        // offset 0 the image is black. The result is collapsed to luma and tinted by (0.2, between
        // 1.4 and 1.5, 0.4).
        setFragmentShader(
                "precision highp float;\n" +
                        "varying lowp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n"+
                        "uniform float offset;\n" +
                        "uniform lowp float sliderValue;\n"+
                        "uniform lowp int isActive;\n"+
                        "float hash(in float n) { return fract(sin(n)*43758.5453123); }\n" +
                        "\n" +
                        "void main(){\n" +
                        " vec4 color;\n"+
                        "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                        "vec2 p = textureCoordinate.xy / iResolution.xy;\n" +
                        "vec2 u = p * 2. - 1.;\n" +
                        "vec2 n = u * vec2(iResolution.x / iResolution.y, 1.0);\n" +
                        "vec3 c = texture2D(inputImageTexture, p).xyz;\n" +
                        "// flicker, grain, vignette, fade in\n" +
                        "c += sin(hash(offset)) * 0.8;\n" +
                        "c += hash((hash(n.x) + n.y) * offset) * sliderValue;\n" +
                        "c *= smoothstep(length(n * n * n * vec2(0.075, 0.4)), 1.0, 0.4);\n" +
                        "c *= smoothstep(0.001, 3.5, offset) * 1.5;\n" +
                        "c = dot(c, vec3(0.2126, 0.7152, 0.0722)) \n" +
                        "  * vec3(0.2, 1.5 - hash(offset) * 0.1,0.4);\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor = vec4(c,1.0);\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}"
        );
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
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
    public void setTime(int rate) {
        // Overwritten by the next onUpdate while animating is true, so a value set here lasts only
        // while animation is off.
        time = rate;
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
        // Resolved after super.initLocations. A name that is not an active uniform yields −1, and
        // uploads to it are ignored.
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }

    @Override
    public void setSliderValue(float progress) {
        // Scales the per-pixel grain; 0 removes it.
        sliderValue=progress;
    }
}
