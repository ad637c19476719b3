/*
 * Remaps colours through a lookup image. The constructor passes the drawable id to
 * MultiTextureFilter, and the table is then read through the second sampler. initLocations and
 * applyUniforms handle sliderValue and isActive as the other filters do. The shader scales blue to
 * 0..63, reads the two neighbouring blue tiles, blends them by the fraction and mixes the result
 * with the original by sliderValue.
 */
package app.core.filter;

import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.DrawableRes;

import gpu.filter.MultiTextureFilter;

/**
 * Colour lookup through a drawable (bound as inputImageTexture2): a 512x512 table of 8x8 tiles, one
 * per blue level out of 64, each indexed by red across and green down. sliderValue mixes the
 * looked-up colour with the original.
 */
public class LutFilter extends MultiTextureFilter {
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * 0 ignores the table; the default 0.5 is half table colour, half original.
     */
    public float sliderValue = 0.5f;

    public LutFilter(Context context, @DrawableRes int lutResId) {
        super(context, new int[]{lutResId});
        // In tile, the 0.5 / 512 offset and the 0.125 - 1 / 512 span put red and green values of 0
        // and 1 on the centres of a tile's first and last texels, so filtering does not blend in
        // the neighbouring tile.
        setFragmentShader("precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "vec2 tile(float blue, vec4 color){\n" +
                "vec2 quad = vec2(blue - floor(blue / 8.0) * 8.0, floor(blue / 8.0));\n" +
                "return quad * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
                "}\n" +
                "void main(){\n" +
                "highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "highp float blue = color.b * 63.0;\n" +
                "vec4 low = texture2D(inputImageTexture2, tile(floor(blue), color));\n" +
                "vec4 high = texture2D(inputImageTexture2, tile(ceil(blue), color));\n" +
                "vec4 mapped = mix(low, high, fract(blue));\n" +
                "gl_FragColor = vec4(mix(color.rgb, mapped.rgb, sliderValue), color.a);\n" +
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
        // Example: blue 0.5 gives 31.5, so tiles 31 (column 7, row 3) and 32 (column 0, row 4) are
        // read and mixed half and half. Red and green pick the spot inside each 64-pixel tile.
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
