/*
 * Moves a sticker along a recorded path. While recording, each frame stores the anchor centre;
 * during playback a progress value picks one stored point and moves the anchor there. The
 * constructor sets up one 245 by 245 file-list request, passed with an asset path to
 * FileListLoader, and an ArcGeometry whose start and end points setAnchorPosition later moves.
 * Callers call startRecording, then startPlayback, which fixes the progress range the stored
 * points are spread over.
 */
package app.core.filter;

import android.content.Context;
import android.graphics.PointF;

import app.effects.catalog.FileListLoader;
import cn.garlavik.ezfilter.extra.sticker.model.AnchorPoint;
import gpu.filter.shape.PathRenderGroup;
import gpu.filter.shape.model.AnchorSpec;
import gpu.filter.shape.model.PathCollection;
import gpu.filter.shape.model.ArcGeometry;
import gpu.filter.shape.model.FileListRequest;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;

public class PathStickerFilter extends PathRenderGroup {

    public List<PointF> pathPoints = new ArrayList<>();
    public float startProgress;
    public float endProgress;
    public boolean isPlayback = true;
    /**
     * Supplies progress both for the recorded range and for playback lookups; the constructor
     * requires it to be non-null.
     */
    public ProgressProvider progressSource;

    public PathStickerFilter(Context context, @NonNull ProgressProvider progressProvider) {
        super(context);
        PathCollection pathSet = new PathCollection();
        pathSet.requests = new ArrayList<>();

        FileListRequest itemRequest = new FileListRequest();
        itemRequest.duration = 2000;
        itemRequest.id = "src_1";
        itemRequest.width = 245;
        itemRequest.height = 245;
        AnchorSpec positioning = new AnchorSpec();
        positioning.start = new AnchorPoint(AnchorPoint.LEFT_BOTTOM, 0, 0);
        positioning.end = new AnchorPoint(AnchorPoint.RIGHT_BOTTOM, 0, 0);
        positioning.width = itemRequest.width;
        positioning.height = itemRequest.height;
        itemRequest.offset = positioning;

        pathSet.requests.add(itemRequest);
        FileListLoader.loadSortedFiles(context, itemRequest, "file:///android_asset/test/");
        setPathSet(pathSet);

        ArcGeometry pathGeom = new ArcGeometry();
        pathGeom.startPoint = new AnchorPoint(AnchorPoint.LEFT_TOP, 0, 0);
        pathGeom.endPoint = new AnchorPoint(AnchorPoint.LEFT_TOP, 0, 0);
        setPathSource(pathGeom);

        this.progressSource = progressProvider;
    }


    @Override
    public void onUpdate() {
        super.onUpdate();

        // Adds one point per frame. Adding half the first request's width undoes the shift that
        // setAnchorPosition applies, so each stored point is a centre. startRecording clears
        // pathPoints.
        if (!isPlayback) {
            // Recording: remember the current anchor centre
            pathPoints.add(new PointF(pathData.startPoint.x + pathSet.requests.get(0).width / 2, pathData.startPoint.y));
        } else {
            float t = progressSource.getProgress();
            if (t >= startProgress && endProgress > startProgress && !pathPoints.isEmpty()) {
                // Maps progress onto the list. With startProgress 0.2, endProgress 0.6 and five
                // points, t 0.4 gives round(0.2*4/0.4) = 2, while t 0.8 gives 6, which is clamped
                // to the last index, 4.
                int index = Math.round((t - startProgress) * (pathPoints.size() - 1) / (endProgress - startProgress));
                PointF point = pathPoints.get(index >= pathPoints.size() ? pathPoints.size() - 1 : index);
                setAnchorPosition(Math.round(point.x), Math.round(point.y));
            } else {
                // Reached before startProgress, when no range has been recorded yet (both bounds
                // still 0), or when the list is empty; anchors the sticker at 0,0.
                setAnchorPosition(0, 0);
            }
        }
    }

    public interface ProgressProvider {
        float getProgress();
    }

    public List<PointF> getPathPoints() {
        // Returns the same list that onUpdate appends to and startRecording clears, not a copy.
        return pathPoints;
    }

    public void startPlayback() {
        isPlayback = true;
        endProgress = progressSource.getProgress();
    }

    public void startRecording() {
        isPlayback = false;
        pathPoints.clear();
        startProgress = progressSource.getProgress();
    }

    public void setAnchorPosition(int positionX, int positionY) {
        // With no requests there is no width to centre on, so the anchor stays where it was.
        if (!pathSet.requests.isEmpty()) {
            pathData.startPoint.x = positionX - pathSet.requests.get(0).width / 2;
            pathData.startPoint.y = positionY;
            pathData.endPoint.x = positionX + pathSet.requests.get(0).width / 2;
            pathData.endPoint.y = positionY;
        }
    }

}
