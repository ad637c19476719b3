/*
 * Darkens and spreads detail by taking, per channel, the minimum of the pixel and six samples on a
 * ring around it. The ring's radius comes from amount through the touchX uniform. pulse, updated
 * from the clock in onUpdate while animating, turns the ring's starting angle. initLocations must
 * run on the linked program before applyUniforms uses the cached locations.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class MinSmearFilter extends GlFilter {
    public float pulse;
    public int offsetLocation;
    public String offsetName = "offset";
    public final String touchXName = "touchX";
    public long startTime;

    public int touchXLocation;
    public float amount=0.5f;

    public MinSmearFilter(){
        // iMouse is fixed at (0.5, 0.5), so amountx is 0.5 * touchX and the radius d is half that:
        // the default amount 0.5 gives d = 0.125. The loop steps by tau/taps, about 1.047, so it
        // samples six angles shifted by half of offset. With amount 0 every sample is the centre
        // pixel and the output matches the input.
        String fragmentShader="precision mediump float;\nuniform sampler2D inputImageTexture;\nuniform float offset;\nvarying vec2 textureCoordinate;\nuniform lowp int isActive;\n#define iResolution vec2(1.0,1.0)\n#define taps 6.0\n#define tau 6.28 \nuniform float touchX;\nuniform float touchY;\n#define iMouse vec2(0.5,0.5) \nvoid main()\n{\nvec2 mouse = iMouse.x==0.?iResolution.xy:iMouse.xy;\nfloat amountx = 0.0+mouse.x/iResolution.x*touchX;\nfloat amounty = 0.0+mouse.y/iResolution.y*1.0;\nvec2 uv = textureCoordinate.xy;\nvec4 c = texture2D(inputImageTexture,uv);\nfloat t = offset*0.5;float d = amountx/2.;\nfor(float i = 0.; i<tau;i+=tau/taps){\nfloat a = i+t;\nvec4 c2 = texture2D(inputImageTexture,vec2(uv.x+cos(a)*d,uv.y+sin(a)*d));\nc = min(c,c2);\n}\nif(isActive==0){\ngl_FragColor = c;\n}else{\ngl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n}";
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
        // The ring radius comes from amount, which only setSliderValue changes. pulse only rotates the
        // ring.
        GLES20.glUniform1f(touchXLocation, amount);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        touchXLocation = GLES20.glGetUniformLocation(program, touchXName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }

    @Override
    public void setTime(int i) {
        super.setTime(i);
    }
}
