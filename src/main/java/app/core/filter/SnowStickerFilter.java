package app.core.filter;

import android.content.Context;

import app.effects.catalog.FileListLoader;
import cn.garlavik.ezfilter.extra.sticker.model.AnchorPoint;
import gpu.filter.shape.PathRenderGroup;
import gpu.filter.shape.model.AnchorSpec;
import gpu.filter.shape.model.PathCollection;
import gpu.filter.shape.model.StickerPath;
import gpu.filter.shape.model.StickerSpec;

import java.util.ArrayList;

/**
 * A path group that plays one frame sequence taken from the snow asset folder.
 */
public class SnowStickerFilter extends PathRenderGroup {

    public SnowStickerFilter(Context context) {
        super(context);


        PathCollection pathSet = new PathCollection();
        pathSet.requests = new ArrayList<>();
        StickerSpec path = new StickerSpec();
        // One 3000 ms cycle of 281x500 frames. The bounds copy this size, so change it through
        // path.width and path.height.
        path.duration = 3000;
        path.id = "src_1";
        path.width = 281;
        path.height = 500;
        AnchorSpec bounds = new AnchorSpec();

        bounds.start = new AnchorPoint(AnchorPoint.LEFT_TOP, 0, 0);
        bounds.end = new AnchorPoint(AnchorPoint.RIGHT_TOP, 0, 0);
        bounds.width = path.width;
        bounds.height = path.height;
        path.offset = bounds;
        pathSet.requests.add(path);
        FileListLoader.loadSortedFiles(context, path, "file:///android_asset/snow/");

        setPathSet(pathSet);

        StickerPath pathSource = new StickerPath();
        // These repeat the anchor values given to bounds above.
        pathSource.startPoint = new AnchorPoint(AnchorPoint.LEFT_TOP, 0, 0);
        pathSource.endPoint = new AnchorPoint(AnchorPoint.RIGHT_TOP, 0, 0);
        setPathSource(pathSource);
    }
}
