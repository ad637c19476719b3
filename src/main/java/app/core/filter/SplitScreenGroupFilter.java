/*
 * Holds the given filters as a group with a 720 by 640 output. It supplies a fragment shader that
 * puts the first texture on the left half and the second on the right.
 */
package app.core.filter;

import java.util.List;

import gpu.filter.QuadFilter;
import camera.pipeline.group.FilterGroup;

public class SplitScreenGroupFilter extends FilterGroup {

    public SplitScreenGroupFilter(List<QuadFilter> filters) {
        super(filters);
        setSize(720, 640);
    }

    @Override
    public String getFragmentShader() {
        // Each half stretches its texture's full width: output x 0.25 reads the first texture at
        // 0.5, and x 0.75 reads the second at 0.5.
        return "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main()\n" +
                "{\n" +
                "     lowp vec2 newCoord = textureCoordinate;\n" +
                "     lowp vec4 outputColor;\n" +
                "     if (newCoord.x < 0.5) {\n" +
                "         newCoord.x = newCoord.x * 2.0;\n" +
                "         outputColor = texture2D(inputImageTexture, newCoord);\n" +
                "     } else {\n" +
                "         newCoord.x = (newCoord.x - 0.5) * 2.0;\n" +
                "         outputColor = texture2D(inputImageTexture2, newCoord);\n" +
                "     }\n" +
                "     gl_FragColor = outputColor;}";
    }
}
