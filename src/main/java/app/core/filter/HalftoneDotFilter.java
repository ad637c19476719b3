/*
 * Turns each frame into a grid of cells on the GPU, and each cell takes the colour of its centre.
 * The shader also adds a shaded ring around a dot in each cell and darkens the cell borders. Only
 * the cell size can be changed: setSliderValue stores it, initLocations finds the sliderValue and
 * isActive uniforms in the linked program, and applyUniforms uploads both before each draw. A
 * nonzero isActive passes the input through.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

public class HalftoneDotFilter extends GlFilter{
    /**
     * Sets the cell width in texture units as (v + 0.01) / 10. So 0.5 gives 0.051, about 20 cells
     * per axis, and 0 gives 0.001. No range is enforced here.
     */
    public float sliderValue = 0.5F;
    public final String sliderValueUniform = "sliderValue";
    public int sliderValueLocation;

    public HalftoneDotFilter() {
        super();
        // Inside the shader the other two parameters are fixed at 0.5, which gives dotScaling 0.55
        // and borderWidth 0.85. With cell width w = 0.051, a pixel between radii 0.0115 and 0.0140
        // of its cell centre is scaled by 0.5 to 1.5, depending on its direction. A pixel whose
        // larger axis distance, doubled, exceeds 0.85 * w = 0.043 is scaled by 0.6. aspectRatioCal
        // is 1.0, so the adjusted coordinates equal the raw ones.
        String fragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform float sliderValue;\n" +
                        "uniform lowp int isActive;\n" +
                        " float sliderValue2=0.5;\n" +
                        " float sliderValue3=0.5;\n" +
                        "void main()\n" +
                        "{\n" +
                        "lowp float fractionalWidthOfPixel = (sliderValue+0.01) /10.0;\n" +
                        "               lowp float aspectRatioCal = 1.0;\n" +
                        "               lowp float dotScaling  = (sliderValue2*0.6)+0.25;\n" +
                        "               lowp float borderWidth = (sliderValue3*0.3)+0.7;\n" +
                        "               highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatioCal );\n" +
                        "               highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n" +
                        "               highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatioCal + 0.5 - 0.5 * aspectRatioCal));\n" +
                        "               highp vec2 adjustedSamplePos = vec2(samplePos.x, (samplePos.y * aspectRatioCal + 0.5 - 0.5 * aspectRatioCal));\n" +
                        "               highp float distanceFromSamplePoint = distance(adjustedSamplePos, textureCoordinateToUse);\n" +
                        "               lowp vec4 inputColor = texture2D(inputImageTexture, samplePos);\n" +
                        "               lowp float big = (fractionalWidthOfPixel * 0.5) * dotScaling;\n" +
                        "               lowp float Small = (fractionalWidthOfPixel * 0.5) * (dotScaling-0.1);\n" +
                        "               lowp float border = (fractionalWidthOfPixel * borderWidth);\n" +
                        "               if(distanceFromSamplePoint<big && distanceFromSamplePoint>Small)\n" +
                        "               {\n" +
                        "               inputColor *= dot(vec2(0.707),normalize(textureCoordinateToUse-adjustedSamplePos))*.5+1.;\n" +
                        "               }\n" +
                        "               lowp vec2 delta = abs(textureCoordinateToUse-adjustedSamplePos)*2.0;\n" +
                        "               lowp float sdis = max(delta.x,delta.y);\n" +
                        "\n" +
                        "               if(sdis > border)\n" +
                        "               {\n" +
                        "               inputColor *= 0.6;\n" +
                        "               }\n" +
                        "\t\t\t   if(isActive==0){\n" +
                        "               gl_FragColor = inputColor;\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}";
        setFragmentShader(fragmentShader);

    }
    @Override
    public void setSliderValue(float value) {
        // Only stores the value; it reaches the shader at the next applyUniforms.
        sliderValue = value;
    }
    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(sliderValueLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        sliderValueLocation = GLES20.glGetUniformLocation(program, sliderValueUniform);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }



}
