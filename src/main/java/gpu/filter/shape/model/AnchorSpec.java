/*
 * A plain spec resolved on demand: each getter maps an anchor to pixel coordinates through the
 * shared resolve, which ArcGeometry also uses before flipping y.
 */
package gpu.filter.shape.model;

import android.graphics.PointF;

import cn.garlavik.ezfilter.extra.sticker.model.AnchorPoint;

/**
 * Two anchor points inside a sticker image of width x height pixels. A special id places the
 * point at a corner or the centre (AnchorPoint.LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM,
 * CENTER) and x, y offset it from there. y counts down from the image's top.
 */
public class AnchorSpec {
    public AnchorPoint start;
    public AnchorPoint end;
    public int width;
    public int height;

    /** A new point each call; callers scale it in place. */
    public PointF getStartPoint() {
        return resolve(start, width, height);
    }

    public PointF getEndPoint() {
        return resolve(end, width, height);
    }

    /**
     * The id picks a base point, and the anchor's x and y are added to it. LEFT_TOP and any
     * unlisted id start at (0, 0). Example: CENTER in a 200x100 image with x 10 and y -5 gives
     * (110, 45).
     */
    static PointF resolve(AnchorPoint point, int width, int height) {
        float x = 0f;
        float y = 0f;
        // point must not be null, since its id is read first.
        switch (point.id) {
            case AnchorPoint.RIGHT_TOP:
                x = width;
                break;
            case AnchorPoint.LEFT_BOTTOM:
                y = height;
                break;
            case AnchorPoint.RIGHT_BOTTOM:
                x = width;
                y = height;
                break;
            case AnchorPoint.CENTER:
                x = width / 2f;
                y = height / 2f;
                break;
            default:
                break;
        }
        return new PointF(x + point.x, y + point.y);
    }
}
