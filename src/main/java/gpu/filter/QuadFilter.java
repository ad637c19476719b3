/*
 * Renders a sub-rectangle of the input texture, with the bounds given as fractions of the texture
 * from 0 to 1. setBounds turns the rectangle into four texture coordinate buffers. newTextureReady
 * sets the output size to the same fraction of the source size before drawing.
 */
package gpu.filter;

import android.graphics.RectF;

import app.strings.CommonUtils;
import gpu.pipeline.BaseFilter;
import gpu.pipeline.RenderTarget;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class QuadFilter extends BaseFilter {

    public RectF bounds = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

    public void setBounds(RectF rect) {
        this.bounds = rect;
        // One texture coordinate buffer per 90-degree orientation of the bounds.
        FloatBuffer[] buffers = new FloatBuffer[4];
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;
        float[] coords0 = {left, top, right, top, left, bottom, right, bottom};
        // Each buffer holds 8 floats (x and y for four corners) at 4 bytes each, hence 32 bytes.
        // Resetting the position after put lets GL read from the first corner.
        buffers[0] = CommonUtils.asNativeFloatBuffer(ByteBuffer.allocateDirect(32));
        ((Buffer) buffers[0].put(coords0)).position(0);
        float[] coords1 = {right, top, right, bottom, left, top, left, bottom};
        buffers[1] = CommonUtils.asNativeFloatBuffer(ByteBuffer.allocateDirect(32));
        ((Buffer) buffers[1].put(coords1)).position(0);
        float[] coords2 = {right, bottom, left, bottom, right, top, left, top};
        buffers[2] = CommonUtils.asNativeFloatBuffer(ByteBuffer.allocateDirect(32));
        ((Buffer) buffers[2].put(coords2)).position(0);
        float[] coords3 = {left, bottom, left, top, right, bottom, right, top};
        buffers[3] = CommonUtils.asNativeFloatBuffer(ByteBuffer.allocateDirect(32));
        ((Buffer) buffers[3].put(coords3)).position(0);
        setTexCoordBuffers(buffers);
    }

    @Override
    public void newTextureReady(int inputTexture, RenderTarget source) {
        this.textureId = inputTexture;
        float inputWidth = source.getWidth();
        float factor = bounds.width();
        // For example, bounds from 0.25 to 0.75 on a source 1280 pixels wide give round(0.5 *
        // 1280) = 640.
        this.setWidth(Math.round(factor * inputWidth));
        float height = source.getHeight();
        float heightFactor = bounds.height();
        this.setHeight(Math.round(heightFactor * height));
        render();
    }
}
