/*
 * Feeds the camera preview into the pipeline. Once the SurfaceTexture exists, the preview is
 * attached to it and started. Each frame's size comes from previewSize and the rotation that
 * setOrientation chose.
 */
package camera.pipeline.input;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

/**
 * The camera preview as a source. Preview frames are landscape; in portrait (orientation 0) they
 * are turned a quarter and the frame size swaps.
 */
public class CameraInput extends SurfaceTextureInput {
    public final Camera camera;
    public final Camera.Size previewSize;
    public int orientation;

    public CameraInput(Camera camera, Camera.Size previewSize) {
        this.camera = camera;
        this.previewSize = previewSize;
        setOrientation(0);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Orientation 0 maps to rotation 1 (a quarter turn); any other value maps to 0.
        setRotation(orientation == 0 ? 1 : 0);
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture texture) {
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // A failed preview is only logged, and the camera posts no frames to the texture.
            Log.e("CameraInput", "preview failed", e);
        }
    }

    @Override
    public void updateSize() {
        if (fixedSize || previewSize == null) {
            return;
        }
        // Odd rotations swap the sides: 1280×720 with rotation 1 gives a frame 720 wide and 1280
        // tall.
        boolean portrait = rotation % 2 == 1;
        setWidth(portrait ? previewSize.height : previewSize.width);
        setHeight(portrait ? previewSize.width : previewSize.height);
    }
}
