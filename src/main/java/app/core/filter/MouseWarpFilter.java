/*
 * Warps the image with a time-driven sine and cosine displacement and adds a colour tint, both
 * scaled by the slider, which reaches the shader as the touchX uniform. onUpdate recomputes time
 * from elapsed milliseconds on every frame. applyUniforms sends time as offset, together with
 * touchX and the shared GlFilter.isActive flag. initLocations looks up those uniform locations
 * beforehand. This class declares no setTime, so its time field is written only by onUpdate.
 */
package app.core.filter;

import android.opengl.GLES20;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class MouseWarpFilter extends GlFilter {
    public long startTime;
    public float time;


    public int offsetLocation;
    public String offsetName = "offset";
    /**
     * Must match the shader's touchX uniform; an unmatched name yields location -1, and the slider
     * upload is then ignored.
     */
    public final String touchXName = "touchX";
    public int touchXLocation;
    /**
     * Sent as touchX; the default 0.5 makes the distortion amplitude 15 and halves the tint.
     */
    public float sliderValue=0.5f;

    public MouseWarpFilter() {
        // amountx is touchX (the slider), so distortion is (30,30) times it and dividing the tint
        // by 1/amountx scales it by the same value. The tint's alpha is 0, so only RGB is raised,
        // and sums over 1 clip.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp int isActive;\n"+



                "#define iResolution vec2(1.0,1.0)\n" +
                "uniform float touchX;\n" +
                "uniform float touchY;\n" +
                "#define iMouse vec2(1.0,1.0) \n" +
                "void main()\n" +
                "{\n" +
                "vec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\n" +
                "float amountx = 0.0+touchX/iResolution.x*1.0;\n" +
                "float amounty = 0.0+mouse.y/iResolution.y*1.0;\n" +
                "vec2 size = vec2(50.0, 50.0);\n" +
                "vec2 distortion = vec2((30.0 * amountx), (30.0 * amountx));\n" +
                "float speed = .75;\n" +
                "vec2 transformed = vec2(textureCoordinate.x + sin(textureCoordinate.y / size.x + offset * speed) * distortion.x, textureCoordinate.y + cos(textureCoordinate.x / size.y + offset * speed) * distortion.y);\n"+
            "vec2 relCoord = textureCoordinate.xy / iResolution.xy;\n"+
                "if(isActive==0){\n" +
                "gl_FragColor = texture2D(inputImageTexture, transformed / iResolution.xy) + vec4(\n" +
                "(cos(relCoord.x + offset * speed * 4.0) + 1.0) / 2.0," +
            "(relCoord.x + relCoord.y) / 2.0,\n" +
            "(sin(relCoord.y + offset * speed) + 1.0) / 2.0, 0 ) / (1. / amountx);\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
        // Clock origin; time stays 0 until the first onUpdate.
        startTime = System.currentTimeMillis();
    }

    /**
     * There is no animating check here, so offset keeps advancing while paused. It restarts about
     * every 20 s.
     */
    @Override
    public void onUpdate() {
        super.onUpdate();
        long endTime = System.currentTimeMillis();
        long millis = endTime - startTime;
        // Resets once past 20 s; this frame still uses the millis measured before the reset.
        if (millis > 20000) {
            startTime = System.currentTimeMillis();
        }
        // The shader multiplies offset by 0.75, and red by 4 more, so the red tint cycles four
        // times faster than the blue, while green depends only on position.
        time = CommonUtils.divideMultiply(millis, 1000, 2, 3.14159f, 0.75f);
    }


    @Override
    public void setSliderValue(float value){
        // Stored unscaled: 0.5 gives distortion 15 and half the tint, and 1.0 gives 30 and the
        // full tint.
        this.sliderValue = value;

    }
    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // Over a 0..1 coordinate range, the y/50 and x/50 terms move the wave phase by at most
        // 0.02, so the whole frame shifts almost together as offset advances.
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(touchXLocation, sliderValue);
        GLES20.glUniform1i(isActiveLocation, GlFilter.isActive);

    }

    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        touchXLocation = GLES20.glGetUniformLocation(program, touchXName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");

    }
}
