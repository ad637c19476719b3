/*
 * Draws one animated image sequence as a quad placed along a segment of an ArcGeometry.
 * updateVertices fits the offset segment from the settings onto the geometry's start and end
 * points. It then builds a rectangle of the settings' size at the same scale, rotates it about the
 * start point and converts it to clip coordinates. draw picks the animation frame for the current
 * time, uploads that frame as a texture when the frame changes, and draws the quad. updateVertices
 * must run before draw, and a texture cache must be set.
 */
package gpu.filter.shape;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import app.strings.CommonUtils;
import gpu.filter.shape.model.ArcGeometry;
import gpu.filter.shape.model.FileListRequest;
import gpu.pipeline.cache.BitmapCache;
import gpu.pipeline.util.BitmapLoader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class PathTextureRenderer {
    public ArcGeometry pathData;
    public Context context;
    public FileListRequest settings;
    public BitmapCache textureCache;
    public int textureId;
    public long startTime = -1;
    public int lastFrame = -1;
    public FloatBuffer vertexBuffer;

    public PathTextureRenderer(Context context, FileListRequest settings) {
        this.context = context;
        this.settings = settings;
        this.vertexBuffer = CommonUtils.asNativeFloatBuffer(ByteBuffer.allocateDirect(32));
    }

    public void setTextureCache(BitmapCache textureCache) {
        this.textureCache = textureCache;
    }

    public void setPathData(ArcGeometry pathData) {
        this.pathData = pathData;
    }

    private PointF rotatePoint(PointF point, PointF center, double angle) {
        double cos = Math.cos(angle);
        double dx = point.x - center.x;
        double sin = Math.sin(angle);
        double dy = point.y - center.y;
        return new PointF((float) (cos * dx - sin * dy + center.x), (float) (cos * dy + sin * dx + center.y));
    }

    /**
     * Maps pixel coordinates to clip space: x = 0 becomes -1, x = width / 2 becomes 0 and x =
     * width becomes 1, and y is mapped the same way.
     */
    private PointF normalizePoint(PointF point, float width, float height) {
        float halfWidth = width / 2.0f;
        float halfHeight = height / 2.0f;
        return new PointF((point.x - halfWidth) / halfWidth, (point.y - halfHeight) / halfHeight);
    }

    private float distance(PointF from, PointF to) {
        return (float) Math.sqrt(CommonUtils.scaleOffset(from.y, to.y, from.y - to.y, (from.x - to.x) * (from.x - to.x)));
    }

    public void updateVertices(int width, int height) {
        PointF p0 = this.pathData.getStartPoint();
        PointF p1 = this.pathData.getEndPoint();
        PointF o0 = this.settings.offset.getStartPoint();
        PointF o1 = this.settings.offset.getEndPoint();
        float pathLength = distance(p0, p1);
        float offsetLength = distance(o0, o1);
        // scale is pathLength / offsetLength; for example, 200 / 100 gives 2, which doubles both
        // the offsets and the quad size.
        float scale = pathLength / offsetLength;
        float curveWidth = this.settings.width;
        float curveHeight = this.settings.height;
        o0.x *= scale;
        o0.y *= scale;
        o1.x *= scale;
        o1.y *= scale;
        PointF topLeft = new PointF(p0.x - o0.x, p0.y + o0.y);
        PointF bottomLeft = new PointF(topLeft.x, topLeft.y - (curveHeight * scale));
        PointF topRight = new PointF(topLeft.x + (curveWidth * scale), topLeft.y);
        PointF bottomRight = new PointF(topRight.x, bottomLeft.y);
        float curveAngle = this.pathData.angle;
        double angle;
        // This angle value means: derive the rotation from the path's end point.
        if (curveAngle == Integer.MAX_VALUE) {
            PointF e1 = new PointF(topLeft.x + o1.x, topLeft.y - o1.y);
            float a = distance(p0, p1);
            float c = distance(p0, e1);
            float b = distance(e1, p1);
            // This is the law of cosines for the angle at p0 between p1 and e1. acos only returns
            // values from 0 to pi, so the next test negates the angle when p1 is left of e1 and
            // below e1 mirrored about p0.y.
            angle = Math.acos((a * a + c * c - b * b) / (c * 2.0f * a));
            if (p1.x < e1.x && p1.y < (p0.y * 2.0f) - e1.y) {
                angle = -angle;
            }
        } else {
            double d = curveAngle;
            // Degrees are converted to radians with 3.14 for pi and measured from 180: 90 gives
            // 1.57 and 180 gives 0.
            angle = (180.0 - d) / 180.0 * 3.14;
        }
        topLeft = rotatePoint(topLeft, p0, angle);
        bottomLeft = rotatePoint(bottomLeft, p0, angle);
        topRight = rotatePoint(topRight, p0, angle);
        bottomRight = rotatePoint(bottomRight, p0, angle);
        topLeft = normalizePoint(topLeft, width, height);
        bottomLeft = normalizePoint(bottomLeft, width, height);
        topRight = normalizePoint(topRight, width, height);
        bottomRight = normalizePoint(bottomRight, width, height);
        // The order bottom-right, bottom-left, top-right, top-left forms the four-vertex triangle
        // strip drawn in draw, and it must match the order of the texture coordinates passed in.
        float[] vertices = new float[]{bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y, topRight.x, topRight.y, topLeft.x, topLeft.y};
        ((Buffer) this.vertexBuffer).clear();
        this.vertexBuffer.put(vertices);
    }

    public void draw(int textureHandle, int positionHandle, int texCoordHandle, FloatBuffer buffer) {
        ((Buffer) this.vertexBuffer).position(0);
        ((Buffer) buffer).position(0);
        if (this.startTime == -1) {
            this.startTime = System.currentTimeMillis();
        }
        // Pick the animation frame for the elapsed time within one cycle.
        int curFrame = Math.round((float) (this.settings.frameCount - 1) / this.settings.duration * ((System.currentTimeMillis() - this.startTime) % this.settings.duration));
        // With frameCount 25 and a duration of 1000 ms, 1500 ms after the start gives round(24 /
        // 1000 * 500) = 12. The index always stays within 0 to frameCount - 1.
        String pathFrame = this.settings.framePaths.get(curFrame);
        Bitmap frameBitmap = this.textureCache.get(pathFrame);
        if (frameBitmap == null || frameBitmap.isRecycled()) {
            frameBitmap = BitmapLoader.loadBitmap(this.context, pathFrame, this.settings.width, this.settings.height);
            // When a frame cannot be loaded, the draw is skipped and lastFrame is left unchanged,
            // so the next draw tries that frame again.
            if (frameBitmap == null || frameBitmap.isRecycled()) {
                return;
            }
            this.textureCache.put(pathFrame, frameBitmap);
        }
        // A new texture is uploaded only when the frame index changes, and the previous texture is
        // deleted first.
        if (this.lastFrame != curFrame) {
            if (this.textureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
                this.textureId = 0;
            }
            this.textureId = BitmapLoader.loadTexture(frameBitmap);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        GLES20.glUniform1i(textureHandle, 2);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        this.lastFrame = curFrame;
    }

    public void release() {
        if (this.textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
            this.textureId = 0;
        }
    }
}
