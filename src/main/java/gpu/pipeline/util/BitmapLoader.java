/*
 * Turns a path string into a Bitmap by testing PathSource prefixes, optionally rescales the
 * result, and separately uploads a bitmap into a new GL texture. loadBitmap logs and swallows any
 * exception, so callers see only null. loadTexture needs a current GL context on the calling
 * thread and leaves the bitmap to its caller.
 */
package gpu.pipeline.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.InputStream;

/**
 * Decodes "drawable://id", "file:///android_asset/..." and file paths, and uploads bitmaps as
 * GL textures. Loading returns null on failure.
 */
public final class BitmapLoader {
    private static final String TAG = "BitmapLoader";

    private BitmapLoader() {
    }

    public static Bitmap loadBitmap(Context context, String path) {
        // Width and height 0 mean no scaling.
        return loadBitmap(context, path, 0, 0);
    }

    /** With a width and height above 0 the result is scaled to that size. */
    public static Bitmap loadBitmap(Context context, String path, int width, int height) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            if (PathSource.DRAWABLE.matches(path)) {
                // A non-numeric id throws NumberFormatException, which is caught below, leaving
                // the result null.
                int id = Integer.parseInt(PathSource.DRAWABLE.strip(path));
                bitmap = BitmapFactory.decodeResource(context.getResources(), id);
            } else if (PathSource.ASSETS.matches(path)) {
                // try-with-resources closes the asset stream even when decoding throws.
                try (InputStream in = context.getAssets().open(PathSource.ASSETS.strip(path))) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } else if (PathSource.FILE.matches(path)) {
                bitmap = BitmapFactory.decodeFile(PathSource.FILE.strip(path));
            } else {
                // Without a known prefix, the whole string is treated as a file system path.
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot load " + path, e);
        }
        // Scales only when both sizes are positive and the bitmap differs from them.
        if (bitmap != null && width > 0 && height > 0
                && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap may return its source. The original is recycled only when a new
            // bitmap replaced it, so the returned bitmap is never recycled here.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /** Uploads the bitmap to a new 2D texture (linear, clamped) and returns its id. */
    public static int loadTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads level 0 with the format taken from the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Unbinds so later texture calls can't change this texture by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return ids[0];
    }
}
