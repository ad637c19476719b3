/*
 * Draws the base frame, then overlays one animated image quad for each request in the current
 * PathCollection, all placed along the shared ArcGeometry. setPathSet rebuilds the list of
 * PathTextureRenderer objects, and setBitmapCache keeps the renderers' caches in step with the
 * filter's cache. onSizeSet copies the frame size into the geometry.
 */
package gpu.filter.shape;

import android.content.Context;
import android.opengl.GLES20;

import gpu.filter.shape.model.ArcGeometry;
import gpu.filter.shape.model.FileListRequest;
import gpu.filter.shape.model.PathCollection;
import camera.pipeline.filter.GlFilter;
import gpu.pipeline.cache.BitmapCache;

import java.util.ArrayList;
import java.util.List;

public class PathRenderGroup extends GlFilter {
    public PathCollection pathSet;
    public ArcGeometry pathData;
    public Context context;
    public List<PathTextureRenderer> renderers = new ArrayList<>();

    public PathRenderGroup(Context context) {
        this.context = context;
    }

    @Override
    public void onDraw() {
        super.onDraw();
        GLES20.glEnable(GLES20.GL_BLEND);
        // Premultiplied-alpha blending lets each overlay sit on top of the frame drawn by
        // super.onDraw. Blending is switched off again after the loop so later draws are not
        // blended.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (PathTextureRenderer renderer : this.renderers) {
            renderer.setPathData(this.pathData);
            // Vertices are recomputed on every draw from the geometry and the current output size.
            // Texture coordinate buffer 2 of the inherited set is used for each quad.
            renderer.updateVertices(getWidth(), getHeight());
            renderer.draw(inputTextureHandle, positionHandle, texCoordHandle, texCoordBuffers[2]);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public PathCollection getPathSet() {
        return this.pathSet;
    }

    public void setPathSet(PathCollection pathSet) {
        this.pathSet = pathSet;
        // The renderers are replaced, and the old ones release their textures. Each new one gets
        // the current cache, and setBitmapCache later reaches them too.
        for (PathTextureRenderer renderer : this.renderers) {
            renderer.release();
        }
        this.renderers.clear();
        // pathSet must be non-null here, since its requests are read directly.
        for (FileListRequest request : this.pathSet.requests) {
            PathTextureRenderer pathTextureRenderer = new PathTextureRenderer(this.context, request);
            pathTextureRenderer.setTextureCache(this.bitmapCache);
            this.renderers.add(pathTextureRenderer);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // After releasing their textures, the renderers stay in the list.
        for (PathTextureRenderer renderer : this.renderers) {
            renderer.release();
        }
    }

    @Override
    public void onSizeSet() {
        super.onSizeSet();
        if (this.pathData != null) {
            this.pathData.width = this.frameWidth;
            this.pathData.height = this.frameHeight;
        }
    }

    public void setPathSource(ArcGeometry pathSource) {
        this.pathData = pathSource;
    }

    @Override
    public void setBitmapCache(BitmapCache bitmapCache) {
        super.setBitmapCache(bitmapCache);
        for (PathTextureRenderer renderer : this.renderers) {
            renderer.setTextureCache(bitmapCache);
        }
    }
}
