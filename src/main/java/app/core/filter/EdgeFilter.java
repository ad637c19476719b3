/*
 * Outlines edges in a fragment shader that reads the luminance of the eight neighbours of each
 * pixel. initLocations finds texelSize, sliderValue and isActive. applyUniforms recomputes
 * texelSize from the current width and height on every draw, so a size change is picked up on the
 * next frame. The Sobel gradients gx and gy are combined by length, scaled, clamped to 0..1 and
 * written as grey with the pixel's own alpha.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

/**
 * Sobel edge detection on luminance: edges light on black. sliderValue scales the edge strength
 * (0.5 to 2.5 times).
 */
public class EdgeFilter extends GlFilter {
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * The default 0.5 gives a scale of 1.5.
     */
    public float sliderValue = 0.5f;
    public int texelSizeLocation;

    public EdgeFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform vec2 texelSize;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "float lum(vec2 d){\n" +
                "return dot(texture2D(inputImageTexture, textureCoordinate + d * texelSize).rgb, vec3(0.299, 0.587, 0.114));\n" +
                "}\n" +
                "void main(){\n" +
                "vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "float tl = lum(vec2(-1.0, 1.0)); float t = lum(vec2(0.0, 1.0)); float tr = lum(vec2(1.0, 1.0));\n" +
                "float l = lum(vec2(-1.0, 0.0)); float r = lum(vec2(1.0, 0.0));\n" +
                "float bl = lum(vec2(-1.0, -1.0)); float b = lum(vec2(0.0, -1.0)); float br = lum(vec2(1.0, -1.0));\n" +
                "float gx = tr + 2.0 * r + br - tl - 2.0 * l - bl;\n" +
                "float gy = tl + 2.0 * t + tr - bl - 2.0 * b - br;\n" +
                "float edge = clamp(length(vec2(gx, gy)) * (0.5 + sliderValue * 2.0), 0.0, 1.0);\n" +
                "gl_FragColor = vec4(vec3(edge), color.a);\n" +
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
        // Worked example at the default: where the left column has luminance 0 and the right
        // column 1, gx = 1 + 2 + 1 = 4 and gy = 0. The edge value is then 4 * 1.5 = 6, clamped to
        // 1 (white). A flat area gives gx = gy = 0 and stays black.
        GLES20.glUniform1f(sliderLocation, sliderValue);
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
