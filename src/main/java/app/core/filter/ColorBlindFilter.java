/*
 * Splits the frame into a 3x3 grid, fills each cell with a full-size copy of the input, and
 * recolours each copy through a fixed 3x3 channel matrix, leaving the centre cell unadjusted. The
 * Java side carries only a time value in amount, which onUpdate drives from the clock while
 * animating and setTime can also write. applyUniforms sends amount as the offset uniform along
 * with isActive. initLocations must run on the linked program before applyUniforms so both
 * locations are valid.
 */
package app.core.filter;

import android.opengl.GLES20;
import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;

public class ColorBlindFilter extends GlFilter {
    public String offsetName = "offset";
    public long startTime;

    public int offsetLocation;
    public float amount;

    public ColorBlindFilter(){
        // id numbers the cells row by row from uv: uv (0.5, 0.1) gives floor(1.5) + floor(0.3)*3 =
        // 1, and texuv = fract(uv*3) = (0.5, 0.3) picks the spot sampled inside that copy. Each
        // matrix row is in percent and is divided by 100 before the dot products, so a row like
        // (80, 20, 0) becomes red = 0.8r + 0.2g. Alpha is forced to 1.
        String fragmentShader="precision mediump float;\nuniform sampler2D inputImageTexture;\nvarying vec2 textureCoordinate;\nuniform float offset;\nuniform lowp int isActive;\nlowp float sliderValue=1.0 ;\nuniform lowp vec2 iMouse;\n#define SPEED 40.0\nvoid main()\n{\n    lowp vec2 uv =  textureCoordinate.xy; ///iResolution.xy;\n    lowp float c = cos(offset*SPEED*sliderValue);\n    lowp float s = sin(offset*SPEED*sliderValue);\n    lowp vec4 orgColor = texture2D(inputImageTexture, uv);\n    lowp int id;\n    id = int(floor(uv.x * 3.0)) + int(floor(uv.y * 3.0))*3;\n    lowp vec2 texuv = fract( uv * 3.0 );\n    lowp vec4 col = texture2D(inputImageTexture, vec2(texuv.x,texuv.y) );\n    lowp vec3 c_r = vec3(100,0,0);\n    lowp vec3 c_g = vec3(0,100,0);\n    lowp vec3 c_b = vec3(0,0,100);\n    //Deuteranomaly (\"red/green\" 6% of males, 0.4% of females)\n    if ( id == 0 ) {\n        c_r = vec3(80, 20, 0);\n        c_g = vec3(25.833, 74.167, 0);\n        c_b = vec3(0, 14.167, 85.833);\n    }\n    //Protanopia (\"red/green\", 1% of males)\n    else if ( id == 1 ) {\n        c_r = vec3(56.667, 43.333, 0);\n        c_g = vec3(55.833, 44.167, 0);\n        c_b = vec3(0, 24.167, 75.833);\n    }\n    //Protanomaly (\"red/green\", 1% of males, 0.01% of females)\n    else if ( id == 2 ) {\n        c_r = vec3(81.667, 18.333, 0);\n        c_g = vec3(33.333, 66.667, 0);\n        c_b = vec3(0, 12.5, 87.5);\n    }\n    //Deuteranopia (\"red/green\", 1% of males)\n    else if ( id == 3 ) {\n        c_r = vec3(62.5, 37.5, 0);\n        c_g = vec3(70, 30, 0);\n        c_b = vec3(0, 30, 70);\n    }\n    else if ( id == 4 ) {\n        //NO ADJUSTMENT\n    }\n    //Tritanomaly (\"blue/yellow\", 0.01% for males and females)\n    else if ( id == 5 ) {\n        c_r = vec3(96.667, 3.333, 0);\n        c_g = vec3(0, 73.333, 26.667);\n        c_b = vec3(0, 18.333, 81.667);\n    }\n    //Achromatopsia (\"Total color blindness\")\n    else if ( id == 6 ) {\n        c_r = vec3(29.9, 58.7, 11.4);\n        c_g = vec3(29.9, 58.7, 11.4);\n        c_b = vec3(29.9, 58.7, 11.4);\n    }\n    //Achromatomaly (\"Total color blindness\")\n    else if ( id == 7 ) {\n        c_r = vec3(61.8, 32, 6.2);\n        c_g = vec3(16.3, 77.5, 6.2);\n        c_b = vec3(16.3, 32.0, 51.6);\n    }\n    //Tritanopia (\"blue/yellow\", <1% of males and females)\n    else if ( id == 8 )\n    {\n        c_r = vec3(95, 5, 0);\n        c_g = vec3(0, 43.333, 56.667);\n        c_b = vec3(0, 47.5, 52.5);\n    }\n    else\n    {\n        c_r = vec3(0,0,0);\n        c_g = vec3(0,0,0);\n        c_b = vec3(0,0,0);\n    }\n    c_r /= 100.0;\n    c_g /= 100.0;\n    c_b /= 100.0;\n    lowp vec3 rgb = vec3( dot(col.rgb,c_r), dot(col.rgb,c_g), dot(col.rgb,c_b) );\n     lowp vec4 fragColor = vec4( rgb, 1 );\n\t if(isActive==0){\n    gl_FragColor = fragColor;\n}else{\ngl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n}";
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
            // amount is what reaches the offset uniform, so this overwrites any value from
            // setTime on each animated frame.
            amount = CommonUtils.divideMultiply(elapsed, 1000, 2, 3.14159f, 0.75f);
        }

    }

    @Override
    public void setTime(int progress) {
        this.amount=progress;
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1f(offsetLocation, amount);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // The lookup uses the offsetName field, so changing that field later has no effect until
        // initLocations runs again.
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
