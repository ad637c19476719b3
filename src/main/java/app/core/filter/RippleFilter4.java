/*
 * Overlays raindrop-like ripples on the input frame, using a GLSL fragment shader. A grid of
 * cells, each with its own hashed drop position and phase, sends out expanding rings whose slopes
 * bend the texture lookup and add a highlight. sliderValue sets the cell size, and onUpdate feeds
 * plain seconds to the offset uniform. applyUniforms sends both, plus isActive, once initLocations
 * has found their locations.
 */
package app.core.filter;

import android.opengl.GLES20;
import camera.pipeline.filter.GlFilter;

public class RippleFilter4 extends GlFilter {

    /**
     * The number of cells across the frame is resolution = 10*exp2(-3*(sliderValue + 0.01)):
     * sliderValue 0 gives about 9.8 cells, 0.5 about 3.5, and 1 about 1.2, so larger values mean
     * bigger ripples. For each pixel the loops visit the 5x5 cells around it. Each cell's ring
     * radius grows from 0 to 3 cell widths as its phase t = fract(0.3*mod(offset, 5) + hash) runs
     * from 0 to 1, and its strength fades by (1 - t)^2.
     */
    public RippleFilter4() {
        // The slope of the ring profile comes from a central difference with step 1e-3, (p2 -
        // p1)/0.002, applied along the direction from the pixel to the drop. The sum over 25 cells
        // is divided by 25 and turned into a normal. That normal shifts the lookup by
        // intensity*n.xy, with intensity swinging between 0.01 and 0.15, and adds a highlight of
        // 5*clamp(n·light, 0, 1)^6. uv/resolution gives back the original coordinate because
        // iResolution.y is 1.
        setFragmentShader(

        "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n"+
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n"+
                "uniform lowp int isActive;\n"+
                "\n" +
                "// Maximum number of cells a ripple can cross.\n" +
                "const lowp int MAX_RADIUS = 2;   //2\n" +
                "\n" +
                "// Set to 1 to hash twice. Slower, but less patterns.\n" +
                "const lowp int DOUBLE_HASH = 1;\n" +
                "\n" +
                "const lowp float HASHSCALE1 = .1031;\n" +
                "const lowp vec3  HASHSCALE3 = vec3(.0631, .0530, .0473);\n" +
                "\n" +
                "\n" +
                "lowp float hash12(lowp vec2 p)\n" +
                "{\n" +
                "    lowp vec3 p3  = fract(vec3(p.xyx) * HASHSCALE1 );\n" +
                "    p3 += dot(p3, p3.yzx + 19.19);\n" +
                "    return fract((p3.x + p3.y) * p3.z);\n" +
                "}\n" +
                "\n" +
                "lowp vec2 hash22(lowp vec2 p)\n" +
                "{\n" +
                "    lowp vec3 p3 = fract(vec3(p.xyx) * HASHSCALE3);\n" +
                "    p3 += dot(p3, p3.yzx+19.19);\n" +
                "    return fract((p3.xx+p3.yz)*p3.zy);\n" +
                "}\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
            " lowp vec2 U = textureCoordinate;\n"+
                "    lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "    lowp float tempTime = mod(offset,5.0) ;\n" +
                "    lowp float resolution = 10. * exp2(-3.*(sliderValue+0.01));\n" +
        "\n" +
                "    lowp vec2 uv = textureCoordinate.xy / iResolution.y * resolution;\n" +
                "    lowp vec2 p0 = floor(uv);\n" +
                "\n" +
                "\n" +
                "    lowp vec2 circles = vec2(0.);\n" +
                "\n" +
                "    for (int j = -MAX_RADIUS; j <= MAX_RADIUS; ++j)\n" +
                "    {\n" +
                "        for (int i = -MAX_RADIUS; i <= MAX_RADIUS; ++i)\n" +
                "        {\n" +
                "            lowp vec2 pi = p0 + vec2(i, j);\n" +
                "            lowp vec2 hsh;\n" +
                "\n" +
                "            if (DOUBLE_HASH == 1)\n" +
                "            {\n" +
                "                hsh = hash22(pi);\n" +
                "            }\n" +
                "            if (DOUBLE_HASH == 0)\n" +
                "            {\n" +
                "                hsh = pi;\n" +
                "            }\n" +
                "\n" +
                "            lowp vec2 p = pi + hash22(hsh);\n" +
                "\n" +
                "            lowp float t = fract(0.3*tempTime + hash12(hsh));\n" +
                "            lowp vec2  v = p - uv;\n" +
                "            lowp float d = length(v) - (float(MAX_RADIUS) + 1.)*t;\n" +
                "\n" +
                "            lowp float h = 1e-3;\n" +
                "            lowp float d1 = d - h;\n" +
                "            lowp float d2 = d + h;\n" +
                "            lowp float p1 = sin(31.*d1) * smoothstep(-0.6, -0.3, d1) * smoothstep(0., -0.3, d1);\n" +
                "            lowp float p2 = sin(31.*d2) * smoothstep(-0.6, -0.3, d2) * smoothstep(0., -0.3, d2);\n" +
                "            circles += 0.5 * normalize(v) * ((p2 - p1) / (2. * h) * (1. - t) * (1. - t));\n" +
                "        }\n" +
                "    }\n" +
                "    circles /= float((MAX_RADIUS*2+1)*(MAX_RADIUS*2+1));\n" +
                "\n" +
                "    lowp float intensity = mix(0.01, 0.15, smoothstep(0.1, 0.6, abs(fract(0.05*tempTime + 0.5)*2.-1.)));\n" +
                "    lowp vec3 n = vec3(circles, sqrt(1. - dot(circles, circles)));\n" +
                "    lowp vec3 color = texture2D(inputImageTexture, uv/resolution - intensity*n.xy).rgb + 5.*pow(clamp(dot(n, normalize(vec3(1., 0.7, 0.5))), 0., 1.), 6.);\n" +
        "if(isActive==0){\n" +
                "    gl_FragColor = vec4(color, 1.0);\n" +
        "\n" +
        "}else{\n" +
        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
        "}\n" +
                "}"
        );
        startTime = System.currentTimeMillis();
    }

    public long startTime;
    public float elapsedTime;
    public float sliderValue = 0.5f;

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Time is in plain seconds, not passed through divideMultiply, and it advances regardless of
        // animating.
        long time = System.currentTimeMillis() - startTime;
        float t = (float) time / 1000f;

        // At 20 s the clock restarts, but this frame still sends the full value, so offset peaks
        // near 20 before dropping. Inside the shader, mod(offset, 5) wraps it every 5 s anyway.
        if (t >= 20f) {
            startTime = System.currentTimeMillis();
        }
        elapsedTime = t;


    }

    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // initLocations must have run first, because until then the location fields hold 0, which
        // is a valid uniform location.
        GLES20.glUniform1f(timeLocation, elapsedTime);
        GLES20.glUniform1f(valueLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, isActive);

    }

    public String timeName = "offset";
    public int timeLocation;
    public final String valueName = "sliderValue";
    public int valueLocation;

    @Override
    public void initLocations() {
        super.initLocations();
        timeLocation = GLES20.glGetUniformLocation(program, timeName);
        valueLocation = GLES20.glGetUniformLocation(program, valueName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
