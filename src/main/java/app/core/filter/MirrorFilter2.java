/*
 * Mirrors the input texture across the diagonal from (0,0) to (1,1), with no animation. Its only
 * own uniform is isActive, located in initLocations and sent in applyUniforms.
 */
package app.core.filter;

import android.opengl.GLES20;
import camera.pipeline.filter.GlFilter;

public class MirrorFilter2 extends GlFilter{

    public MirrorFilter2(){
        // d is the part of P perpendicular to the diagonal. under reaches 1 once d.y is below
        // −0.00001, just under the line, and is 0 on or above it; P − 2d then reflects the point
        // across the line. Example: P (0.8, 0.2) gives d (0.3, −0.3), under 1, and samples (0.2,
        // 0.8). Points above the line keep their own colour.
        setFragmentShader(
                "precision highp float;\n" +
                        "varying lowp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform lowp int isActive;\n"+
                        "#define MIRROR_P0X 0.\n" +
                        "#define MIRROR_P0Y 0.\n" +
                        "#define MIRROR_P1X 1.\n" +
                        "#define MIRROR_P1Y 1.\n" +
                        "void main(){\n" +
                        "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                        "float height = iResolution.y;\n" +
                        "bool above = (textureCoordinate.y > height/2.);\n" +
                        "vec2 P = textureCoordinate.xy / iResolution.xy;\n" +
                        "vec2 P0 = vec2(MIRROR_P0X, MIRROR_P0Y);\n" +
                        "vec2 P1 = vec2(MIRROR_P1X, MIRROR_P1Y);\n" +
                        "vec2 w = P-P0;\n" +
                        "vec2 vL = P1-P0;\n" +
                        "vec2 d = w - (dot(w,vL)/dot(vL,vL))*vL;\n" +
                        "float under =  -d.y;\n" +
                        "under = clamp(under*100000., 0.,1.);\n" +
                        "P = abs(P - 2.*d*under);\n" +
                        "vec4 color = texture2D(inputImageTexture, P);\n" +
                        "if(isActive==0){\n" +
                        "gl_FragColor = color;\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}"
        );
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(isActiveLocation,isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        // Must run after super.initLocations so that program is available for the lookup.
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
