/*
 * A public-field holder with no logic. framePaths starts empty, so a loader can append without a
 * null check; frameCount is set on its own and is not derived from the list.
 */
package gpu.filter.shape.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One animated sticker: its frame images (framePaths, frameCount, filled by
 * FileListLoader), the image size, one cycle's duration in ms and the anchor inside the image.
 */
public class FileListRequest {
    public String id;
    public int width;
    public int height;
    public int duration;
    public List<String> framePaths = new ArrayList<>();
    public int frameCount;
    public AnchorSpec offset;
}
