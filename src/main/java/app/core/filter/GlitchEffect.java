/*
 * Runs a glitch shader over the whole frame: rows slide sideways, the red, green and blue samples
 * split by a row-wise noise amount, and the frame occasionally rolls vertically. Unlike the
 * slider-driven effects, onUpdate refreshes elapsedSeconds on every frame with no animating check.
 * applyUniforms uploads that value as offset together with the inherited isActive. initLocations
 * must fill offsetLocation and isActiveLocation before the first applyUniforms.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

/**
 * Full-frame glitch effect. The shader shifts rows and splits the red, green and blue samples
 * sideways, driven by the offset uniform that onUpdate refreshes each frame.
 */
public class GlitchEffect extends GlFilter {

    public int offsetLocation;
    public String offsetUniformName = "offset";

    public long startTimeMillis;
    public float elapsedSeconds;

    public GlitchEffect() {
        super();

        // In the shader, noise(p, oct) sums two layers of value noise weighted 1/2 and 1/4,
        // multiplying p by m between them. glitch grows as cos(offset*0.5) rises, and when noise
        // at the current offset times glitch exceeds 0.62, every row rolls vertically by one
        // shared amount, wrapped by mod into 0 to 1. nh depends only on uv.y, so each row shifts
        // as one, while hash(uv) adds per-pixel jitter, scaled down when glitch is below 1.
        final String fragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform float offset;\n" +
                        "uniform lowp int isActive;\n" +
                        "float hash(vec2 p) {\n" +
                        "float h = dot(p,vec2(127.1,311.7));\n" +
                        "return -1.0 + 2.0*fract(sin(h)*43758.5453123);\n" +
                        "}\n" +
                        "float noise(vec2 p) {\n" +
                        "vec2 i = floor(p);\n" +
                        "vec2 f = fract(p);\n" +
                        "vec2 u = f*f*(3.0-2.0*f);\n" +
                        "return mix(mix(hash( i + vec2(0.0,0.0) ), \n" +
                        "hash( i + vec2(1.0,0.0) ), u.x),\n" +
                        "mix( hash( i + vec2(0.0,1.0) ), \n" +
                        "hash( i + vec2(1.0,1.0) ), u.x), u.y);\n" +
                        "}\n" +
                        "float noise(vec2 p, int oct) {\n" +
                        "mat2 m = mat2( 1.6,  1.2, -1.2,  1.6 );\n" +
                        "float f  = 0.0;\n" +
                        "for(int i = 1; i < 3; i++){\n" +
                        "float mul = 1.0/pow(2.0, float(i));\n" +
                        "f += mul*noise(p); \n" +
                        "p = m*p;\n" +
                        "}\n" +
                        "return f;\n" +
                        "}\n" +
                        "void main()\n" +
                        "{\n" +
                        "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                        " vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                        "float glitch = pow(cos(offset*0.5)*1.2+1.0, 1.2);\n" +
                        "    \n" +
                        "    \n" +
                        "    if(noise(offset+vec2(0, 0))*glitch > 0.62){\n" +
                        "uv.y = mod(uv.y+noise(vec2(offset*4.0, 0)), 1.0);\n" +
                        "}\n" +
                        "vec2 hp = vec2(0.0, uv.y);\n" +
                        "float nh = noise(hp*7.0+offset*10.0, 3) * (noise(hp+offset*0.3)*0.8);\n" +
                        "nh += noise(hp*100.0+offset*10.0, 3)*0.02;\n" +
                        "float rnd = 0.0;\n" +
                        "if(glitch > 0.0){\n" +
                        "rnd = hash(uv);\n" +
                        "if(glitch < 1.0){\n" +
                        "rnd *= glitch;\n" +
                        "}\n" +
                        "}\n" +
                        "nh *= glitch + rnd;\n" +
                        "float r = texture2D(inputImageTexture, uv+vec2(nh, 0.08)*nh).r;\n" +
                        "float g = texture2D(inputImageTexture, uv+vec2(nh-0.07, 0.0)*nh).g;\n" +
                        "float b = texture2D(inputImageTexture, uv+vec2(nh, 0.0)*nh).b;\n" +
                        "vec3 col = vec3(r, g, b);\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor = vec4(col.rgb, 1.0);\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}";
        // The channel reads in the shader use different offsets: red also moves 0.08*nh
        // vertically, and green moves 0.07*nh less along x than blue, which splits the colours.
        this.setFragmentShader(fragmentShader);

        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        // Measured from startTimeMillis; restarting after 20000 ms keeps the value fed to
        // divideMultiply bounded.
        final long time = System.currentTimeMillis() - startTimeMillis;
        if (time > 20000) {
            startTimeMillis = System.currentTimeMillis();
        }
        elapsedSeconds = CommonUtils.divideMultiply(time, 1000f, 2f, 3.14159f, 0.75f);
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();

        // Upload time
        GLES20.glUniform1f(offsetLocation, elapsedSeconds);
        // The shader shows the glitch only while isActive is 0; any other value draws the frame
        // unchanged.
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();

        offsetLocation = GLES20.glGetUniformLocation(program, offsetUniformName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
