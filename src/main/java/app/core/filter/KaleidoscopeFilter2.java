/*
 * Renders an endlessly zooming, self-nested copy of the input texture, either as square frames or,
 * in spiral mode, as rings whose zoom phase turns with angle. The spiral flag is fixed by the
 * constructor and sent on every applyUniforms call, together with time, slider and isActive.
 * onUpdate advances time from elapsed wall-clock milliseconds, and initLocations must resolve the
 * locations first.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class KaleidoscopeFilter2 extends GlFilter{


    public final String sliderName="sliderValue";
    public String offsetName="offset";
    public float time;
    /**
     * Sent as sliderValue, which the shader multiplies with offset and 4. The default 0.5 runs the
     * zoom at twice offset, and 0 stops it.
     */
    public float slider=0.5f;
    public int offsetLocation;
    public int spiralLocation;
    /**
     * Uploaded as isSpiral. Only 1 selects the spiral; any other value selects the square zoom.
     */
    public int spiral;

    public int sliderLocation;

    public long startTime = System.currentTimeMillis();
    public KaleidoscopeFilter2(int spiral) {
        this.spiral=spiral;
        // uv is centred and shrunk by 4^fract(phase/2). tri then measures distance from the centre
        // per axis, or twice the radius in spiral mode. zoom is 2^floor(−log2 tri) for whichever
        // axis lies farther out, and uv2 = (uv − div)·zoom maps that frame onto the full texture.
        // Example: uv 0.35 gives tri 0.3, zoom 2, zoom_id 2, div 0.25 and uv2 0.2. At tri 1, zoom
        // is 1 and uv is unchanged.
        setFragmentShader(
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform lowp float sliderValue;\n" +
                        "uniform lowp int isSpiral;\n" +
                        "uniform lowp int isActive;\n" +
                        "lowp vec2 iMouse=vec2(0.5,0.5);   // Need Control\n" +
                        "#define PI 3.141592653589793238462643383279502884197169\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "lowp vec4 orgImage = texture2D(inputImageTexture,textureCoordinate);\n" +
                        "        lowp vec2 uv = textureCoordinate.xy ;\n" +
                        "        lowp float atans = (atan(uv.x-0.5,uv.y-0.5)+3.14)/(3.14*2.0);\n" +
                        "        lowp float time = offset * (sliderValue*4.0);\n" +
                        "        uv.x -= iMouse.x;\n" +
                        "        uv.y -= iMouse.y;\n" +
                        "        if (isSpiral == 1)\n" +
                        "        {\n" +
                        "            uv *= (1./pow(4.,fract((time+atans)/2.0)));\n" +
                        "        } else {\n" +
                        "            uv *= (1./pow(4.,fract(time/2.0)));\n" +
                        "        }\n" +
                        "        uv += .5;\n" +
                        "        lowp vec2 tri = abs(1.-(uv*2.0));\n" +
                        "        if (isSpiral == 1)\n" +
                        "        {\n" +
                        "            tri = (vec2(length(uv-.5)))*2.;\n" +
                        "        }\n" +
                        "        lowp float zoom = min(pow(2.,floor(-log2(tri.x))),pow(2.,floor(-log2(tri.y))));\n" +
                        "        lowp float zoom_id = log2(zoom)+1.;\n" +
                        "        lowp float div = ((pow(2.,((-zoom_id)-1.))*((-2.)+pow(2.,zoom_id))));\n" +
                        "        lowp vec2 uv2 = (((uv)-(div))*zoom);\n" +
                        "        lowp vec4 fragColor = vec4(texture2D(inputImageTexture,uv2).rgb,1.0);\n" +
                        "\t\tif(isActive==0){\n" +
                        "        gl_FragColor = fragColor;\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}"
        );
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // While animating is false, time keeps its last value and the zoom stops.
        if (animating) {
            long time = System.currentTimeMillis() - startTime;
            // restart the animation clock every 20 seconds
            if (time > 20000) {
                startTime = System.currentTimeMillis();
            }

            this.time = CommonUtils.divideMultiply(time, 1000f, 2f, 3.14159f, 3f / 4f);
        }
    }

    @Override
    public void setSliderValue(float progress) {
        slider=progress;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1i(spiralLocation, spiral);
        GLES20.glUniform1f(sliderLocation, slider);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        spiralLocation = GLES20.glGetUniformLocation(program, "isSpiral");
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }

    @Override
    public void setTime(int rate) {
        // Overwritten by onUpdate whenever animating is true.
        time = rate;
    }

}
