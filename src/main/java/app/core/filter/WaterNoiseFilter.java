/*
 * Distorts the input frame like moving water, using a GLSL fragment shader. A rotating,
 * self-feeding noise field bends the texture lookup and tints its strongest spots toward a grey
 * set by sliderValue. onUpdate advances elapsedTime on every frame without checking animating, and
 * setTime is not overridden here. applyUniforms uploads elapsedTime as offset, along with
 * sliderValue and isActive, to locations from initLocations.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class WaterNoiseFilter extends GlFilter {

    /**
     * main scales textureCoordinate to the range 0..20, distorts it with p = water(uv + 2*offset)
     * + 2, and samples the texture at uv/20 + p/45, which is the original coordinate moved by
     * p/45. The grey weight is c = clamp((length(p)/7)^3, 0, 1): a length of 3.5 gives 0.125, and
     * any length of 7 or more replaces the colour with (sliderValue, sliderValue, sliderValue).
     * water applies abs(x)/dot(x,x) - 1 twice, so small fbm outputs become large.
     */
    public WaterNoiseFilter(){
        // noise2b is two-channel 2D simplex noise. One channel uses the hashed gradients at each
        // corner and the other uses gradients hashed at positions offset by 4.5; each is summed
        // with falloff h^4 and scaled by 70. Over six steps, fbm2 feeds its running sum back into
        // both the noise input and the next position, rotating each step's noise by m2. main must
        // set m2 from t = 1.5*offset before calling water, because nothing else assigns that
        // global.
        setFragmentShader(

                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform float offset;\n"+
                        "uniform lowp float sliderValue;\n"+
                        "uniform lowp int isActive;\n"+
                        "float hash( in vec2 p ) \n" +
                        "{\n" +
                        "    return fract(sin(p.x*15.32+p.y*35.78) * 43758.23);\n" +
                        "}\n" +
                        "\n" +
                        "vec2 hash2(vec2 p)\n" +
                        "{\n" +
                        "return vec2(hash(p*.754),hash(1.5743*p.yx+4.5891))-.5;\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "vec2 add = vec2(1.0, 0.0);\n" +
                        "\n" +
                        "vec2 noise2(vec2 x)\n" +
                        "{\n" +
                        "    vec2 p = floor(x);\n" +
                        "    vec2 f = fract(x);\n" +
                        "    f = f*f*(3.0-2.0*f);\n" +
                        "    \n" +
                        "    vec2 res = mix(mix( hash2(p),          hash2(p + add.xy),f.x),\n" +
                        "                    mix( hash2(p + add.yx), hash2(p + add.xx),f.x),f.y);\n" +
                        "    return res;\n" +
                        "}\n" +
                        "\n" +
                        "vec2 noise2b( in vec2 p )// Simplex Noise from IQ\n" +
                        "{\n" +
                        "    const float K1 = 0.366025404; // (sqrt(3)-1)/2;\n" +
                        "    const float K2 = 0.211324865; // (3-sqrt(3))/6;\n" +
                        "p /=2.;\n" +
                        "vec2 i = floor( p + (p.x+p.y)*K1 );\n" +
                        "\n" +
                        "    vec2 a = p - i + (i.x+i.y)*K2;\n" +
                        "    vec2 o = (a.x>a.y) ? vec2(1.0,0.0) : vec2(0.0,1.0); //vec2 of = 0.5 + 0.5*vec2(sign(a.x-a.y), sign(a.y-a.x));\n" +
                        "    vec2 b = a - o + K2;\n" +
                        "vec2 c = a - 1.0 + 2.0*K2;\n" +
                        "\n" +
                        "    vec3 h = max( 0.5-vec3(dot(a,a), dot(b,b), dot(c,c) ), 0.0 );\n" +
                        "\n" +
                        "vec3 nx = h*h*h*h*vec3( dot(a,hash2(i+0.0)), dot(b,hash2(i+o)), dot(c,hash2(i+1.0)));\n" +
                        "    vec3 ny = h*h*h*h*vec3( dot(a,hash2(i+4.5)), dot(b,hash2(i+o+4.5)), dot(c,hash2(i+1.0+4.5)));\n" +
                        "\n" +
                        "    return vec2(dot( nx, vec3(70.0) ),dot( ny, vec3(70.0) ));\n" +
                        "\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "mat2 m2;\n" +
                        "\n" +
                        "vec2 fbm2(vec2 x)\n" +
                        "{\n" +
                        "    vec2 r = vec2(0.0);\n" +
                        "    float a = 1.;\n" +
                        "    \n" +
                        "    for (int i = 0; i < 6; i++)\n" +
                        "    {\n" +
                        "        r += m2*noise2b(x+r)*a; \n" +
                        "        x +=.3*r+.4;\n" +
                        "    }     \n" +
                        "    return r;\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "vec2 water(vec2 x)\n" +
                        "{\n" +
                        "    x=fbm2(x);\n" +
                        "    x=abs(x)/dot(x,x)-1.;\n" +
                        "    return abs(x)/dot(x,x)-1.;\n" +
                        "}\n" +
                        "void main()\n" +
                        "{\n"+
                        "lowp vec2 iResolution = vec2( 1.0,1.0);\n"+
                        "vec2 uv = 2.*textureCoordinate.xy / iResolution.xy;\n"+
                        "     uv*=10.;\n"+
                        "    float t = 1.5*offset;\n" +
                        "    float st = sin(t), ct = cos(t);\n" +
                        "    m2 = mat2(ct,st,-st,ct);\n" +
                        "    vec2 p = water(uv+2.*offset)+2.;\n" +
                        "    float c = length(p)/7.;\n" +
                        "    c=clamp(pow(c,3.),0.,1.);\n" +
                        "    vec3 col=texture2D(inputImageTexture,uv/20.+p/45.).rgb;    \n" +
                        "    col=mix(col,vec3(sliderValue,sliderValue,sliderValue),c);\n" +
                        "\tif(isActive==0){\n" +
                        "    gl_FragColor = vec4(col,1.0);\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}"
        );
        startTime = System.currentTimeMillis();
    }
    /**
     * Comes from divideMultiply and is uploaded as offset; the shader uses 1.5*offset as m2's
     * rotation angle and adds 2*offset to the noise position.
     */
    public float elapsedTime;
    public long startTime;
    public float sliderValue = 0.5f;
    public String timeName = "offset";
    public int timeLocation;
    public final String valueName = "sliderValue";
    public int valueLocation;

    @Override
    public void onUpdate() {
        super.onUpdate();
        long time = System.currentTimeMillis() - startTime;

        // Restarts the clock after 20 s so the time handed to divideMultiply stays bounded. The
        // frame that trips the reset still uses the old value.
        if (time>20000) {
            startTime = System.currentTimeMillis();
        }
        elapsedTime = CommonUtils.divideMultiply(time, 1000, 2, 3.14159f, 0.75f);


    }

    @Override
    public void setSliderValue(float value) {
        sliderValue = value;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // Upload order does not matter, since each call targets its own location. initLocations
        // must have run first, because the fields start at 0, which is a valid location.
        GLES20.glUniform1f(valueLocation, sliderValue);
        GLES20.glUniform1f(timeLocation, elapsedTime);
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
}
