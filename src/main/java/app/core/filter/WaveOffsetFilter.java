/*
 * Folds each frame about its centre on the GPU and multiplies two sideways-shifted samples of it.
 * While the inherited animating flag is set, onUpdate turns the time since startTime into offset,
 * and setTime can also set it. initLocations finds the offset and isActive uniforms in the linked
 * program, and applyUniforms uploads both before each draw. A nonzero isActive passes the input
 * through.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class WaveOffsetFilter extends GlFilter {

    public float offset;
    public long startTime;
    public int offsetLocation;
    public String offsetUniform = "offset";

    public WaveOffsetFilter() {
        super();
        // abs(uv * 2 - 1) maps 0.25 and 0.75 both to 0.5, so the four quadrants mirror one
        // another. The two samples sit sin(x * y) to the left and right of the folded point. Their
        // product can only darken, since colour components are at most 1. Coordinates that leave 0
        // to 1 follow the texture's wrap setting.
        String fragmentShader = "precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform lowp int isActive;\n" +
                "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "void main(){\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "\n" +
                "    uv.x = (abs(uv.x*2.0-1.0));\n" +
                "    uv.y = (abs(uv.y*2.0-1.0));\n" +
                "    vec2 left  = vec2(uv.x - sin(uv.x*uv.y), uv.y);\n" +
                "    vec2 right = vec2(uv.x + sin(uv.x*uv.y), uv.y);\n" +
                "     \n" +
                "    vec4 color = texture2D(inputImageTexture, left) * texture2D(inputImageTexture, right);\n" +
                "\tif(isActive==0){\n" +
                "    gl_FragColor = color;\n" +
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
            // On the reset frame diff still exceeds 20000, so offset wraps back on the following
            // frame.
            if (diff > 20000) {
                startTime = System.currentTimeMillis();
            }

            // diff is in milliseconds; dividing by 1000 gives seconds for divideMultiply.
            offset = CommonUtils.divideMultiply(diff, 1000, 2F, 3.14159F, 0.75F);
        }
    }

    @Override
    public void setTime(int offset) {
        // Replaces the animated value only until the next onUpdate while animating.
        this.offset = offset;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, offset);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetUniform);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }

}
