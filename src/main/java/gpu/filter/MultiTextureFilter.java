/*
 * Draws the incoming frame together with extra image textures supplied as bitmaps, drawable
 * resource ids or file paths. Each setter sizes the slot arrays and sets textureCount to the
 * number of images plus one for the input frame. Textures are uploaded lazily in newTextureReady,
 * taking bitmaps from the inherited bitmapCache when one is set. applyUniforms binds slot i to
 * texture unit i + 1 and to the sampler inputImageTexture(i + 2). With no images, textureCount
 * stays 1 and only the input frame is rendered.
 */
package gpu.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;

import app.strings.CommonUtils;
import camera.pipeline.filter.GlFilter;
import gpu.pipeline.RenderTarget;
import gpu.pipeline.util.BitmapLoader;
import gpu.pipeline.util.PathSource;

import java.util.Arrays;

public class MultiTextureFilter extends GlFilter {
    public Bitmap[] bitmaps;
    public int[] resourceIds;
    public String[] paths;
    /**
     * textureCount includes the input frame, so there are textureCount - 1 extra slots.
     */
    public int textureCount = 1;
    public int[] textureIds;
    public int[] uniformLocations;
    public Context context;

    public MultiTextureFilter() {
    }

    /**
     * Like the other setters, this replaces uniformLocations with a zeroed array, so the locations
     * are filled only by an initLocations call that runs afterwards. A null array sets
     * textureCount to 1 but leaves the earlier arrays in place.
     */
    public void setBitmaps(Context context, Bitmap[] bitmaps) {
        this.context = context;
        if (bitmaps != null) {
            this.textureCount = bitmaps.length + 1;
            this.uniformLocations = new int[bitmaps.length];
            this.textureIds = new int[bitmaps.length];
            this.bitmaps = bitmaps;
        } else {
            this.textureCount = 1;
        }
    }

    @Override
    public void applyUniforms() {
        super.applyUniforms();
        for (int i = 0; i < this.textureCount - 1; i++) {
            // A zero id marks a slot whose image is not uploaded yet or failed to load. It is
            // skipped here and retried on the next frame.
            if (this.textureIds[i] != 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[i]);
                GLES20.glUniform1i(this.uniformLocations[i], i + 1);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        deleteTextures();
    }

    @Override
    public void unbind() {
        super.unbind();
        // The ids belong to a lost context; the next newTextureReady uploads the textures again.
        if (this.textureIds != null) {
            Arrays.fill(this.textureIds, 0);
        }
    }

    @Override
    public void initLocations() {
        super.initLocations();
        for (int i = 0; i < this.textureCount - 1; i++) {
            this.uniformLocations[i] = GLES20.glGetUniformLocation(this.program, CommonUtils.newBuilder("inputImageTexture").append(i + 2).toString());
        }
    }

    private void deleteTextures() {
        if (this.textureIds != null) {
            for (int i = 0; i < this.textureIds.length; i++) {
                if (this.textureIds[i] != 0) {
                    // Each id is deleted and zeroed, so a later newTextureReady can upload that
                    // slot again.
                    GLES20.glDeleteTextures(1, new int[]{this.textureIds[i]}, 0);
                    this.textureIds[i] = 0;
                }
            }
        }
    }

    @Override
    public void newTextureReady(int inputTexture, RenderTarget source) {
        this.textureId = inputTexture;
        // Each slot still at zero is first resolved to a path. Resource ids take precedence over
        // paths when both were set, and the path stays empty when the images were given as
        // bitmaps.
        if (this.textureCount > 1) {
            for (int i = 0; i < this.textureIds.length; i++) {
                if (this.textureIds[i] == 0) {
                    String filePath = "";
                    int id;
                    if (this.resourceIds != null) {
                        id = this.resourceIds[i];
                        filePath = PathSource.DRAWABLE.toPath("" + id);
                    } else if (this.paths != null) {
                        filePath = this.paths[i];
                    }
                    // A missing or recycled bitmap is looked up in the cache by path and loaded
                    // only on a miss. A newly loaded bitmap is cached only if its path is
                    // non-empty and the bitmap is intact.
                    if (this.bitmaps[i] == null || this.bitmaps[i].isRecycled()) {
                        if (this.bitmapCache != null) {
                            Bitmap bitmap = this.bitmapCache.get(filePath);
                            if (bitmap == null || bitmap.isRecycled()) {
                                this.bitmaps[i] = BitmapLoader.loadBitmap(this.context, filePath);
                                if (!TextUtils.isEmpty(filePath) && this.bitmaps[i] != null && !this.bitmaps[i].isRecycled()) {
                                    this.bitmapCache.put(filePath, this.bitmaps[i]);
                                }
                            } else {
                                this.bitmaps[i] = bitmap;
                            }
                        } else {
                            this.bitmaps[i] = BitmapLoader.loadBitmap(this.context, filePath);
                        }
                    }
                    // A slot whose bitmap cannot be obtained keeps id 0, and the frame still
                    // renders without that image.
                    if (this.bitmaps[i] != null && !this.bitmaps[i].isRecycled()) {
                        this.textureIds[i] = BitmapLoader.loadTexture(this.bitmaps[i]);
                    }
                }
            }
        }
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        render();
    }

    public void setPaths(Context context, String[] paths) {
        this.context = context;
        if (paths != null) {
            this.textureCount = paths.length + 1;
            this.uniformLocations = new int[paths.length];
            this.textureIds = new int[paths.length];
            this.bitmaps = new Bitmap[paths.length];
            this.paths = paths;
        } else {
            this.textureCount = 1;
        }
    }

    public MultiTextureFilter(Context context, Bitmap[] bitmaps) {
        setBitmaps(context, bitmaps);
    }

    public MultiTextureFilter(Context context, int[] resources) {
        setResourceIds(context, resources);
    }

    public MultiTextureFilter(Context context, String[] paths) {
        setPaths(context, paths);
    }

    public void setResourceIds(Context context, int[] resourceIds) {
        this.context = context;
        if (resourceIds != null) {
            this.textureCount = resourceIds.length + 1;
            this.uniformLocations = new int[resourceIds.length];
            this.textureIds = new int[resourceIds.length];
            this.bitmaps = new Bitmap[resourceIds.length];
            this.resourceIds = resourceIds;
        } else {
            this.textureCount = 1;
        }
    }
}
