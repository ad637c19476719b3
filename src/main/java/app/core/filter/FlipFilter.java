/*
 * Mirrors horizontally by rewriting the sampling coordinate. With isActive 0, x becomes 1 - x, so
 * a pixel drawn at x = 0.2 takes its colour from x = 0.8, and y is untouched. There is no slider:
 * initLocations finds only isActive, applyUniforms uploads only that, and setSliderValue stays the
 * base class's.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

/**
 * Mirrors the image left to right.
 */
public class FlipFilter extends GlFilter {

    public FlipFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "vec2 uv = textureCoordinate;\n" +
                "if(isActive==0){\n" +
                "uv.x = 1.0 - uv.x;\n" +
                "}\n" +
                "gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "}");
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // Any value other than 0 shows the image unflipped.
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
