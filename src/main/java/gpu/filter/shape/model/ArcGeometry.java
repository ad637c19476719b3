/*
 * Resolves its two anchors through AnchorSpec.resolve, then flips y against the frame height.
 */
package gpu.filter.shape.model;

import android.graphics.PointF;

import cn.garlavik.ezfilter.extra.sticker.model.AnchorPoint;

/**
 * Where a sticker sits in the frame (width x height pixels, set to the frame size): from
 * startPoint to endPoint, resolved as in AnchorSpec but with y counted upward from the frame's
 * bottom, as PathTextureRenderer draws it. angle in degrees; the default value means "take the
 * rotation from the end point".
 */
public class ArcGeometry {
    public AnchorPoint startPoint;
    public AnchorPoint endPoint;
    /**
     * Integer.MAX_VALUE stored in a float serves as the unset marker.
     */
    public float angle = Integer.MAX_VALUE;
    public int width;
    public int height;

    public PointF getStartPoint() {
        return upward(AnchorSpec.resolve(startPoint, width, height));
    }

    public PointF getEndPoint() {
        return upward(AnchorSpec.resolve(endPoint, width, height));
    }

    private PointF upward(PointF point) {
        // Changes only the fresh point that resolve returned, never shared state. Example: a
        // height of 1000 and a resolved y of 100 give 900; LEFT_BOTTOM with y 0 lands on 0.
        point.y = height - point.y;
        return point;
    }
}
