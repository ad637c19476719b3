/*
 * Walks MainActivity's home screen through its four buttons under Robolectric: settings, studio,
 * gallery picker and camera. Camera, audio and storage permissions are granted and one camera is
 * registered before the activity is built, so the camera button can open CameraFilterFragment2
 * directly. Each fragment change is committed by idling the main looper before top() reads the
 * container, and back returns to home between buttons. The gallery button is checked only through
 * the started picker intent and its request code 17.
 */
package app.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;

import androidx.fragment.app.Fragment;

import com.garlabex.mygallery.ui.activity.MediaPickerActivity;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void homeIsTheFirstScreenAndEachButtonOpensItsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An info entry for camera id 0 gives ShadowCamera one camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(top(activity) instanceof HomeFragment);
        // Home is the root screen, so the back stack is empty.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.findViewById(R.id.imgSettingHome).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(activity) instanceof SettingFragment);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(top(activity) instanceof HomeFragment);

        activity.findViewById(R.id.imgStudioHome).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(activity) instanceof StudioFragment);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.imgGalleryHome).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(17, picker.requestCode);

        activity.findViewById(R.id.imgCameraHome).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(activity) instanceof CameraFilterFragment2);
        // Pausing, stopping and destroying the activity runs the camera screen's teardown inside
        // the test.
        controller.pause().stop().destroy();
    }

    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }
}
