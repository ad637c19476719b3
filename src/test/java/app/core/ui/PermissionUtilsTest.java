/*
 * Tests PermissionUtils.requestAllPermissions on a running MainActivity. When all four permissions
 * in ALL are already granted, it returns true and starts no activity. Otherwise it returns false
 * and starts Dexter's activity, which answerDexter drives by hand. A grant then reaches the
 * callback with FULL_REQUEST_CODE. A denial shows a dialog whose positive button opens the app's
 * details settings and whose negative button finishes the activity.
 */
package app.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.ads.InterstitialManager;
import app.ads.RateManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};

    private MainActivity activity;
    private final List<Integer> granted = new ArrayList<>();

    @Before
    public void start() {
        // The rate and interstitial singletons are static, so they are reset before each
        // MainActivity is built and none of their state carries over between tests.
        RateManager.instance = null;
        InterstitialManager.destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs Dexter's own activity and answers its permission request with the given result. */
    private void answerDexter(int result) {
        Application app = RuntimeEnvironment.getApplication();
        // The first activity the app started must be Dexter's; its intent is used to build that
        // activity by hand.
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity dexterActivity = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        // Once set up, Dexter's activity must in turn start the system permission request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        int[] results = new int[ALL.length];
        java.util.Arrays.fill(results, result);
        // Every permission in ALL is answered with the same result, so the case is all granted or
        // all denied.
        dexterActivity.onRequestPermissionsResult(42, ALL, results);
        // Idling the main looper lets Dexter's listener, and any dialog it shows, run before the
        // test checks the outcome.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantedPermissionsLetTheCallerActAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ALL);
        assertTrue(PermissionUtils.requestAllPermissions(activity, granted::add));
        // No started activity means Dexter was never launched, because every permission was
        // already held.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void permissionsGrantedInTheRequestReachTheCallback() {
        assertFalse(PermissionUtils.requestAllPermissions(activity, granted::add));
        answerDexter(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, granted.size());
        // The callback fires once and receives FULL_REQUEST_CODE.
        assertEquals(PermissionUtils.FULL_REQUEST_CODE, (int) granted.get(0));
    }

    @Test
    public void deniedPermissionsShowTheSettingsDialog() {
        assertFalse(PermissionUtils.requestAllPermissions(activity, granted::add));
        answerDexter(PackageManager.PERMISSION_DENIED);
        assertTrue(granted.isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The positive button must open this app's details settings screen, with the package named
        // in the data URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Sending the user to settings leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closingTheSettingsDialogFinishesTheActivity() {
        PermissionUtils.requestAllPermissions(activity, granted::add);
        answerDexter(PackageManager.PERMISSION_DENIED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the negative button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
