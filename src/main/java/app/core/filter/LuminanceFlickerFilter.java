/*
 * Turns the frame grey and makes its brightness flicker in a time-driven pattern whose speed the
 * slider scales. While animating, onUpdate derives pulse from elapsed clock time, and
 * setSliderValue stores amount. applyUniforms sends pulse as offset and amount as sliderValue,
 * along with isActive. It relies on locations that initLocations must have looked up on the linked
 * program first.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class LuminanceFlickerFilter extends GlFilter {
    public float pulse;
    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";

    public long startTime;

    public int sliderLocation;

    public float amount=0.5f;

    public LuminanceFlickerFilter(){
        // Grey is the plain average of r, g and b. A fast square wave on offset subtracts 0.5 or
        // adds 0.3. Then t = mod(offset * sliderValue, 1) picks a phase: below 0.33 darkens by
        // 0.5, above 0.66 adds a sawtooth step, and between them it does the same unless i reaches
        // 1.8. For offset 0.25 and slider 0.5, mod(0.25, 0.2) = 0.05 adds 0.3 and t = 0.125
        // subtracts 0.5, a net -0.2. Alpha is kept from the input.
        String fragmentShader="precision mediump float;\nuniform sampler2D inputImageTexture;\nuniform float offset;\nvarying vec2 textureCoordinate;\nuniform lowp float sliderValue;\n\nuniform lowp int isActive;\nconst highp vec3 W = vec3(0.3333);\nvoid main()\n{\nlowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\nfloat luminance = dot(textureColor.rgb, W);\n    if (mod(offset,0.2) > 0.1) {\n         luminance -= 0.5;\n     } else {\n         luminance += 0.3;\n     }\n     float t = mod(offset * sliderValue ,1.0);\n     if (t < 0.33) {\n         luminance -= 0.5;\n     } else if (t < 0.66) {\n         highp float i = mod(t,0.11) / 0.11 * 7.0;\n         //i -= fract(i);\n         i = mod(i,2.0);\n         if (i < 1.8) {\n             luminance += 0.3 - i * 0.1;\n         } else {\n             luminance -= 0.5;\n         }\n     } else {\n         highp float i = mod(t,0.11) / 0.11 * 7.0;\n         //i -= fract(i);\n         i = mod(i,2.0);\n         luminance += 0.3 - i * 0.1;\n     }\nif(isActive==0){\ngl_FragColor = vec4(vec3(luminance), textureColor.a);\n}else{\ngl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n}";
        setFragmentShader(fragmentShader);
        startTime=System.currentTimeMillis();
    }
    @Override
    public void onUpdate() {
        super.onUpdate();
        if(animating) {
            long elapsed = System.currentTimeMillis() - startTime;
            // restart the animation clock every 20 seconds
            if (elapsed > 20 * 1000) startTime = System.currentTimeMillis();
            pulse = CommonUtils.divideMultiply(elapsed, 1000, 2, 3.14159f, 0.75f);
        }

    }

    @Override
    public void setSliderValue(float progress) {
        this.amount=progress;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, pulse);
        // Defaults to 0.5 until setSliderValue is called.
        GLES20.glUniform1f(sliderLocation, amount);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(program, sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }

    @Override
    public void setTime(int i) {
        super.setTime(i);
    }
}
