/*
 * Checks Android runtime permissions and, when any is missing, asks for them through Dexter.
 * requestPermissions returns true at once if everything is granted, without calling the callback.
 * Otherwise it starts a Dexter request and returns false, and the outcome arrives later in
 * PermissionListener. That listener calls the callback with the request code when all are granted.
 * If not, it opens a settings dialog whose SettingsClickListener finishes the activity when
 * finishOnDenied is set. The three wrappers all pass finishOnDenied as true.
 */
package app.core.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.ads.IntentHelper;

import java.util.List;

public class PermissionUtils {
    /**
     * Request codes are only echoed back to the callback: 10 for the camera-and-audio and storage
     * sets, and 30 for all four permissions.
     */
    public final static int SHORT_REQUEST_CODE = 10;
    public final static int FULL_REQUEST_CODE = 30;
    public final static int SETTINGS_REQUEST_CODE = 1000;

    /**
     * ------------------------------------------------------------------
     * Permission Requests.
     * @param activity the activity to request Permission.
     * ------------------------------------------------------------------
     */
    public static boolean requestAllPermissions(final Activity activity, final PermissionCallback callback) {
        return requestPermissions(FULL_REQUEST_CODE, activity, callback, true,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
    }

    public static boolean requestCameraAndAudio(final Activity activity, final PermissionCallback callback) {
        return requestPermissions(SHORT_REQUEST_CODE, activity, callback, true,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        );
    }

    public static boolean requestStoragePermissions(final Activity activity, final PermissionCallback callback) {
        return requestPermissions(SHORT_REQUEST_CODE, activity, callback, true,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Stops at the first permission not granted; an empty list counts as granted.
     */
    public static boolean hasPermissions(final Context context, final String... permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static boolean requestPermissions(final int requestCode, final Activity activity, final PermissionCallback callback, final boolean finishOnDenied, final String... permissions) {
        // Callers must act on a true return themselves, because the callback is only reached
        // through the Dexter listener.
        if (hasPermissions(activity.getApplicationContext(), permissions))
            return true;
        // onSameThread makes Dexter deliver listener results on the thread that calls check. A
        // Dexter error shows only a short toast, and the callback is not called.
        Dexter.withActivity(activity)
            .withPermissions(permissions)
            .withListener(new PermissionListener(callback, requestCode, activity, finishOnDenied))
            .withErrorListener(new PermissionRequestErrorListener() {
                @Override
                public void onError(DexterError error) {
                    Toast.makeText(activity.getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                }
            }).onSameThread().check();
        return false;
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }

    public static final class PermissionListener implements MultiplePermissionsListener {

        private final PermissionCallback callback;
        private final int requestCode;
        private final Activity activity;
        private final boolean finishOnDenied;

        public PermissionListener(PermissionCallback callback, int requestCode, Activity activity, boolean finishOnDenied) {
            this.callback = callback;
            this.requestCode = requestCode;
            this.activity = activity;
            this.finishOnDenied = finishOnDenied;
        }

        /**
         * Continues straight away without showing any rationale, so the system prompt appears
         * again.
         */
        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            token.continuePermissionRequest();
        }

        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            // A null callback is skipped. Any denial, permanent or not, leads to the settings
            // dialog.
            if (report.areAllPermissionsGranted()) {
                // all requested permissions are granted
                if (callback != null)
                    callback.onPermissionGranted(requestCode);
                return;
            }
            IntentHelper.showSettingsDialog(activity, SETTINGS_REQUEST_CODE, new SettingsClickListener(this));
        }

        /**
         * Passed to IntentHelper's settings dialog. onClick ignores the dialog and which button
         * was pressed, and acts only on the listener's finishOnDenied flag.
         */
        public static class SettingsClickListener implements DialogInterface.OnClickListener {

            private final PermissionListener listener;

            public SettingsClickListener(PermissionListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener.finishOnDenied)
                    listener.activity.finish();
            }
        }
    }
}
