/*
 * Drives the camera screen through its real UI under Robolectric. Each test opens the screen from
 * Home with permissions granted and a back camera registered, then clicks, touches and presses
 * back, and checks both the fragment's fields and what its GL pipeline holds. Pipeline changes run
 * on the pipeline's GL thread, so tests call syncGl after actions that affect it. Recording and
 * capture finish off the main thread, so those tests poll with waitFor. Each test ends by tearing
 * the activity down.
 */
package app.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.config.AppConfig;
import app.core.filter.ChromaticAberrationFilter;
import app.core.filter.LutFilter;
import camera.pipeline.filter.GlFilter;

/** The live camera screen, opened from Home's camera button as the app does. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilterFragment2Test {

    /**
     * Kept so closeApp can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CameraFilterFragment2 camera;

    @Before
    public void openCameraFromHome() {
        // Granted up front, so the screen opens without asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers one back-facing camera as id 0 with a 90-degree orientation, giving the screen
        // a device to open; torchAndFlipDriveTheCamera adds a second.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // setup() takes the activity through create, start and resume; idling then lets Home
        // finish its posted work.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // Opens the camera screen the way a user does, not by adding the fragment directly.
        activity.findViewById(R.id.imgCameraHome).performClick();
        ShadowLooper.idleMainLooper();
        // The cast fails the test if the top fragment is not the camera screen.
        camera = (CameraFilterFragment2) top();
        // Waits for the pipeline's first GL work, so every test starts from a settled pipeline.
        syncGl();
    }

    /** Closing the app releases the camera and ends the pipeline's GL thread. */
    @After
    public void closeApp() {
        controller.pause().stop().destroy();
    }

    @Test
    public void opensWithBothListsAndSelectedRowsChangeThePipelineFilters() {
        RecyclerView list = camera.getView().findViewById(R.id.rvFilter);
        // The glitch list is open at start, on glitch 28, which the pipeline draws after the LUT "None".
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(56, list.getAdapter().getItemCount());
        assertTrue(camera.filterItems.get(28).getSelected());
        // The LUT at index 0 of filterEffects comes first in the pipeline, ahead of the glitch.
        assertEquals(camera.filterEffects.get(0), camera.pipeline.filters.get(0));
        assertTrue(camera.pipeline.filters.contains(camera.glitchEffects.get(28)));

        GlFilter oldGlitch = camera.currentGlitch;
        // Selecting row 27 swaps glitches: the new one goes in, the old one comes out, and only
        // one row stays selected.
        clickRow(list, 27);
        syncGl();
        assertTrue(camera.filterItems.get(27).getSelected());
        assertFalse(camera.filterItems.get(28).getSelected());
        assertTrue(camera.pipeline.filters.contains(camera.glitchEffects.get(27)));
        assertFalse(camera.pipeline.filters.contains(oldGlitch));

        // imgFilter switches the same RecyclerView to the LUT list of 59 rows.
        camera.getView().findViewById(R.id.imgFilter).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(59, list.getAdapter().getItemCount());
        clickRow(list, 2);
        syncGl();
        // Picking LUT 2 replaces LUT 0 in the pipeline and shows its intensity bar.
        assertEquals(2, camera.filterIndex);
        assertTrue(camera.pipeline.filters.contains(camera.filterEffects.get(2)));
        assertFalse(camera.pipeline.filters.contains(camera.filterEffects.get(0)));
        assertEquals(View.VISIBLE, camera.getView().findViewById(R.id.seekbarFilter).getVisibility());
    }

    @Test
    public void shuffleNeverPicksNoneOrTheCurrentGlitch() {
        View shuffle = camera.getView().findViewById(R.id.img_shuffle);
        // 120 random picks make a bad draw likely to show up. Each pick must avoid index 0 and the
        // previous index, and must mark its row selected.
        for (int i = 0; i < 120; i++) {
            int before = camera.glitchIndex;
            shuffle.performClick();
            assertNotEquals(0, camera.glitchIndex);
            assertNotEquals(before, camera.glitchIndex);
            assertTrue(camera.filterItems.get(camera.glitchIndex).getSelected());
        }
        // Only once the GL thread has run the queued swaps does the pipeline hold exactly two
        // filters: the LUT and the last glitch.
        syncGl();
        assertTrue(camera.pipeline.filters.contains(camera.currentGlitch));
        assertEquals(2, camera.pipeline.filters.size());
    }

    @Test
    public void seekBarsAndTouchSetTheIntensityAndTouchModeTheActiveFlag() {
        // The cast asserts that the starting glitch is a ChromaticAberrationFilter, whose
        // sliderValue the bars drive.
        ChromaticAberrationFilter glitch = (ChromaticAberrationFilter) camera.currentGlitch;
        android.widget.SeekBar glitchBar = camera.getView().findViewById(R.id.seekbarGlitch);
        assertEquals(View.VISIBLE, glitchBar.getVisibility());
        // Bar progress 30 maps to sliderValue 0.3.
        glitchBar.setProgress(30);
        assertEquals(0.3f, glitch.sliderValue, 0.001f);

        // The finger's x over the screen's width sets the shown bar, in hundredths.
        View root = camera.getView();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // width / 100 is integer division, so x is a whole number of hundredth-width steps, 70 of
        // them, which the test expects as progress 70.
        float x = (width / 100) * 70;
        touch(root, MotionEvent.ACTION_MOVE, x);
        assertEquals(70, glitchBar.getProgress());
        assertEquals(0.7f, glitch.sliderValue, 0.001f);

        camera.getView().findViewById(R.id.imgFilter).performClick();
        ShadowLooper.idleMainLooper();
        // Row 1 of the LUT list; a newly chosen LUT starts at intensity 0.5.
        clickRow(camera.getView().findViewById(R.id.rvFilter), 1);
        LutFilter lut = (LutFilter) camera.currentFilter;
        assertEquals(0.5f, lut.sliderValue, 0.001f);
        android.widget.SeekBar filterBar = camera.getView().findViewById(R.id.seekbarFilter);
        filterBar.setProgress(80);
        assertEquals(0.8f, lut.sliderValue, 0.001f);
        // With the LUT list open, touch moves only the LUT's value; the glitch keeps 0.7.
        touch(root, MotionEvent.ACTION_MOVE, (width / 100) * 10);
        assertEquals(0.1f, lut.sliderValue, 0.001f);
        assertEquals(0.7f, glitch.sliderValue, 0.001f);

        // Touch mode: the effect shows only while a finger is down.
        camera.getView().findViewById(R.id.imgTouch).performClick();
        // isActive is static, so it is shared by every filter. Touch mode on sets it to 1 and
        // shows the guide toast, a finger down sets it to 0, lifting restores 1, and turning the
        // mode off leaves 0.
        assertEquals(1, GlFilter.isActive);
        assertEquals(activity.getString(R.string.touch_guide), ShadowToast.getTextOfLatestToast());
        touch(root, MotionEvent.ACTION_DOWN, x);
        assertEquals(0, GlFilter.isActive);
        touch(root, MotionEvent.ACTION_UP, x);
        assertEquals(1, GlFilter.isActive);
        camera.getView().findViewById(R.id.imgTouch).performClick();
        assertEquals(0, GlFilter.isActive);
    }

    @Test
    public void torchAndFlipDriveTheCamera() {
        // A device with a flash and a second camera.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera is registered as id 1 so the flip has a second device to open.
        ShadowCamera.addCameraInfo(1, front);
        View flash = camera.getView().findViewById(R.id.imgFlash);
        // With the flash feature present, the flash button sets torch mode in the camera
        // parameters.
        flash.performClick();
        assertTrue(camera.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.camera.getParameters().getFlashMode());

        // Flipping opens camera 1, turns the flash off and hides its button; the pipeline is
        // checked after syncGl.
        camera.getView().findViewById(R.id.imgFlipCamera).performClick();
        syncGl();
        assertEquals(1, camera.cameraId);
        assertFalse(camera.flashOn);
        assertEquals(View.GONE, flash.getVisibility());
        // The new pipeline draws the current LUT and glitch again.
        assertTrue(camera.pipeline.filters.contains(camera.currentFilter));
        assertTrue(camera.pipeline.filters.contains(camera.currentGlitch));

        // Flipping back to camera 0 shows the flash button again.
        camera.getView().findViewById(R.id.imgFlipCamera).performClick();
        assertEquals(0, camera.cameraId);
        assertEquals(View.VISIBLE, flash.getVisibility());
    }

    @Test
    public void recordingWritesAnMp4AndOpensTheShareScreen() throws Exception {
        // Robolectric's encoder copies each input frame to its output; its buffers hold one frame.
        int frameBytes = (camera.recorder.getWidth() & ~1) * (camera.recorder.getHeight() & ~1) * 3 / 2;
        // Input and output buffers are each one frame long, and the callback copies input to
        // output unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(frameBytes, frameBytes, (in, out) -> out.put(in)));
        // Sound off, so the file holds the video track alone.
        camera.getView().findViewById(R.id.imgRecord).performClick();
        // imgRecord toggles sound, and one click from the starting state leaves it off.
        assertFalse(camera.audioEnabled);

        View shutter = camera.getView().findViewById(R.id.imgCamera);
        shutter.performClick();
        // The first shutter click starts recording, shows the timer and picks a new .mp4 path
        // under AppConfig.basePath.
        assertTrue(camera.recording);
        assertEquals(View.VISIBLE, camera.getView().findViewById(R.id.tvRecordVideo).getVisibility());
        String path = camera.videoPath;
        assertTrue(path.startsWith(AppConfig.basePath + "/GlitchVideoMaker_Acme/Video/"));
        assertTrue(path.endsWith(".mp4"));

        // A stop within 1.5 s of the start is ignored.
        shutter.performClick();
        assertTrue(camera.recording);
        assertTrue(camera.recorder.isRecording());

        // Advances the main looper's clock by 2.5 s, and the timer shows whole seconds: 0:02.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("0:02", ((android.widget.TextView) camera.getView().findViewById(R.id.tvRecordVideo)).getText().toString());
        for (int i = 0; i < 3; i++) {
            // A camera frame arrives.
            camera.pipeline.onFrameAvailable();
            // syncGl after each frame lets the GL thread draw it before the next one arrives.
            syncGl();
        }
        // Real time also passes 1.5 s, so the next stop falls outside the ignored window.
        Thread.sleep(1600);
        shutter.performClick();
        // Stopping completes off the main thread. waitFor polls until recording is false, then
        // idling lets the share screen open.
        waitFor(() -> !camera.recording);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        SharePhotoFragment share = (SharePhotoFragment) top();
        assertEquals(path, share.filePath);
        assertTrue(share.isVideo);
        // Three frames of frameBytes each, copied unchanged, give a lower bound on the file's
        // size.
        assertTrue(new File(path).length() >= 3 * frameBytes);
    }

    @Test
    public void captureWritesAJpegOpensTheShareScreenAndThePreviewButtonOpensItOrStudio() throws Exception {
        // imgSwitchPhoto puts the shutter into photo mode.
        camera.getView().findViewById(R.id.imgSwitchPhoto).performClick();
        camera.getView().findViewById(R.id.imgCamera).performClick();
        syncGl();
        // The capture completes off the main thread; waitFor polls until the share screen is on
        // top.
        waitFor(() -> top() instanceof SharePhotoFragment);

        SharePhotoFragment share = (SharePhotoFragment) top();
        assertFalse(share.isVideo);
        File photo = new File(share.filePath);
        assertEquals(new File(AppConfig.basePath, "GlitchVideoMaker_Acme/Photo"), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(photo)) {
            assertEquals(2, in.read(head));
        }
        // The first two bytes are checked against the JPEG start marker, so the file holds a real
        // JPEG and not only a .jpg name.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);

        // Back from the share screen returns to the camera, whose preview button then opens the
        // saved photo.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(camera, top());
        camera.getView().findViewById(R.id.imgPreview).performClick();
        ShadowLooper.idleMainLooper();
        DisplayPhotoFragment display = (DisplayPhotoFragment) top();
        assertEquals(photo.getPath(), display.filePath);

        // Once the photo is gone, coming back to the camera drops it, and the button opens Studio.
        assertTrue(photo.delete());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("", camera.photoPath);
        camera.getView().findViewById(R.id.imgPreview).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof StudioFragment);
    }

    @Test
    public void tourStepsThroughItsButtonAndBackAdvancesIt() {
        assertTrue(camera.showcaseView.isShowing());
        // This device has no flash, so the first step forward skips the flash step.
        activity.onBackPressed();
        // Back advances the tour instead of leaving the screen, so the screen stays on top.
        assertEquals(2, camera.showcaseStep);
        assertTrue(camera.showcaseView.isShowing());
        assertEquals(camera, top());
        // Six more button clicks close the tour at step 8.
        assertEquals(6, finishTour());
        assertEquals(8, camera.showcaseStep);
        assertFalse(camera.showcaseView.isShowing());
    }

    @Test
    public void backClosesTheOpenListThenAsksBeforeLeaving() {
        // The tour is closed first, so back reaches the list and the exit dialog.
        finishTour();
        RecyclerView list = camera.getView().findViewById(R.id.rvFilter);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The first back only hides the list and leaves glitch mode.
        activity.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(camera.glitchMode);
        assertEquals(camera, top());

        // The second back asks in a dialog, and cancel keeps the camera screen.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exitCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(camera, top());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // Confirming returns to Home with an empty back stack.
        dialog.findViewById(R.id.exitOk).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof HomeFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    /** Waits until the pipeline's GL thread ran what was posted to it, then runs the UI's posts. */
    private void syncGl() {
        CountDownLatch done = new CountDownLatch(1);
        camera.pipeline.glThread.post(done::countDown);
        try {
            // The ten-second bound turns a stuck GL thread into a failure instead of a hung test;
            // an interruption also fails it.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Idling afterwards runs the UI updates the GL work posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s, idling the main looper on each pass so posts that
        // change the condition can run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void clickRow(RecyclerView list, int position) {
        // RecyclerView binds only rows near the visible area, so scrolling first gives a distant
        // row a holder.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        holder.itemView.performClick();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x, with y fixed at 100 and no meta keys, recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Clicks the tour's button until the tour closes; returns the number of clicks. */
    private int finishTour() {
        Button next = findButton(camera.showcaseView);
        int clicks = 0;
        // The 20-click cap ends the loop if the tour never closes. Each click idles a second of
        // looper time, so delayed posts up to that long run.
        while (camera.showcaseView.isShowing() && clicks < 20) {
            next.performClick();
            clicks++;
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return clicks;
    }

    private static Button findButton(ViewGroup group) {
        // Depth-first in child order; returns the first Button found, or null when there is none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = findButton((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
