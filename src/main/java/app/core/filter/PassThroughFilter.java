/*
 * Copies each input texel to the output unchanged. Its shader declares neither sliderValue nor
 * isActive and it overrides nothing, so all uniform handling is the base GlFilter's.
 */
package app.core.filter;

import camera.pipeline.filter.GlFilter;

/**
 * The "None" entry: copies the input unchanged, so the active flag makes no difference.
 */
public class PassThroughFilter extends GlFilter {

    public PassThroughFilter() {
        setFragmentShader("precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main(){\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
    }
}
