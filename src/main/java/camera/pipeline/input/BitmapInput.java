/*
 * Uploads the bitmap to a GL texture on the first drawFrame and renders that same texture on every
 * frame after. destroy deletes the texture.
 */
package camera.pipeline.input;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import gpu.pipeline.BaseFilter;
import gpu.pipeline.util.BitmapLoader;

/**
 * A still image as a source; each frame redraws it through the filters.
 */
public class BitmapInput extends BaseFilter {
    public final Bitmap bitmap;
    public int bitmapTexture;

    public BitmapInput(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void drawFrame() {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The upload happens inside a draw, where GL calls are made. A value of 0 means not
        // uploaded yet.
        if (bitmapTexture == 0) {
            bitmapTexture = BitmapLoader.loadTexture(bitmap);
        }
        if (!fixedSize) {
            setWidth(bitmap.getWidth());
            setHeight(bitmap.getHeight());
        }
        textureId = bitmapTexture;
        render();
    }

    @Override
    public void destroy() {
        super.destroy();
        if (bitmapTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
            // Reset so a later drawFrame would upload again. The Bitmap itself is never recycled
            // here and stays with its owner.
            bitmapTexture = 0;
        }
    }
}
