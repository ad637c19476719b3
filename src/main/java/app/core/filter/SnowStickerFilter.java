/*
 * Builds a snow sprite animation in the constructor. One file-list request describes 281x500
 * frames on a 3000 ms cycle, anchored across the top edge. It is placed in a PathCollection,
 * filled with the sorted frame files from the snow asset folder, and handed to the PathRenderGroup
 * base together with a matching ArcGeometry.
 */
package app.core.filter;

import android.content.Context;

import app.effects.catalog.FileListLoader;
import cn.garlavik.ezfilter.extra.sticker.model.AnchorPoint;
import gpu.filter.shape.PathRenderGroup;
import gpu.filter.shape.model.AnchorSpec;
import gpu.filter.shape.model.PathCollection;
import gpu.filter.shape.model.ArcGeometry;
import gpu.filter.shape.model.FileListRequest;

import java.util.ArrayList;

public class SnowStickerFilter extends PathRenderGroup {

    public SnowStickerFilter(Context context) {
        super(context);


        PathCollection pathSet = new PathCollection();
        pathSet.requests = new ArrayList<>();
        FileListRequest sticker = new FileListRequest();
        // One 3000 ms cycle of 281x500 frames. The anchor copies this size, so change it through
        // sticker.width and sticker.height.
        sticker.duration = 3000;
        // Identifier of the only request in this collection.
        sticker.id = "src_1";
        sticker.width = 281;
        sticker.height = 500;
        AnchorSpec anchor = new AnchorSpec();

        // The sprite runs from the top-left to the top-right anchor with zero offsets.
        anchor.start = new AnchorPoint(AnchorPoint.LEFT_TOP, 0, 0);
        anchor.end = new AnchorPoint(AnchorPoint.RIGHT_TOP, 0, 0);
        anchor.width = sticker.width;
        anchor.height = sticker.height;
        sticker.offset = anchor;
        pathSet.requests.add(sticker);
        // Called once the request's size and anchor are set and it is already in the list, so the
        // loaded files land on the same object the collection holds.
        FileListLoader.loadSortedFiles(context, sticker, "file:///android_asset/snow/");

        // Handed over only after the request is complete.
        setPathSet(pathSet);

        ArcGeometry pathSource = new ArcGeometry();
        // These repeat the anchor values given above.
        pathSource.startPoint = new AnchorPoint(AnchorPoint.LEFT_TOP, 0, 0);
        pathSource.endPoint = new AnchorPoint(AnchorPoint.RIGHT_TOP, 0, 0);
        setPathSource(pathSource);
    }
}
