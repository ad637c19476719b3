/*
 * Two fit modes that the fit views store and hand to their pipeline.
 */
package camera.pipeline.render.view.fit;

/**
 * How the frame fits the view: whole frame inside it, or filling it and cropping the overflow.
 */
public enum ScaleType {
    FIT_CENTER,
    CENTER_CROP
}
