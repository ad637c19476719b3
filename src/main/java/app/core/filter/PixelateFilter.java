/*
 * Pixelates with one fragment shader. With isActive 0, the texture coordinate is snapped to the
 * centre of its cell in a grid of cells by cells, and that centre is sampled, so every pixel in a
 * cell shares one colour. initLocations finds sliderValue and isActive, applyUniforms uploads them
 * each draw, and setSliderValue only stores the value.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

/**
 * Samples the image in square blocks; a higher sliderValue gives fewer, larger blocks (120 down to
 * 12 across).
 */
public class PixelateFilter extends GlFilter {
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * The default 0.5 gives cells = 66.
     */
    public float sliderValue = 0.5f;

    public PixelateFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "float cells = mix(120.0, 12.0, sliderValue);\n" +
                "vec2 uv = (floor(textureCoordinate * cells) + 0.5) / cells;\n" +
                "gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "}else{\n" +
                "gl_FragColor = color;\n" +
                "}\n" +
                "}");
    }

    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(sliderLocation, sliderValue);
        // Worked example at the default: x = 0.503 gives floor(0.503 * 66) = 33, and (33 + 0.5) /
        // 66 ≈ 0.5076 is sampled. The grid uses the same count across texture width and height, so
        // a cell is 1/cells of each.
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
