/*
 * Bends the input texture into circular ripples around the centre that move with the offset
 * uniform. onUpdate feeds time from elapsed wall-clock milliseconds, and setTime can set it while
 * animation is off. applyUniforms sends time and isActive to locations that initLocations must
 * find first.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class RippleFilter3 extends GlFilter{

    public String offsetName="offset";
    public float time;
    public int offsetLocation;
    public long startTime = System.currentTimeMillis();

    public RippleFilter3() {
        // (w, h) points from the pixel to the centre, and its length is the distance. Each pixel
        // samples along that direction by cos(10·distance − 10·offset)·0.05, so the shift is at
        // most 0.05. A given phase lies at a larger distance as offset grows, which makes the
        // rings travel outward.
        setFragmentShader(
                "precision highp float;\n" +
                        "varying lowp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "uniform lowp int isActive;\n" +
                        "void main(){\n" +
                        "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                        "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                        "float w = (0.5 - (uv.x)) * (iResolution.x / iResolution.y);\n" +
                        "float h = 0.5 - uv.y;\n" +
                        "float distanceFromCenter = sqrt(w * w + h * h);\n" +
                        "float sinArg = distanceFromCenter * 10.0 - offset * 10.0;\n" +
                        "float slope = cos(sinArg) ;\n" +
                        "vec4 color = texture2D(inputImageTexture, uv + normalize(vec2(w, h)) * slope * 0.05);\n" +
                        "if(isActive==0){\n"+
                        "gl_FragColor = color;\n"+
                        "}else{\n"+
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                        "}\n"+
                        "}"
        );
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // While animating is false, time keeps its last value.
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
        // onUpdate replaces this whenever animating is true.
        time = rate;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }
}
