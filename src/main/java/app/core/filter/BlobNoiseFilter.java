/*
 * Draws animated white blobs over the camera image. A fragment shader measures each pixel's
 * distance to jittered points in a grid and lightens the pixel toward white by a falloff of that
 * distance. onUpdate turns elapsed wall-clock time into the time field, and applyUniforms uploads
 * it with the slider and the shared GlFilter.isActive flag. Those uploads use the locations that
 * initLocations looks up from program, so initLocations must run on the linked program first. When
 * isActive is nonzero, the shader outputs the texture unchanged.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class BlobNoiseFilter extends GlFilter {
    /**
     * Reference point for elapsed time: set in the constructor and moved forward by onUpdate once
     * more than 20 s have passed.
     */
    public long startTime;
    /**
     * Sent as the offset uniform, which main copies into T so the jittered points drift as it
     * grows.
     */
    public float time;


    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";
    public int sliderLocation;
    /**
     * Grid frequency sent to the shader; the default 10 equals what setSliderValue(0.2) would
     * store.
     */
    public float sliderValue=10;

    public BlobNoiseFilter() {
        // With iResolution fixed at (1,1), uv and r leave the coordinate as it is, so the grid has
        // sliderValue cells per texture unit on both axes. blobnoise returns
        // pow(0.5+0.5*cos(pi*clamp(2d,0,1)),5) for nearest-point distance d. So d=0 gives 1 (fully
        // white), d=0.25 gives 0.5^5 ≈ 0.031, and any d of 0.5 or more gives 0, which leaves the
        // original colour.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float sliderValue;\n" +
                "uniform lowp int isActive;\n"+
                "#define pi 3.1415926\n" +
                "float T;\n" +


                "// iq's hash function from https://www.shadertoy.com/view/MslGD8\n" +
                "vec2 hash( vec2 p ) { p=vec2(dot(p,vec2(127.1,311.7)),dot(p,vec2(269.5,183.3))); return fract(sin(p)*18.5453); }\n" +
                "float simplegridnoise(vec2 v)\n" +
                "{\n" +
                "    float s = 1. / 256.;\n" +
                "    vec2 fl = floor(v), fr = fract(v);\n" +
                "    float mindist = 1e9;\n" +
                "    for(int y = -1; y <= 1; y++)\n" +
                "        for(int x = -1; x <= 1; x++)\n" +
                "        {\n" +
                "            vec2 offset = vec2(x, y);\n" +
                "            vec2 pos = .5 + .5 * cos(2. * pi * (T*.1 + hash(fl+offset)) + vec2(0,1.6));\n" +
                "            mindist = min(mindist, length(pos+offset -fr));\n" +
                "        }\n" +
                "    \n" +
                "    return mindist;\n" +
                "}\n" +
                "\n" +
                "float blobnoise(vec2 v, float s)\n" +
                "{\n" +
                "    return pow(.5 + .5 * cos(pi * clamp(simplegridnoise(v)*2., 0., 1.)), s);\n" +
                "}\n" +
                "\n" +
                "float fractalblobnoise(vec2 v, float s)\n" +
                "{\n" +
                "    float val = 0.;\n" +
                "    const float n = 4.;\n" +
                "    for(float i = 0.; i < n; i++)\n" +
                "        //val += 1.0 / (i + 1.0) * blobnoise((i + 1.0) * v + vec2(0.0, iTime * 1.0), s);\n" +
                "    \tval += pow(0.5, i+1.) * blobnoise(exp2(i) * v + vec2(0, T), s);\n" +
                "\n" +
                "    return val;\n" +
                "}\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
            " T = offset;\n" +
                "    lowp vec2 iResolution = vec2(1.0,1.0);\n"+
                "    lowp vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "    vec2 r = vec2(1.0, iResolution.y / iResolution.x);\n" +
                "    float val = blobnoise(r * uv * sliderValue, 5.0);\n" +
                "\tif(isActive==0){\n"+
                "    gl_FragColor = mix(texture2D(inputImageTexture, uv), vec4(1.0), vec4(val));\n"+
                "}else{\n"+
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
                "}\n"+
                "}");
        // Starts the elapsed-time clock at construction, so the first animated frame counts from
        // here.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Only advances while animating; otherwise time keeps its last value, including one given
        // through setTime.
        if (animating) {
            long endTime = System.currentTimeMillis();
            long millis = endTime - startTime;
            // Past 20 s the clock restarts, but this frame still uses the full millis, so on the
            // next frame time drops back near its starting value.
            if (millis > 20000) {
                startTime = System.currentTimeMillis();
            }
            time = CommonUtils.divideMultiply(millis, 1000, 2, 3.14159f, 0.75f);
        }
    }


    @Override
    public void setSliderValue(float value){
        // Scales the slider by 50: 0.2 gives 10 cells per unit and 1.0 gives 50.
        this.sliderValue = value*50;

    }
    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(sliderLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, GlFilter.isActive);

    }

    @Override
    public void initLocations() {
        super.initLocations();
        // A name missing from the linked shader makes glGetUniformLocation return -1, and GL
        // ignores uploads to -1.
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }
    @Override
    public void setTime(int i){
        // Overwrites time directly; the next animated onUpdate replaces it.
        time=i;
    }
}
