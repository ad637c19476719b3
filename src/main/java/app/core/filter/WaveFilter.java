/*
 * Sways the input texture sideways in a sine wave that travels over time. onUpdate derives time
 * from elapsed wall-clock milliseconds, setTime can set it while animation is off, and
 * setSliderValue sets the speed. applyUniforms sends time, speed and isActive to the locations
 * initLocations finds.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class WaveFilter extends GlFilter{


    public final String speedName="speed";
    public String offsetName="offset";
    public float time;
    /**
     * Default 5.0 matches what setSliderValue stores for a progress of 0.5.
     */
    public float speedValue=5.0f;
    public int offsetLocation;
    public int speedLocation;


    public long startTime = System.currentTimeMillis();
    public WaveFilter() {
        // Each pixel reads from x + sin(y·8π + offset·speed)/100. This gives four full waves down
        // the image with an amplitude of 0.01 in texture coordinates, and speed scales how fast
        // the phase moves with offset.
        setFragmentShader(
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float offset;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform float speed;\n"+
                        "uniform lowp int isActive;\n"+
                        "void main()\n" +
                        "{\n" +
                        "vec2 iResolution = vec2(1.0, 1.0);\n" +
                        "vec2 texcoord = textureCoordinate;\n" +
                        "texcoord.x += sin(texcoord.y * 4.0 * 2.0 * 3.14159 + offset*speed) / 100.0;\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor = texture2D(inputImageTexture, texcoord);\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}"
        );
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        // While animating is false, time keeps its last value.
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
    public void setTime(int rate) {
        // onUpdate replaces this whenever animating is true.
        time = rate;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(speedLocation, speedValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // Names are read only here; changing offsetName after initLocations does not rebind the location.
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        speedLocation = GLES20.glGetUniformLocation(program, speedName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }

    @Override
    public void setSliderValue(float progress) {
        // progress 1 gives speed 10, and progress 0 freezes the wave in place.
        speedValue=progress*10;
    }
}
