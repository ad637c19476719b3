/*
 * Divides the frame into three vertical bands that flip between the input and its inverse at
 * different rates as the offset uniform advances. While animating, onUpdate derives pulse from
 * elapsed clock time, and setSliderValue only changes amount. applyUniforms sends pulse, amount
 * and isActive to the locations cached by initLocations. A non-zero isActive makes the shader pass
 * the input through.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class GammaInterlaceFilter extends GlFilter {
    public float pulse;
    public int offsetLocation;
    public String offsetName = "offset";
    public final String sliderName = "sliderValue";

    public long startTime;

    public int sliderLocation;

    public float amount=0.5f;

    public GammaInterlaceFilter(){
        // Each band scales offset by its own factor (3.6, 6.6 or 9.6 for x below 0.33, below 0.66,
        // or beyond) and takes mod 2. Values above 1 show the input, and the rest show 1 minus it,
        // alpha included. For offset 0.5 the left band gets mod(1.8, 2) = 1.8 and shows the input,
        // while the right band gets mod(4.8, 2) = 0.8 and shows the inverse. uv.y is flipped and
        // then flipped back in the sample, so the lookup uses the original coordinate.
        String fragmentShader="precision mediump float;\nuniform sampler2D inputImageTexture;\nuniform float offset;\nvarying vec2 textureCoordinate;\nuniform lowp float sliderValue;\n\nuniform lowp int isActive;\nfloat gamma = 2.2;\n#define togamma(x) pow(x,gamma);\n#define ungamma(x) pow(x,1./gamma);\nvoid main()\n{\n highp vec2 uv = textureCoordinate;\n     uv.y = 1.0 - uv.y;\n     float t = offset ;\n     highp vec2 mouse = vec2(0.0);\n     highp vec4 txt = texture2D(inputImageTexture,vec2(uv.x,1.-uv.y));\n     //if (iMouse.z>0.) gamma = 4.*mouse.y;\n     //     if (uv.y<.05)                 // bottom: gamma(50%)\n     //         fragColor = vec4(pow(.5,1./gamma));\n     //     else if ((uv.y>.9)) // top: space dithering of txt and reversed (thanks PixelWeaver).\n     //         fragColor = step(fract(fragCoord.x*fragCoord.y), .5)>0. ? txt : pow(1.-pow(txt,vec4(gamma)),vec4(1./gamma));\n     //     else\n     if (uv.x<.33) {\n         t = mod(3.6 * t,2.);        // left: for reference, slow time-alterning\n         gl_FragColor = (t>1.) ? txt : 1.-txt;\n     }\n     else if(uv.x<.66){\n         t =  mod(6.6 * t,2.);    // programm is 60fps on my computure\n         gl_FragColor = (t>1.) ? txt : 1.-txt;\n         }else {                     // right: time-dithering without gamma\n         t =  mod(9.6 * t,2.);    // programm is 60fps on my computure\n         gl_FragColor = (t>1.) ? txt : 1.-txt;\n     }\nif(isActive==0){\ngl_FragColor = gl_FragColor;\n}else{\ngl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n}";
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
