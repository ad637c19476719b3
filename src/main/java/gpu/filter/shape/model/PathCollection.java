/*
 * Holds a list that starts empty and is filled in place.
 */
package gpu.filter.shape.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers one PathRenderGroup draws.
 */
public class PathCollection {
    public List<FileListRequest> requests = new ArrayList<>();
}
