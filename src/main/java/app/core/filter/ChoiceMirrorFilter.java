/*
 * Mirrors one half of each frame onto the other on the GPU, and an integer fixed in the
 * constructor picks the half. The constructor installs the fragment shader. initLocations looks up
 * the choice and isActive uniforms in the linked program, and applyUniforms uploads both before
 * each draw, so initLocations has to run first. A nonzero isActive makes the shader pass the input
 * through untouched.
 */
package app.core.filter;

import android.opengl.GLES20;

import camera.pipeline.filter.GlFilter;

public class ChoiceMirrorFilter extends GlFilter{
    public int choiceLocation;
    public int choiceValue;
    public String choiceUniform = "choice";

    /**
     * position picks the reflection. 1 rewrites the right half and 2 the left half as reflections
     * across x = 0.5. 3 rewrites y below 0.5 and 4 y above 0.5. 5 applies 2 and 4 together. Any
     * other value leaves the coordinates unchanged. For choice 1, x = 0.8 becomes 0.8 - 0.3 * 2 =
     * 0.2, so the right half repeats the left half reversed.
     */
    public ChoiceMirrorFilter(int position) {
        super();
        choiceValue = position;
        String fragmentShader = "precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform int choice;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                "vec2 p = textureCoordinate.xy/iResolution.xy;\n" +
                "// Left Mirror\n" +
                "if(choice == 1){\n" +
                "p.x -= step(0.5, p.x) * (p.x-0.5) * 2.0;\n" +
                "}\n" +
                "// Right Mirror\n" +
                "if(choice == 2){\n" +
                "p.x += step(p.x, 0.5) * (0.5-p.x) * 2.0;\n" +
                "}\n" +
                "// Top Mirror\n" +
                "if(choice == 3){\n" +
                "p.y -= step(p.y, 0.5) * (p.y-.5) * 2.0;\n" +
                "}\n" +
                "// Bottom Mirror\n" +
                "if(choice == 4){\n" +
                "p.y += step(0.5, p.y) * (0.5-p.y) * 2.0;\n" +
                "}\n" +
                "// Quad Mirror\n" +
                "if(choice == 5){\n" +
                "p.x += step(p.x, 0.5) * (0.5-p.x) * 2.0;\n" +
                "p.y += step(0.5, p.y) * (0.5-p.y) * 2.0;\n" +
                "}\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = texture2D(inputImageTexture, p);\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";
        setFragmentShader(fragmentShader);
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        GLES20.glUniform1i(choiceLocation, choiceValue);
        GLES20.glUniform1i(isActiveLocation, isActive);
    }

    @Override
    public void initLocations() {
        super.initLocations();
        choiceLocation = GLES20.glGetUniformLocation(program, choiceUniform);
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
