/*
 * Draws a circular ripple whose centre is set by sliderValue and whose rings move with the offset
 * uniform. While animating is set, onUpdate derives elapsedSeconds from time since
 * startTimeMillis, while setTime writes it directly instead. applyUniforms uploads it with
 * sliderValue and the inherited isActive after initLocations has filled the location fields.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class RadialRippleEffect extends GlFilter {

    public int offsetLocation;
    public String offsetUniformName = "offset";
    public final String sliderValueUniformName = "sliderValue";
    public int sliderValueLocation;

    public long startTimeMillis;
    public float elapsedSeconds;
    public float sliderValue = 0.5f;

    @Override
    public void onUpdate() {
        super.onUpdate();

        // While animating is false, elapsedSeconds keeps its last value, so a value set
        // through setTime stays in use.
        if (animating) {
            final long time = System.currentTimeMillis() - startTimeMillis;
            if (time > 20000) {
                startTimeMillis = System.currentTimeMillis();
            }
            elapsedSeconds = CommonUtils.divideMultiply(time, 1000f, 2f, 3.14159f, 0.75f);
        }
    }

    public RadialRippleEffect() {
        super();

        // With iResolution at 1, a is the texture coordinate and p is its offset from
        // (sliderValue, sliderValue), so sliderValue 0.5 centres the ripple. A pixel at (0.7, 0.5)
        // has l 0.2, and the two smoothsteps confine the displacement d to a band of radii that
        // grows and shrinks with t = |sin(offset)|. The pow term adds more brightness where d.x is
        // larger, and any isActive other than 0 bypasses the effect.
        String fragmentShader =
                "precision highp float;\n" +
                        "varying lowp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "uniform lowp float sliderValue;\n" +
                        "uniform lowp int isActive;\n" +
                        "void main(){\n" +
                        "lowp vec3 iResolution = vec3(1.0,1.0,1.0);\n" +
                        "vec3  r = iResolution;\n" +
                        "    vec2  a = textureCoordinate/r.y; \n" +
                        "    vec2  p = a - r.xy * sliderValue / r.y;\n" +
                        "    float l = length(p);\n" +
                        "    float t = abs(sin(offset));\n" +
                        "    vec2  d = (p/l * 9.)*sin(l*60.-offset*9.)*.01 * smoothstep(1., .4, l / t) * smoothstep(0.1, 1., l * t);\n" +
                        "\tif(isActive==0){\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, a + d) + pow(d.x * 12. + .5, 8.);\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}";
        this.setFragmentShader(fragmentShader);

        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void setSliderValue(float sliderValue) {
        this.sliderValue = sliderValue;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();

        // Upload time
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        GLES20.glUniform1f(sliderValueLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void setTime(int elapsedSeconds) {
        // Stores whole seconds straight into the uploaded value; onUpdate overwrites it on the
        // next frame unless animating is false.
        this.elapsedSeconds = elapsedSeconds;
    }

    @Override
    public void initLocations() {
        super.initLocations();

        offsetLocation = GLES20.glGetUniformLocation(program, offsetUniformName);
        sliderValueLocation = GLES20.glGetUniformLocation(program, sliderValueUniformName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
