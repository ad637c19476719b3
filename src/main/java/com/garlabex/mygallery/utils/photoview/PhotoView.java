/*
 * Displays a drawable through an image matrix built as baseMatrix followed by suppMatrix. update()
 * rebuilds the base from the drawable, the view size and the stored scale type, and resets the
 * user transform; touch callbacks change only suppMatrix. Every change ends in checkAndDisplay,
 * which shifts suppMatrix to keep the picture centred or edge to edge and then applies the
 * product. Double taps come from a separate GestureDetector fed the same events, and flings run on
 * an OverScroller that is stepped once per animation frame.
 */
package com.garlabex.mygallery.utils.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.OverScroller;

import androidx.appcompat.widget.AppCompatImageView;

import app.gallery.touch.TouchGestureDetector;
import app.gallery.touch.TouchListener;

/**
 * An ImageView that zooms (pinch, double tap) and pans (drag, fling) its picture. Gestures come
 * from TouchGestureDetector; the picture is drawn through a matrix made of the base matrix (the
 * requested scale type) and the user's zoom and pan.
 */
public class PhotoView extends AppCompatImageView implements TouchListener {

    /**
     * These zoom bounds apply to suppMatrix only, so 1 means the fit chosen by the scale type.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 1.75f;
    public static final float MAX_SCALE = 3.0f;

    /**
     * baseMatrix holds the scale-type fit and suppMatrix holds the user's zoom and pan; drawMatrix
     * is their product, rebuilt on each use.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private TouchGestureDetector touchDetector;
    private GestureDetector tapDetector;
    private OverScroller scroller;
    private int flingX, flingY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The ImageView itself always draws in matrix mode; the requested type lives in the
        // scaleType field and only shapes baseMatrix.
        super.setScaleType(ScaleType.MATRIX);
        touchDetector = new TouchGestureDetector(context, this);
        scroller = new OverScroller(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Double tap cycles the zoom: below 1.75 goes to 1.75, below 3 goes to 3, and 3
                // returns to 1.
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                setScale(target, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType type) {
        if (type == ScaleType.MATRIX) return;
        scaleType = type;
        update();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    /** The current zoom, 1 being the picture as the scale type shows it. */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Takes the length of the matrix's x axis, which equals the zoom even if a rotation were
        // present.
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    /** Zooms to the given scale around a point of the view. */
    public void setScale(float scale, float focusX, float focusY) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        // setScale replaces the whole user transform and drops any pan; a request of 5 is first
        // clamped to 3.
        suppMatrix.setScale(scale, scale, focusX, focusY);
        checkAndDisplay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running fling and keeps the parent from intercepting the rest of
            // the gesture.
            scroller.forceFinished(true);
            ViewParent parent = getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        // Both detectors see every event, but only the pinch and drag detector decides what is
        // returned.
        tapDetector.onTouchEvent(event);
        return touchDetector.onTouchEvent(event);
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (touchDetector.isScaleInProgress()) return;
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplay();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // A step is skipped only when the zoom is already at the upper bound and zooming in, or at
        // the lower bound and zooming out.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE || scaleFactor > 1f)) {
            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
            // Scaling by target / scale lands exactly on the target. At 2.8 with factor 1.2, the
            // product 3.36 clamps to 3, so the step is 3 / 2.8.
            suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
            checkAndDisplay();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) return;
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The scroller works on the scroll offset, which is the negated left and top of the
        // picture, and the range always contains the start. Example: a picture 2000 wide in a view
        // 1000 wide, with its left edge at -300, gives x 300, minX 0 and maxX 1000.
        int x = Math.round(-rect.left), y = Math.round(-rect.top);
        int maxX = Math.max(x, Math.round(rect.width() - viewWidth));
        int maxY = Math.max(y, Math.round(rect.height() - viewHeight));
        int minX = Math.min(x, 0), minY = Math.min(y, 0);
        flingX = x;
        flingY = y;
        scroller.fling(x, y, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
        postOnAnimation(flingRunnable);
    }

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the fling finishes or a new touch forced it to stop.
            if (!scroller.computeScrollOffset()) return;
            int x = scroller.getCurrX(), y = scroller.getCurrY();
            // The offset is the negated picture position, so its change is applied with the
            // opposite sign.
            suppMatrix.postTranslate(flingX - x, flingY - y);
            flingX = x;
            flingY = y;
            checkAndDisplay();
            postOnAnimation(this);
        }
    };

    /** The bounds of the drawn picture in view coordinates, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) return null;
        // The returned rectangle is reused by every call, so callers must copy it to keep it.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so zoom and pan act in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /** Rebuilds the base matrix for the picture and the view size, and resets the zoom. */
    private void update() {
        if (suppMatrix == null) return; // called from the super constructor
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = getDrawable();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable, a laid-out size or a positive intrinsic size, baseMatrix stays the
        // identity.
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
            float widthScale = viewWidth / w, heightScale = viewHeight / h;
            if (scaleType == ScaleType.CENTER) {
                baseMatrix.postTranslate((viewWidth - w) / 2f, (viewHeight - h) / 2f);
            } else if (scaleType == ScaleType.CENTER_CROP || scaleType == ScaleType.CENTER_INSIDE) {
                // Example: a 400x200 picture in a 1000x1000 view has scales 2.5 and 5. CENTER_CROP
                // uses 5 and shifts by -500 horizontally; CENTER_INSIDE uses 1, since it never
                // enlarges.
                float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(widthScale, heightScale)
                        : Math.min(1f, Math.min(widthScale, heightScale));
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
            } else {
                Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : scaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(new RectF(0, 0, w, h), new RectF(0, 0, viewWidth, viewHeight), fit);
            }
        }
        checkAndDisplay();
    }

    /** Keeps the picture on screen (centred when smaller than the view), then draws it. */
    private void checkAndDisplay() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            // Only suppMatrix is shifted, so the base fit is never altered by this step.
            suppMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
                    correction(rect.top, rect.bottom, viewHeight));
        }
        setImageMatrix(getDrawMatrix());
    }

    private static float correction(float start, float end, float size) {
        float length = end - start;
        // Works per axis. A picture no longer than the view is centred: length 600 in 1000,
        // starting at 100, moves by 100. A longer picture has a gap at either edge closed: a start
        // of 50 moves by -50.
        if (length <= size) return (size - length) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
