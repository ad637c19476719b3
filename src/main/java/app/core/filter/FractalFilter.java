/*
 * Modulates the camera image with a noise-and-rings pattern that the shader builds from the input
 * texture itself. onUpdate advances time from elapsed wall-clock milliseconds. applyUniforms sends
 * time, touchXValue and isActive to the locations that initLocations resolved in program, so
 * initLocations must run first.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

/**
 * Multiplies the image by an animated fractal ring pattern. setSliderValue drives the touchX uniform.
 */
public class FractalFilter extends GlFilter{


    /**
     * Read only in initLocations, where it must match the offset uniform declared in the shader.
     */
    public String offsetName="offset";
    public float time;

    public final String touchXName="touchX";
    public float touchXValue=0.5f;
    public int offsetLocation;
    public int touchXLocation;

    public long startTime = System.currentTimeMillis();

    /**
     * noise reads the red channel of inputImageTexture at x·0.0125, so the pattern follows the
     * picture's content. fbm sums five octaves (i = 1..5) of |2·(noise − 0.5)| weighted 1, 1/2,
     * 1/4, 1/8 and 1/16, so it can reach at most 1.9375. dualfbm warps its domain with two more
     * fbm calls, then rotates it by time·0.2.
     */
    public FractalFilter() {
        // In main, p spans −2..2 around the centre and is divided by exp(mod(time·10, π)), a
        // factor that cycles from 1 up to about 23 and makes circ's log-spaced rings zoom. rz is
        // then scaled by |touchX − circ(p)|^touchX. Because circ is at least 0.2, touchX 0 makes
        // that factor 1 and leaves only the noise. The colour 1/rz multiplies the original pixel,
        // so a low rz brightens it.
        setFragmentShader(
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform lowp int isActive;\n"+
                        "#define iResolution vec2(1.0,1.0)\n" +
                        "uniform float touchX;\n" +
                        "uniform float touchY;\n" +
                        "#define iMouse vec2(0.5,0.5) \n" +
                        "#define time offset*0.15\n" +
                        "#define tau 6.2831853\n" +
                        "mat2 makem2(in float theta){float c = cos(theta);float s = sin(theta);return mat2(c,-s,s,c);}\n" +
                        "float noise( in vec2 x ){return texture2D(inputImageTexture, x*.0125).x;}\n" +
                        "\n" +
                        "float fbm(in vec2 p)\n" +
                        "{\n" +
                        "float z=1.;\n" +
                        "float rz = 0.;\n" +
                        "vec2 bp = p;\n" +
                        "for (float i= 1.;i < 6.;i++)\n" +
                        "{\n" +
                        "rz+= abs((noise(p)-0.5)*2.)/z;\n" +
                        "z = z*2.;\n" +
                        "p = p*2.;\n" +
                        "}\n" +
                        "return rz;\n" +
                        "}\n" +
                        "\n" +
                        "float dualfbm(in vec2 p)\n" +
                        "{\n" +
                        "    //get two rotated fbm calls and displace the domain\n" +
                        "vec2 p2 = p*.7;\n" +
                        "vec2 basis = vec2(fbm(p2-time*1.6),fbm(p2+time*1.7));\n" +
                        "basis = (basis-.5)*.2;\n" +
                        "p += basis;\n" +
                        "\n" +
                        "//coloring\n" +
                        "return fbm(p*makem2(time*0.2));\n" +
                        "}\n" +
                        "\n" +
                        "float circ(vec2 p) \n" +
                        "{\n" +
                        "float r = length(p);\n" +
                        "r = log(sqrt(r));\n" +
                        "return abs(mod(r*4.,tau)-3.14)*3.+.2;\n" +
                        "\n" +
                        "}\n" +
                        "void main()\n" +
                        "{\n" +
                        "vec2 p = textureCoordinate.xy / iResolution.xy-0.5;\n" +
                        "p.x *= iResolution.x/iResolution.y;\n" +
                        "p*=4.;\n" +
                        "float rz = dualfbm(p);\n" +
                        "//rings\n" +
                        "p /= exp(mod(time*10.,3.14159));\n" +
                        "rz *= pow(abs((touchX-circ(p))),touchX);\n" +
                        "//final color\n" +
                        "vec3 col = vec3(1.,1.,1.)/rz;\n" +
                        "col=pow(abs(col),vec3(.99));\n" +
                        "vec4 ocol = texture2D(inputImageTexture, textureCoordinate.xy / iResolution.xy);\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor = vec4(col,1.) * ocol;\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}"
        );
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // While animating is false, time holds its last value and the pattern freezes.
        if (animating) {
            long time = System.currentTimeMillis() - startTime;
            // restart the animation clock every 20 seconds
            if (time > 20000) {
                startTime = System.currentTimeMillis();
            }

            // The shader's time macro multiplies this offset by 0.15 before using it.
            this.time = CommonUtils.divideMultiply(time, 1000f, 2f, 3.14159f, 3f / 4f);
        }
    }

    @Override
    public void setSliderValue(float progress) {
        // Stored unscaled. The shader uses touchX both as the value subtracted from circ and as
        // the exponent.
        touchXValue=progress;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(touchXLocation, touchXValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // Resolved after super.initLocations. GL returns −1 for a name that is not an active
        // uniform, and uploads to −1 are ignored.
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        touchXLocation = GLES20.glGetUniformLocation(program, touchXName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }

    @Override
    public void setTime(int rate) {
        // rate goes only to GlFilter.setTime. This class assigns nothing here, and onUpdate keeps
        // driving time.
        super.setTime(rate);
    }

}
