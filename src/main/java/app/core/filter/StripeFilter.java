/*
 * Flickers the outer quarters of the input texture with inverted copies taken from near the
 * middle, leaving the central half alone. onUpdate derives time from elapsed wall-clock
 * milliseconds. applyUniforms uploads time as offset, with sliderValue and isActive, to locations
 * that initLocations must resolve first.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class StripeFilter extends GlFilter{


    public final String sliderName="sliderValue";
    public String offsetName="offset";
    public float time;
    public float sliderValue=0.5f;
    public int offsetLocation;
    public int sliderLocation;

    public long startTime = System.currentTimeMillis();

    public StripeFilter() {
        // Pixels with x in [0.25, 0.75] keep their colour. Outside that range, when mod(offset,
        // 0.10) < 0.05, the right strip subtracts 0.5, both strips then add 0.375, and the sample
        // is colour-inverted. For example, x 0.1 reads 0.475 and x 0.8 reads 0.675, so the left
        // strip shows [0.375, 0.625) and the right strip shows (0.625, 0.875]. In the other half
        // of each 0.10 period, the strips show the plain texture.
        setFragmentShader(
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform lowp float sliderValue;\n" +
                        "\n" +
                        "uniform lowp int isActive;\n" +
                        "const highp vec3 W = vec3(0.3333);\n" +
                        "highp float rand(highp vec2 co) {\n" +
                        "     return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n" +
                        " }\n" +
                        "void main()\n" +
                        "{\n" +
                        "     highp vec2 uv = textureCoordinate;\n" +
                        "     if (uv.x >= 0.25 && uv.x <= 0.75) {\n" +
                        "         gl_FragColor = texture2D(inputImageTexture,uv);\n" +
                        "     } else {\n" +
                        "         if (mod(offset,0.10) < 0.05) {\n" +
                        "             if (uv.x >= 0.75) {\n" +
                        "                 uv.x -= 0.5;\n" +
                        "             }\n" +
                        "             uv.x += 0.375;\n" +
                        "             gl_FragColor = texture2D(inputImageTexture,uv);\n" +
                        "             gl_FragColor = vec4((1.0 - gl_FragColor.rgb), gl_FragColor.w);\n" +
                        "         } else {\n" +
                        "             gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                        "         }\n" +
                        "     }\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor = gl_FragColor;\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}"
        );
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // While animating is false, time stays fixed and the strips stop flickering.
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
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // Resolved after super.initLocations. A name that is not an active uniform gives −1, and
        // uploads to it are ignored.
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }

    @Override
    public void setTime(int rate) {
        // rate only reaches GlFilter.setTime. This class assigns nothing here, so only onUpdate
        // sets time.
        super.setTime(rate);
    }

}
