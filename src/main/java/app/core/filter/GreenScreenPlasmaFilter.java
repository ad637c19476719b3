/*
 * Replaces green-screen pixels of the input frame with an animated rainbow plasma, using a GLSL
 * fragment shader. While animating is set, onUpdate turns wall-clock time since startTime into
 * elapsedTime. applyUniforms uploads elapsedTime as offset, along with sliderValue and isActive,
 * and initLocations must resolve those uniform locations against the linked program before the
 * first upload. When isActive is nonzero, the shader passes the input through unchanged.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class GreenScreenPlasmaFilter extends GlFilter {

    /**
     * The plasma sums four sines of the pixel position scaled by 2.5. Their phases start at fixed
     * values and advance by offset times a rate proportional to speed = sliderValue*12. The sum
     * lies in [-4,4] and maps through (4+n)/4 mod 1 to a hue. The input's red channel is then
     * added, and rainbow wraps the hue into [0,1) and turns it into RGB, e.g. 0 gives red and 1/3
     * gives green.
     */
    public GreenScreenPlasmaFilter(){
        // Keying measures each pixel's distance to the key colour (0.173, 0.5, 0.106) and scales
        // it by the largest possible distance, sqrt(3), into a greenness. Alpha ramps from 0 at
        // greenness 0.7 to 1 at 0.9. A pixel at greenness 0.8 is therefore half input and half
        // plasma, and one exactly at the key colour is all plasma.
        setFragmentShader(

        "precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n"+
                "uniform lowp float sliderValue;\n"+

                "uniform lowp int isActive;\n"+
                "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "vec3 rainbow(float h) {\n" +
                "h = mod(mod(h, 1.0) + 1.0, 1.0);\n" +
                "float h6 = h * 6.0;\n" +
                "float r = clamp(h6 - 4.0, 0.0, 1.0) +\n" +
                "clamp(2.0 - h6, 0.0, 1.0);\n" +
                "float g = h6 < 2.0\n" +
                "? clamp(h6, 0.0, 1.0)\n" +
                ": clamp(4.0 - h6, 0.0, 1.0);\n" +
                "float b = h6 < 4.0\n" +
                "? clamp(h6 - 2.0, 0.0, 1.0)\n" +
                ": clamp(6.0 - h6, 0.0, 1.0);\n" +
                "return vec3(r, g, b);\n" +
                "}\n" +
                "\n" +
                "vec3 plasma(vec2 fragCoord)\n" +
                "{\n" +

                "float speed = sliderValue*12.0;\n" +
                "\n" +
                "float scale =2.5;\n" +
                "\n" +
                " float startA = 563.0 / 512.0;\n" +
                " float startB = 233.0 / 512.0;\n" +
                " float startC = 4325.0 / 512.0;\n" +
                " float startD = 312556.0 / 512.0;\n" +
                "\n" +
                " float advanceA = 6.34 / 512.0 * 18.2 * speed;\n" +
                " float advanceB = 4.98 / 512.0 * 18.2 * speed;\n" +
                " float advanceC = 4.46 / 512.0 * 18.2 * speed;\n" +
                " float advanceD = 5.72 / 512.0 * 18.2 * speed;\n" +
                "\n" +

                "vec2 uv = fragCoord * scale / iResolution.xy;\n" +
                "\n" +

                "float a = startA + offset * advanceA;\n" +
                "float b = startB + offset * advanceB;\n" +
                "float c = startC + offset * advanceC;\n" +
                "float d = startD + offset * advanceD;\n" +
                "\n" +
                "float n = sin(a + 3.0 * uv.x) +\n" +
                "sin(b - 4.0 * uv.x) +\n" +
                "sin(c + 2.0 * uv.y) +\n" +
                "sin(d + 5.0 * uv.y);\n" +
                "\n" +
                "n = mod(((4.0 + n) / 4.0), 1.0);\n" +
                "\n" +
                "vec2 tuv = fragCoord.xy / iResolution.xy;\n" +
                "n += texture2D(inputImageTexture, tuv).r;\n" +
                "\n" +
                "return rainbow(n);\n" +

                "}\n" +
                "void main(){\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "\n" +
                "vec3 green = vec3(0.173, 0.5, 0.106);\n" +
                "vec3 britney = texture2D(inputImageTexture, uv).rgb;\n" +
                "float greenness = 1.0 - (length(britney - green) / length(vec3(1, 1, 1)));\n" +
                "float britneyAlpha = clamp((greenness - 0.7) / 0.2, 0.0, 1.0);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = vec4(britney * (1.0 - britneyAlpha), 1.0) + vec4(plasma(textureCoordinate) * britneyAlpha, 1.0);\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n"
               +"}"
        );
        // Starts the clock that onUpdate measures elapsed milliseconds from.
        startTime = System.currentTimeMillis();
    }

    public long startTime;
    public float elapsedTime;
    public float sliderValue = 0.5f;


    public String timeName = "offset";
    public int timeLocation;

    public final String valueName = "sliderValue";
    public int valueLocation;

    @Override
    public void onUpdate() {
        super.onUpdate();
        // With animation off, elapsedTime holds whatever setTime or the last update left in
        // it.
        if(animating) {
            long time = System.currentTimeMillis() - startTime;

            // After 20 s the clock restarts; this frame still uses the old, larger time, and the
            // next one starts near zero.
            if (time > 20000) {
                startTime = System.currentTimeMillis();
            }
            elapsedTime = CommonUtils.divideMultiply(time, 1000, 2, 3.14159f, 0.75f);
        }
    }

    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }

    @Override
    public void applyUniforms() {
        // Sends the values last set by onUpdate, setTime and setSliderValue. initLocations must
        // have run first, because until then the location fields hold 0, which is itself a valid
        // location.
        super.applyUniforms();
        GLES20.glUniform1f(timeLocation, elapsedTime);
        GLES20.glUniform1f(valueLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);

    }

    @Override
    public void initLocations() {
        super.initLocations();
        // A name that the linked program lacks yields -1, and GL ignores uploads to -1.
        timeLocation = GLES20.glGetUniformLocation(program, timeName);

        valueLocation = GLES20.glGetUniformLocation(program, valueName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }

    @Override
    public void setTime(int elapsedTime) {
        // The int argument replaces elapsedTime outright, and the next onUpdate overwrites it
        // while animating is set.
        this.elapsedTime= elapsedTime;
    }
}
