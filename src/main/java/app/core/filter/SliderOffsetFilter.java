/*
 * Cuts each frame into vertical stripes on the GPU and slides neighbouring stripes up and down in
 * opposite directions. offset comes from onUpdate's elapsed time while the inherited animating
 * flag is set, or from setTime, and setSliderValue sets the stripe width. initLocations finds the
 * offset, sliderValue and isActive uniforms in the linked program, and applyUniforms uploads all
 * three before each draw. A nonzero isActive passes the input through.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class SliderOffsetFilter extends GlFilter {

    public float offset;
    public long startTime;
    public int offsetLocation;
    public String offsetUniform = "offset";
    public final String sliderValueUniform ="sliderValue";
    public int sliderValueLocation;
    /**
     * Sets the stripe width in pixels of an assumed 720-wide frame as 30 * (v + 0.05) + 0.2. So
     * 0.5 gives 16.7, about 43 stripes across.
     */
    public float sliderValue = 0.5F;
    public SliderOffsetFilter() {
        super();
        // Alternate stripes are shifted by -y1 or +y1, where y1 = abs(sin(x - y + phase)) * 0.04,
        // so no sample moves more than 4% of the height. The phase is mod(offset, 20) * 15,
        // because the second slider is fixed at 0.5.
        String fragmentShader = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float offset;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                " lowp float sliderValue2=0.5 ;\n" +
                " lowp float frameWidth=720.0;\n" +
                " lowp float frameHeight=1280.0;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                " vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "        lowp vec2 uv1 = uv;\n" +
                "        lowp vec2 uv2 = uv;\n" +
                "        lowp vec4 finalColor  = texture2D(inputImageTexture ,textureCoordinate );\n" +
                "        lowp float temDiv = (30.0  *(sliderValue+0.05))+ 0.2;  //2.0\n" +
                "        lowp float timeTemp  = mod(offset,20.0) * (sliderValue2*30.0);\n" +
                "        lowp float x  = mod(floor(uv1.x * frameWidth / temDiv), 2.0);\n" +
                "        lowp float x1 = mod(floor(0.2-uv2.x * frameWidth / temDiv), 2.0);\n" +
                "        lowp float y1 =abs(sin((uv1.x-uv1.y + timeTemp))) * 0.04;\n" +
                "        if (x1 == 0.0 )\n" +
                "        {\n" +
                "            finalColor =  texture2D(inputImageTexture, 1.0*(uv2 + vec2(0. , -y1)));\n" +
                "        }\n" +
                "        else\n" +
                "        {\n" +
                "            finalColor =  texture2D(inputImageTexture, 1.0*(uv1 + vec2(0. , y1)));\n" +
                "        }\n" +
                "\t\tif(isActive==0){\n" +
                "        gl_FragColor = finalColor;\n" +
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
            // Resets only the base time. This frame still uses the full diff, so offset restarts
            // near zero on the next frame.
            if (diff > 20000) {
                startTime = System.currentTimeMillis();
            }

            offset = CommonUtils.divideMultiply(diff, 1000, 2F, 3.14159F, 0.75F);
        }
    }


    @Override
    public void setSliderValue(float value) {
        // Stored unclamped; the shader sees it at the next applyUniforms.
        sliderValue = value;
    }

    @Override
    public void setTime(int offset) {
        // Overrides the animated value until the next onUpdate while animating.
        this.offset = offset;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, offset);
        GLES20.glUniform1f(sliderValueLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }
    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetUniform);
        sliderValueLocation = GLES20.glGetUniformLocation(program, sliderValueUniform);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
