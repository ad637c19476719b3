/*
 * Mirrors the frame about the vertical centre line: texture x below 0.5 is kept, and x above it
 * shows the left half flipped. An isActive other than 0 gives the plain texture. isActive is the
 * only uniform written from Java, so there is no timer or slider.
 */
package app.core.filter;

import android.opengl.GLES20;
import camera.pipeline.filter.GlFilter;

public class MirrorFilter extends GlFilter {


    public MirrorFilter(){
        super();

        String fragmentShader="precision highp float;\n"+

        "uniform lowp int isActive;\n"+
        "varying lowp vec2 textureCoordinate;\n"+
        "uniform sampler2D inputImageTexture;\n"+
        "void main(){\n"+

                "float gate = 0.01;\n"+
                "if(isActive==0){\n"+
                "if(textureCoordinate.x < 0.5-gate)\n"+
                "{\n"+
                "   gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n"+
                "}\n"+
                "else if(textureCoordinate.x < 0.5+gate)\n"+
                "{\n"+
               "   float weight = (textureCoordinate.x + gate - 0.5) / (2.0 * gate);\n"+
                "   vec4 color1 = texture2D(inputImageTexture,textureCoordinate);\n"+
                "   vec4 color2 = texture2D(inputImageTexture,vec2(1.0 - textureCoordinate.x,"+
        "        textureCoordinate.y));\n"+
               "   gl_FragColor = mix(color1, color2, weight);\n"+
                "}\n"+
                "else\n"+
                "{\n"+
               "   gl_FragColor = texture2D(inputImageTexture,vec2(1.0 - textureCoordinate.x,"+
        "    textureCoordinate.y));\n"+
               "}\n"+
                "}else{\n"+
          "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"+
          "}\n"+

        "\n"+
        "}";


        // Around x = 0.5, a band of width 2*gate = 0.02 mixes the straight and flipped samples so
        // the seam is not a hard line. At x 0.5, weight is (0.5 + 0.01 - 0.5)/0.02 = 0.5, and at x
        // 0.7 the flipped sample is read from x 0.3.
        setFragmentShader(fragmentShader);

    }

    @Override
    public 	void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        isActiveLocation= GLES20.glGetUniformLocation(program, "isActive");

    }

}
