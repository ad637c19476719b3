/*
 * Each method returns an anonymous FilterBuilder that captures its argument. When createSource is
 * given a RenderContext, the builder creates the matching source node, and each call builds a new
 * source. getAspectRatio returns the source's width over height where that is known without
 * rendering, and 0 otherwise.
 */
package camera.pipeline;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;

import camera.pipeline.input.BitmapInput;
import camera.pipeline.input.CameraInput;
import camera.pipeline.input.VideoInput;
import gpu.pipeline.BaseFilter;
import video.gpu.pipeline.base.render.RenderContext;
import video.gpu.pipeline.factory.FilterBuilder;

/**
 * Starts a pipeline from a source: the camera preview, a video file or a still image.
 */
public final class FilterFactory {
    private FilterFactory() {
    }

    public static FilterBuilder fromCamera(Camera camera, Camera.Size previewSize) {
        return new FilterBuilder() {
            @Override
            public BaseFilter createSource(RenderContext renderContext) {
                return new CameraInput(camera, previewSize);
            }

            @Override
            public float getAspectRatio(RenderContext renderContext) {
                // 1920×1080 gives about 1.78. A null size returns 0 rather than reading fields of
                // null.
                return previewSize == null ? 0f : (float) previewSize.width / previewSize.height;
            }
        };
    }

    /** Plays the video through app.video.player.VideoPlayer; see setLoop and the listener setters. */
    public static FilterBuilder fromVideo(Uri uri) {
        return new FilterBuilder() {
            @Override
            public BaseFilter createSource(RenderContext renderContext) {
                // The Context comes from the RenderContext, not from the caller of fromVideo.
                return new VideoInput(renderContext.getContext(), uri);
            }

            @Override
            public float getAspectRatio(RenderContext renderContext) {
                // Always 0, since VideoInput takes the video size only after the player is
                // prepared.
                return 0f;
            }
        };
    }

    public static FilterBuilder fromBitmap(Bitmap bitmap) {
        return new FilterBuilder() {
            @Override
            public BaseFilter createSource(RenderContext renderContext) {
                return new BitmapInput(bitmap);
            }

            @Override
            public float getAspectRatio(RenderContext renderContext) {
                // For example, a 1080×1350 bitmap gives 0.8.
                return (float) bitmap.getWidth() / bitmap.getHeight();
            }
        };
    }
}
