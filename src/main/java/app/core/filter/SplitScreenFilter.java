/*
 * Draws two inputs side by side on the GPU into a 720 by 640 output, the first on the left half
 * and the second on the right. addInput sizes each input to half the output width before
 * registering it. updateVertices shrinks the second input's quad so its picture keeps its aspect
 * ratio inside its half.
 */
package app.core.filter;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import app.strings.CommonUtils;
import camera.pipeline.multi.MultiInputFilter;
import gpu.pipeline.BaseFilter;

public class SplitScreenFilter extends MultiInputFilter {

    public SplitScreenFilter() {
        super(2);
        setSize(720, 640);
    }

    // Fits the second input into the right half of the output, keeping its aspect ratio
    public void updateVertices() {
        // Needs a second input already added. A zero-sized input returns early, so the ratio below
        // never divides by zero.
        BaseFilter secondInput = inputs.get(1);
        final int inputWidth = secondInput.getWidth();
        final int inputHeight = secondInput.getHeight();
        if (inputWidth == 0 || inputHeight == 0)
            return;
        final float inputRatio = 1f * inputWidth / inputHeight;

        final float outputWidth = getWidth() / 2;
        final float outputHeight = getHeight();

        float normalizedOutputWidth = 1f;
        float normalizedOutputHeight = 1f;
        // For a 360 by 640 half and a 1280 by 720 input, 0.5625 is not above 1.78. So the height
        // becomes 360 / 1280 * 720 / 640 = 0.32, and the picture is letterboxed at full width.
        if (outputWidth / outputHeight > inputRatio)
            normalizedOutputWidth = 1f * outputHeight / inputHeight * inputWidth / outputWidth;
        else
            normalizedOutputHeight = 1f * outputWidth / inputWidth * inputHeight / outputHeight;


        final float[] vertices = new float[] {
                -normalizedOutputWidth, -normalizedOutputHeight,
                normalizedOutputWidth, -normalizedOutputHeight,
                -normalizedOutputWidth, normalizedOutputHeight,
                normalizedOutputWidth, normalizedOutputHeight,
        };
        FloatBuffer buffer = CommonUtils.asNativeFloatBuffer(ByteBuffer.allocateDirect(vertices.length * 4));
        // Position goes back to 0 after the put so readers start at the first vertex.
        buffer.put(vertices).position(0);
        secondInput.setVertexBuffer(buffer);
    }

    @Override
    public void addInput(BaseFilter input) {
        input.setSize(getWidth() / 2, getHeight());
        super.addInput(input);
    }

    @Override
    public String getFragmentShader() {
        // x below 0.5 is doubled and read from the first texture. An output x of 0.75 reads the
        // second texture at x 0.5.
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
