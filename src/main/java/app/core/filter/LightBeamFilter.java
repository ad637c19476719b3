/*
 * Draws a pinkish vertical light beam that sways with time over the input frame, using a GLSL
 * fragment shader, with sliderValue setting its brightness. While animating, onUpdate derives
 * elapsedTime, and setTime can override it. applyUniforms uploads elapsedTime as offset alongside
 * sliderValue and isActive, using locations from initLocations.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class LightBeamFilter  extends GlFilter {

    public LightBeamFilter(){
        // The beam colour (1, 0.5, 0.5) is scaled by 4.1*sliderValue and by sqrt|1/(2 sin(0.5 - x
        // + 0.2 sin(y + t)))|, which grows sharply where the sine's argument nears zero, i.e.
        // along x = 0.5 + 0.2 sin(y + t). Subtracting 1.8 and multiplying by the input colour
        // leaves a lit band. For example, with sliderValue 0.5 and the sine at 0.5 the factor is
        // 2.05, so red becomes 0.25 before the multiply while green and blue go below zero.
        setFragmentShader(

        "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n"+
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n"+
                "uniform lowp int isActive;\n"+
                "#define iMouse vec2(0.0,0.0) \n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec2 uv =  textureCoordinate.xy; ///iResolution.xy;\n" +
                "    lowp vec4 tc = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    lowp float t = offset;\n" +
                "    lowp vec3 cl = vec3 ( 1.0, 0.5, 0.5 );// beam !\n" +
                "    cl *= (4.1 * sliderValue)  *sqrt(abs( 1.0 / (sin(0.5- uv.x + sin(uv.y+t)* 0.20 ) * 2.0)));\n" +
                "    lowp vec4 fragColor;\n" +
                "    //if(tc.r>0.2 )\n" +
                "    {\n" +
                "        fragColor = vec4(cl-1.8, 1.0 );\n" +
                "    }\n" +
                "    fragColor *= vec4(tc) ;\n" +
                "    lowp vec3 texColor = texture2D(inputImageTexture,uv).rgb;\n" +
                "    if (textureCoordinate.x < iMouse.x)\n" +
                "    {\n" +
                "        fragColor = vec4(texColor, 1.0);\n" +
                "    }\n" +
        "if(isActive==0){\n" +
               "gl_FragColor = fragColor;\n" +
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
        if(animating) {
            long time = System.currentTimeMillis() - startTime;

            // Restarting after 20 s keeps the time fed to divideMultiply bounded; this frame still
            // uses the old value.
            if (time > 20000) {
                startTime = System.currentTimeMillis();
            }
            elapsedTime = CommonUtils.divideMultiply(time, 1000, 2, 3.14159f, 0.75f);
        }
    }

    @Override
    public void setTime(int elapsedTime) {
        this.elapsedTime= elapsedTime;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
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
        // A name that the linked program lacks yields -1, and GL ignores uploads to -1.
        timeLocation = GLES20.glGetUniformLocation(program, timeName);
        valueLocation = GLES20.glGetUniformLocation(program, valueName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }

    @Override
    public void setSliderValue(float value) {
        this.sliderValue = value;
    }
}
