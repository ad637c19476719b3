/*
 * Sharpens in one fragment shader by reading the four direct neighbours of each pixel, one texel
 * apart. applyUniforms recomputes texelSize from the current width and height on every draw and
 * uploads it with sliderValue and isActive; initLocations finds all three. The output is centre *
 * (1 + 4k) - sum * k with k = sliderValue * 2, that is the centre plus k times its difference from
 * the neighbours, clamped to 0..1.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

/**
 * Sharpens by subtracting the four neighbouring pixels from the centre; sliderValue 0 leaves the
 * image as is, 1 is the strongest.
 */
public class SharpenFilter extends GlFilter {
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * The default 0.5 gives k = 1.
     */
    public float sliderValue = 0.5f;
    public int texelSizeLocation;

    public SharpenFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform vec2 texelSize;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "vec3 sum = texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb\n" +
                " + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb\n" +
                " + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb\n" +
                " + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb;\n" +
                "float k = sliderValue * 2.0;\n" +
                "gl_FragColor = vec4(clamp(color.rgb * (1.0 + 4.0 * k) - sum * k, 0.0, 1.0), color.a);\n" +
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
        // One pixel of the current output size, in texture coordinates.
        GLES20.glUniform2f(texelSizeLocation, 1f / getWidth(), 1f / getHeight());
        GLES20.glUniform1f(sliderLocation, sliderValue);
        // Worked example at k = 1: a centre of 0.6 with neighbours of 0.5 gives 0.6 * 5 - 2.0 =
        // 1.0. A flat area, where the sum is four times the centre, comes out unchanged.
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        texelSizeLocation = GLES20.glGetUniformLocation(program, "texelSize");
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
