/*
 * Warps each frame with time-varying Hermite curves on the GPU and scales its brightness by a
 * slider value. While the inherited animating flag is set, onUpdate turns the milliseconds since
 * startTime into offset, and setSliderValue stores touchX. initLocations finds the offset, touchX
 * and isActive uniforms in the linked program, and applyUniforms uploads them before each draw. A
 * nonzero isActive passes the input through.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class HermiteGridFilter extends GlFilter {

    public float offset;
    /**
     * Set at construction, and reset in onUpdate once more than 20000 ms have passed.
     */
    public long startTime;
    public int offsetLocation;
    public String offsetUniform = "offset";

    public final String touchXUniform = "touchX";
    public int touchXLocation;
    /**
     * Brightness factor in the shader. While uv stays within 0 to 1, 0.05 * uv stays below fract's
     * wrap, so grid.x + grid.y is at most 0.1. The colour is then scaled by touchX plus at most 5%
     * of (1 - touchX). For example, touchX 0.5 at uv (1, 1) gives 0.525.
     */
    public float touchX = 0.5F;

    public HermiteGridFilter() {
        super();
        // Hermite with end values 0 and 1 keeps uv 0 and 1 fixed at the frame edges. In between,
        // the tangents bend the interior: each is 3 times two of the corner values a to d mixed
        // across uv, and each of those values moves through 0 to 1 as a sine of offset.
        String fragmentShader = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp int isActive;\n" +
                "#define iResolution vec2(1.0,1.0)\n" +
                "uniform float touchX;\n" +
                "uniform float touchY;\n" +
                "#define iMouse vec2(0.5,0.5) \n" +
                "float h00(float x) { return 2.*x*x*x - 3.*x*x + 1.; }\n" +
                "float h10(float x) { return x*x*x - 2.*x*x + x; }\n" +
                "float h01(float x) { return 3.*x*x - 2.*x*x*x; }\n" +
                "float h11(float x) { return x*x*x - x*x; }\n" +
                "float Hermite(float p0, float p1, float m0, float m1, float x)\n" +
                "{\n" +
                "return p0*h00(x) + m0*h10(x) + p1*h01(x) + m1*h11(x);\n" +
                "}\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "float a = sin(offset * 1.0)*0.5 + 0.5;\n" +
                "float b = sin(offset * 1.5)*0.5 + 0.5;\n" +
                "float c = sin(offset * 2.0)*0.5 + 0.5;\n" +
                "float d = sin(offset * 2.5)*0.5 + 0.5;\n" +
                "float y0 = mix(a, b, uv.x);\n" +
                "float y1 = mix(c, d, uv.x);\n" +
                "float x0 = mix(a, c, uv.y);\n" +
                "float x1 = mix(b, d, uv.y);\n" +
                "uv.x = Hermite(0., 1., 3.*x0, 3.*x1, uv.x);\n" +
                "uv.y = Hermite(0., 1., 3.*y0, 3.*y1, uv.y);\n" +
                "vec3 color = texture2D(inputImageTexture, vec2(uv.x, uv.y)).xyz;\n" +
                "vec2 grid = fract(0.05*iResolution.xy*uv);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = vec4(mix(touchX, 1., 0.5*(grid.x + grid.y))*color,1.0);\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";
        setFragmentShader(fragmentShader);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (animating) {
            long nowTime = System.currentTimeMillis();
            long diff = nowTime - startTime;
            if (diff > 20000) {
                startTime = System.currentTimeMillis();
            }

            // diff can slightly exceed 20000 on the frame that resets startTime. The next frame
            // starts again near zero, so offset jumps back at each reset.
            offset = CommonUtils.divideMultiply(diff, 1000, 2F, 3.14159F, 0.75F);
        }
    }

    @Override
    public void setSliderValue(float value) {
        touchX = value;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, offset);
        GLES20.glUniform1f(touchXLocation, touchX);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetUniform);
        touchXLocation = GLES20.glGetUniformLocation(program, touchXUniform);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }

    @Override
    public void setTime(int offset) {
        // Only GlFilter's handling applies; the local offset field is written by onUpdate.
        super.setTime(offset);
    }

}
