/*
 * Picks one camera size for the live preview from the camera's preview and video size lists.
 */
package app.effects.catalog;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera size choice for the live preview.
 */
public class SizeUtils {

    /**
     * Returns the largest preview size that the video list also holds, so a recording can use the
     * preview's size. A null video list means the camera records at any preview size. Returns null
     * when no size qualifies.
     */
    public static Camera.Size chooseSize(List<Camera.Size> previewSizes, List<Camera.Size> videoSizes) {
        if (previewSizes == null) return null;
        Camera.Size best = null;
        for (Camera.Size size : previewSizes) {
            if (videoSizes != null && !videoSizes.contains(size)) continue;
            // Area decides, and on equal area the earlier entry is kept. For example, preview
            // sizes 1920×1080 and 1280×720 with only 1280×720 in the video list give 1280×720.
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        return best;
    }
}
