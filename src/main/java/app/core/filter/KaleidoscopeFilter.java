/*
 * Folds the frame into a kaleidoscope by rotating and mirroring centred coordinates nine times,
 * with the starting angle taken from the offset uniform. The type given to the constructor stays
 * fixed for the filter's life. In the shader it chooses between a weighted blend of all nine folds
 * (type 0) and a single sample from the last fold. While animating, onUpdate drives offsetValue
 * from the clock, and applyUniforms sends it with type and isActive to the locations found in
 * initLocations.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

 public class KaleidoscopeFilter extends GlFilter {
    public String offsetName = "offset";
    public String typeName="type";
    public long startTime;

    public int offsetLocation;
    public int  typeLocation;
     public float offsetValue;
     public int type;

    public KaleidoscopeFilter(int type){
        this.type=type;
        // With type 0 each fold adds weight 10/i, and 28.289 is the sum of those weights for i = 1
        // to 9, so the result is a weighted average. mirror folds any value into 0 to 1: x = 3
        // gives abs(fract(1.5) - 0.5) * 2 = 0.
        String fragmentShader="precision mediump float;\nuniform sampler2D inputImageTexture;\nuniform float offset;\nuniform int type;\nuniform lowp int isActive;\nvarying vec2 textureCoordinate;\nvec2 mirror(vec2 x)\n{\nreturn abs(fract(x/2.0) - 0.5)*2.0;\n}\nvoid main()\n{\nlowp vec2 iResolution = vec2( 1.0,1.0);\nvec2 uv = -1.0 + 2.0* textureCoordinate.xy / iResolution.xy;\nfloat a = offset*0.2;\nvec4 color = vec4(0.0);\nfor (float i = 1.0; i < 10.0; i += 1.0) {\nuv = vec2(sin(a)*uv.y - cos(a)*uv.x, sin(a)*uv.x + cos(a)*uv.y);\nuv = mirror(uv);\na += i;\na /= i;\nif(type==0){\ncolor += texture2D(inputImageTexture, mirror(uv*2.0)) * 10.0/i;\n}\n}\nif(isActive==0){\nif(type==0){\ngl_FragColor = color / 28.289;\n}else{\ngl_FragColor = texture2D(inputImageTexture, mirror(uv*2.0));\n}\n}else{\ngl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n}";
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
            offsetValue = CommonUtils.divideMultiply(elapsed, 1000, 2, 3.14159f, 0.75f);


        }

    }

    @Override
    public void setTime(int i) {
        // The level is written to the same field the animation uses, so while animating it only
        // lasts until the next onUpdate.
        this.offsetValue=i;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, offsetValue);
        GLES20.glUniform1i(typeLocation, type);
        GLES20.glUniform1i(isActiveLocation, isActive);

    }

    @Override
    public void initLocations() {
        super.initLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        typeLocation = GLES20.glGetUniformLocation(program, typeName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
