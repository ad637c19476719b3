/*
 * Loads an image file as a bitmap scaled to fit a square bound and turned upright using its EXIF
 * orientation. loadScaledBitmap runs the steps in a fixed order. It reads the rotation into the
 * rotation field, computes the output size into targetWidth and targetHeight, and then
 * decodeScaled subsamples the file, decodes it into the bitmap field and applies scale and
 * rotation in one matrix pass. The steps share state through public fields, so each call
 * overwrites the values left by the previous one.
 */
package app.effects.catalog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {
    public float rotation;
    public Context context;
    public int targetWidth;
    public int targetHeight;
    public Bitmap bitmap;
    public BitmapLoader(Context c) {
        context = c;
    }

    /**
     * Reads only the image bounds and fits the longer side to targetOuterSize, keeping the aspect
     * ratio. For 4000x3000 and 1000, the ratio is 1.33, giving 1000x750. For 3000x4000, it is
     * 0.75, giving 750x1000. A square image takes the second branch and gives 1000x1000.
     */
    private void computeTargetSize(String filePath, int targetOuterSize) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bitmapOptions);
        int inputWidth = bitmapOptions.outWidth;
        int inputHeight = bitmapOptions.outHeight;
        float inputRatio = (float) inputWidth/(float) inputHeight;
        float needWidth = inputRatio > 1.0F ? targetOuterSize : targetOuterSize * inputRatio;
        float needHeight = inputRatio > 1.0F ? targetOuterSize / inputRatio : targetOuterSize;
        targetWidth = (int) needWidth;
        targetHeight = (int) needHeight;
    }
    public Bitmap loadScaledBitmap(String filePath, int targetOuterSize) {
        // Must run before decodeScaled, because the matrix there reads the rotation field set
        // here.
        rotation = getExifRotation(filePath);
        computeTargetSize(filePath, targetOuterSize);
        return decodeScaled(filePath, targetWidth, targetHeight);
    }
    private Bitmap decodeScaled(String filePath, int targetWidth, int targetHeight) {
        Bitmap scaledBitmap = null;
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            // The bounds pass gets its own stream because decoding consumes it; the pixel pass
            // below reopens the file.
            try (FileInputStream boundsStream = new FileInputStream(filePath)) {
                BitmapFactory.decodeStream(boundsStream, null, bitmapOptions);
            }
            int inputWidth = bitmapOptions.outWidth;
            int inputHeight = bitmapOptions.outHeight;
            int inSampleSize = 1;

            // Halves while the halved width still exceeds the target, so the decode is never
            // narrower than the target. A 4000-wide image with target 1000 stops at 2000, with
            // inSampleSize 2.
            while (inputWidth / 2 > targetWidth) {
                inputWidth /= 2;
                inputHeight /= 2;
                inSampleSize *= 2;
            }

            // This is the remaining scale from the subsampled size to the target, 0.5 by 0.5 in
            // the example above. The matrix applies it after decoding.
            float desiredScale = (float) targetWidth / inputWidth;
            float desiredScaleY = (float) targetHeight / inputHeight;

            bitmapOptions.inJustDecodeBounds = false;
            bitmapOptions.inDither = false;
            bitmapOptions.inSampleSize = inSampleSize;
            bitmapOptions.inScaled = false;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try (FileInputStream pixelStream = new FileInputStream(filePath)) {
                bitmap = BitmapFactory.decodeStream(pixelStream, null, bitmapOptions);
            }
            if(bitmap == null){
                return null;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(desiredScale, desiredScaleY);
            // Rotation is posted after scaling, so a 90 or 270 rotation swaps the result to
            // targetHeight by targetWidth.
            matrix.postRotate(rotation);

            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            // Only a file that cannot be opened or read, in practice a missing one, is handled
            // here. It shows a toast and returns null.
            Toast.makeText(context,"Image file not found...please choose other image...",Toast.LENGTH_SHORT).show();
        }
        return scaledBitmap;
    }

    private float getExifRotation(String filePath) {
        ExifInterface exif;
        int orientation;
        try {
            exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        // Only the three plain rotations map to degrees. Every other orientation value, including
        // the mirrored ones, gives 0, as does an unreadable file.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        else
            return 0;
    }
}
