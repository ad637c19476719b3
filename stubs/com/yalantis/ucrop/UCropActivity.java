// Stand-in for uCrop's crop screen (com.yalantis:ucrop, served by no registry): shows the source
// image under a frame around the area to keep. A drag inside the frame moves it; a drag that starts
// on an edge or a corner resizes it. The button writes the framed area as a JPEG to the destination
// and returns RESULT_OK with the output Uri. Back returns RESULT_CANCELED.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike uCrop's crop screen, which moves, scales and rotates the image under the crop frame, this
 * stub keeps the image fitted to the view and lets a drag move or resize the frame itself, with no
 * zoom or rotation.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        CropView image = new CropView(this);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText("Crop");
        done.setOnClickListener(v -> finishWith(image, destination));
        root.addView(done);
        setContentView(root);
        setResult(RESULT_CANCELED);
    }

    private void finishWith(CropView image, Uri destination) {
        try (OutputStream out = getContentResolver().openOutputStream(destination)) {
            image.crop().compress(Bitmap.CompressFormat.JPEG, 90, out);
            // uCrop's result also carries the crop aspect ratio, output size and offsets; this
            // stub puts only the output Uri.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure uCrop returns UCrop.RESULT_ERROR with the throwable in an error extra;
            // this stub returns RESULT_CANCELED and only prints the stack trace.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The image fitted to the view, and the frame (in view pixels) around the area to keep. */
    static class CropView extends ImageView {
        private final RectF frame = new RectF();
        private final Paint paint = new Paint();
        private boolean left, top, right, bottom;
        private float lastX, lastY;

        CropView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.YELLOW);
        }

        private RectF shown() {
            RectF rect = new RectF(getDrawable().getBounds());
            getImageMatrix().mapRect(rect);
            return rect;
        }

        /** A new size starts with the frame around the whole image. */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (changed) {
                frame.set(shown());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawRect(frame, paint);
        }

        /**
         * A drag grabs the frame's edges nearest to where it starts, within reach of the finger;
         * with none grabbed it moves the frame. The frame stays on the image.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float reach = 24 * getResources().getDisplayMetrics().density;
                float l = Math.abs(x - frame.left), r = Math.abs(x - frame.right);
                float t = Math.abs(y - frame.top), b = Math.abs(y - frame.bottom);
                left = l < reach && l <= r;
                right = r < reach && r < l;
                top = t < reach && t <= b;
                bottom = b < reach && b < t;
            } else {
                RectF shown = shown();
                if (!(left || right || top || bottom)) {
                    frame.offset(clamp(x - lastX, shown.left - frame.left, shown.right - frame.right),
                            clamp(y - lastY, shown.top - frame.top, shown.bottom - frame.bottom));
                }
                if (left) frame.left = clamp(x, shown.left, frame.right);
                if (right) frame.right = clamp(x, frame.left, shown.right);
                if (top) frame.top = clamp(y, shown.top, frame.bottom);
                if (bottom) frame.bottom = clamp(y, frame.top, shown.bottom);
                invalidate();
            }
            lastX = x;
            lastY = y;
            return true;
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }

        /** The framed area in the image's own pixels. */
        Bitmap crop() {
            Matrix toImage = new Matrix();
            getImageMatrix().invert(toImage);
            RectF area = new RectF(frame);
            toImage.mapRect(area);
            Rect pixels = new Rect();
            area.round(pixels);
            return Bitmap.createBitmap(((BitmapDrawable) getDrawable()).getBitmap(),
                    pixels.left, pixels.top, pixels.width(), pixels.height());
        }
    }
}
