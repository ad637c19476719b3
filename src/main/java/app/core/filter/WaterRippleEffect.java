/*
 * Distorts the frame with an expanding ripple whose centre jumps to a new spot once a second.
 * onUpdate stores the seconds since startTimeMillis as elapsedSeconds and restarts the clock once
 * 20 seconds have passed. applyUniforms sends that value as offset after initLocations has found
 * its single location.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

/**
 * Ripple distortion with its own time base. Offset is plain elapsed seconds rather than
 * divideMultiply output, and no isActive uniform is queried or sent.
 */
public class WaterRippleEffect extends GlFilter {

    public int offsetLocation;
    public String offsetUniformName = "offset";

    public long startTimeMillis;
    public float elapsedSeconds;

    public WaterRippleEffect() {
        super();

        // With iResolution at 1, ps is 1, uv equals textureCoordinate and the CORRECT_TEXTURE_SIZE
        // block is compiled out. t = fract(offset) sets the ripple scale to t*100+1, so the waves
        // restart every whole second. get_center uses floor(offset+1.0), so offsets 2.4 and 2.9
        // both give 3, and nsin keeps the centre inside the unit square.
        String fragmentShader="precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform vec4  iMouse;   \n" +
                "#define CORRECT_TEXTURE_SIZE 0\n" +
                "#define TEXTURE_DOWNSCALE 2.0\n" +
                "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "#define VIEW_HEIGHT 0\n" +
                "#define VIEW_NORMALS 0\n" +
                "#define CHEAP_NORMALS 0\n" +
                "\n" +
                "#define nsin(x) (sin(x) * 0.5 + 0.5)\n" +
                "\n" +
                "float rand(vec2 uv, float t) {\n" +
                "    float seed = dot(uv, vec2(12.3435, 25.3746));\n" +
                "    return fract(sin(seed) * 234536.3254 + t);\n" +
                "}\n" +
                "\n" +
                "vec2 scale_uv(vec2 uv, vec2 scale, vec2 center) {\n" +
                "\treturn (uv - center) * scale + center;\n" +
                "}\n" +
                "\n" +
                "vec2 scale_uv(vec2 uv, vec2 scale) {\n" +
                "    return scale_uv(uv, scale, vec2(0.5));\n" +
                "}\n" +
                "\n" +
                "float create_ripple(vec2 coord, vec2 ripple_coord, float scale, float radius, float range, float height) {\n" +
                "\tfloat dist = distance(coord, ripple_coord);\n" +
                "    return sin(dist / scale) * height * smoothstep(dist - range, dist + range, radius);\n" +
                "}\n" +
                "\n" +
                "vec2 get_normals(vec2 coord, vec2 ripple_coord, float scale, float radius, float range, float height) {\n" +
                "    return vec2(\n" +
                "        create_ripple(coord + vec2(1.0, 0.0), ripple_coord, scale, radius, range, height) -\n" +
                "        create_ripple(coord - vec2(1.0, 0.0), ripple_coord, scale, radius, range, height),\n" +
                "        create_ripple(coord + vec2(0.0, 1.0), ripple_coord, scale, radius, range, height) -\n" +
                "        create_ripple(coord - vec2(0.0, 1.0), ripple_coord, scale, radius, range, height)\n" +
                "    ) * 0.5;\n" +
                "}\n" +
                "\n" +
                "vec2 get_center(vec2 coord, float t) {\n" +
                "    t = floor(t + 0.5 + 0.5);\n" +
                "    return vec2(\n" +
                "        nsin(t - cos(t + 2354.2345) + 2345.3),\n" +
                "        nsin(t + cos(t - 2452.2356) + 1234.0)\n" +
                "    ) * iResolution.xy;\n" +
                "}\n" +
                "\n" +
                "void main(){\n" +
                "vec2 ps = vec2(1.0) / iResolution.xy;\n" +
                "    vec2 uv = textureCoordinate * ps;\n" +
                "    #if CORRECT_TEXTURE_SIZE\n" +
                "    vec2 tex_size = vec2(textureSize(inputImageTexture, 0));\n" +
                "    uv = scale_uv(uv, (iResolution.xy / tex_size) * float(TEXTURE_DOWNSCALE));\n" +
                "    #endif\n" +
                "    float timescale = 1.0;\n" +
                "    float t = fract(offset * timescale);\n" +
                "    vec2 center = (iMouse.z > 0.0) ? iMouse.xy : get_center(textureCoordinate, offset * timescale);\n" +
                "    vec2 normals = get_normals(textureCoordinate, center, t * 100.0 + 1.0, 100.0, 200.0, 1000.0);\n" +
                "    gl_FragColor = vec4(normals, 0.5, 1.0);\n" +
                "    gl_FragColor = texture2D(inputImageTexture, uv + normals * ps);\n" +
                "}";

        // This class gives iMouse no location or upload, and GL sets uniforms to 0 at link, so
        // iMouse.z is 0 and get_center supplies the centre. normals is the halved central
        // difference of the ripple height, and the second gl_FragColor write, which samples at uv
        // plus normals, is the colour kept.
        this.setFragmentShader(fragmentShader);

        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        // Float seconds, so 1500 ms gives 1.5; there is no animating check, so the time advances
        // on every frame. At 20 or more the clock restarts, but this frame still uses the full
        // value, such as 20.01.
        final float time = (float)(System.currentTimeMillis() - startTimeMillis) / 1000.0f;
        if (time >= 20) {
            startTimeMillis = System.currentTimeMillis();
        }
        this.elapsedSeconds = time;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();

        // Upload time
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
    }

    @Override
    public void initLocations() {
        super.initLocations();

        // This single lookup serves every applyUniforms call, so it must run after the program
        // links.
        offsetLocation = GLES20.glGetUniformLocation(program, offsetUniformName);
    }
}
