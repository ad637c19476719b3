/*
 * Drives the effects screen end to end under Robolectric. Each test builds MainActivity, hands it
 * a file through a faked picker result, then works CameraFilterFragment through its buttons, list
 * rows, seek bars, touch events and back presses. The pipeline renders on its own GL thread, so
 * two helpers bridge the threads. sync queues a frame capture behind earlier GL work and waits on
 * a latch. await alternates main-looper idling with real sleeps until a condition holds. Files are
 * written under AppConfig.basePath before picking, and tearDown releases the pipeline of whatever
 * effects fragment is still on top.
 */
package app.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garlabex.mygallery.bean.FileItemMedia;
import com.garlabex.mygallery.ui.activity.MediaPickerActivity;
import com.garlabex.videoeffects.ui.activity.MainActivity;
import com.garlabex.videomaker.effects.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.core.config.AppConfig;
import camera.pipeline.filter.GlFilter;
import camera.pipeline.input.VideoInput;

/** Effects on a photo or video picked from the device, from MainActivity's picker result on. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilterFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so the home screen is in
        // place before any picker result is delivered.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        // Only a CameraFilterFragment on top with a built pipeline is released; tests that end on
        // another screen skip this.
        if (top instanceof CameraFilterFragment && ((CameraFilterFragment) top).pipeline != null) {
            ((CameraFilterFragment) top).pipeline.release();
        }
    }

    /** Home's gallery button starts the picker for request 17; the picker returns this file. */
    private Fragment pick(File file, int type) {
        // Request code 17 is the one the gallery button uses (HomeFragmentTest checks it); the
        // started intent is taken back from the shadow so the reply below can be matched to it.
        MediaPickerActivity.launch(activity, 1, 0, 17);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The type argument is 1 for a photo and 2 for a video, as the tests pass it and as
        // mediaType echoes it back.
        ArrayList<FileItemMedia> files = new ArrayList<>();
        // The picker's own argument order: the name, then the path (gallery MediaUtils).
        files.add(new FileItemMedia(file.getName(), file.getPath(), -1, "1 KB", 0, type, 0, "Camera",
                "content://media/external/files/1", false));
        // The media list travels in a Bundle under the picker's key, and that Bundle travels in
        // the result intent under a second key, delivered with RESULT_OK.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(MediaPickerActivity.BUNDLE_MEDIA_PICKER_KEY, files);
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(MediaPickerActivity.INTENT_RESULT_FROM_MEDIA_KEY, bundle));
        // Idling lets the fragment transaction started by the result commit, so top() sees the new
        // screen.
        ShadowLooper.idleMainLooper();
        return top();
    }

    /**
     * The fragment now in the activity's myLayout container, or null if it is empty.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    private CameraFilterFragment pickPhoto() throws Exception {
        // A 64x48 JPEG written where the picker points; the first test checks it loads as a
        // 320-wide bitmap.
        File file = new File(AppConfig.basePath, "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return (CameraFilterFragment) pick(file, 1);
    }

    /** Runs the main looper until the condition holds; the pipeline works on its own thread. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each advancing the paused main looper by 10 ms and sleeping 10 ms of
        // real time, so the GL and recorder threads get about 5 s to make progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that never held fails here
        // instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    /** Returns once the GL thread has run everything posted before. */
    private static void sync(CameraFilterFragment fragment) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The capture callback runs only when the GL thread reaches it, so once the latch opens
        // every filter change posted earlier has been applied; the 5 s limit fails a stalled
        // thread.
        fragment.pipeline.captureFrame(bitmap -> done.countDown(), true);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void click(CameraFilterFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    private static void clickRow(CameraFilterFragment fragment, int position) {
        // Scrolling, then an explicit measure and layout at 320x100, binds the row's view holder;
        // a row that was never laid out would come back null below.
        fragment.filterList.scrollToPosition(position);
        fragment.filterList.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        fragment.filterList.layout(0, 0, 320, 100);
        fragment.filterList.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static byte[] head(File file, int length) throws Exception {
        byte[] bytes = new byte[length];
        try (FileInputStream in = new FileInputStream(file)) {
            // The check fails if the file is shorter than length or if one read returns fewer
            // bytes.
            assertEquals(length, in.read(bytes));
        }
        return bytes;
    }

    /** How many of this process's open file descriptors point at the file (Linux /proc). */
    private static long openHandles(File file) throws Exception {
        // Each entry in /proc/self/fd is a symbolic link to what that descriptor has open; entries
        // that vanish or can't be read during the listing count as not matching.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(file.getAbsolutePath());
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void pickedPhotoOpensOnTheEffectsScreen() throws Exception {
        CameraFilterFragment fragment = pickPhoto();
        // The loader closes the file once the photo is read.
        assertEquals(0, openHandles(new File(AppConfig.basePath, "picked.jpg")));
        assertEquals(1, fragment.mediaType);
        assertEquals(new File(AppConfig.basePath, "picked.jpg").getPath(), fragment.sourceUri.getPath());
        // The 64-pixel-wide file comes back 320 wide, so the loader resizes the picked photo.
        assertEquals(320, fragment.sourceBitmap.getWidth());
        // Syncing first ensures the filters the fragment posted on open are on the pipeline before
        // they are counted.
        sync(fragment);
        // The starting effect (28) and LUT 0, with the glitch list open.
        assertEquals(2, fragment.pipeline.filters.size());
        assertTrue(fragment.pipeline.filters.contains(fragment.effects.get(28)));
        assertTrue(fragment.pipeline.filters.contains(fragment.filters.get(0)));
        // The shared list adapter holds one row per glitch effect.
        assertEquals(fragment.effects.size(), fragment.adapterItems.getItemCount());
        // On the first open the guided tour is showing.
        assertTrue(fragment.showcase.isShowing());
    }

    @Test
    public void unreadablePhotoShowsErrorAndCloses() throws Exception {
        // The picked file is gone by the time the screen reads it.
        pick(new File(AppConfig.basePath, "gone.jpg"), 1);
        // Both the toast and the fragment's removal happen while pick() idles the looper, so no
        // await is needed.
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(top() instanceof CameraFilterFragment);
    }

    @Test
    public void effectsAndLutsAreChosenShuffledAndTuned() throws Exception {
        CameraFilterFragment fragment = pickPhoto();
        GlFilter start = fragment.effects.get(28);

        // Choosing row 2 replaces the current effect rather than adding one, which is why the
        // start effect leaves the pipeline.
        clickRow(fragment, 2);
        sync(fragment);
        assertEquals(2, fragment.glitchIndex);
        assertTrue(fragment.pipeline.filters.contains(fragment.effects.get(2)));
        assertFalse(fragment.pipeline.filters.contains(start));

        // An empty queue refills without the current effect, so the pick must change it.
        fragment.shuffleQueue.clear();
        click(fragment, R.id.img_shuffle);
        sync(fragment);
        int shuffled = fragment.glitchIndex;
        assertNotEquals(2, shuffled);
        // Index 0 never comes out of the refill either.
        assertNotEquals(0, shuffled);
        assertTrue(fragment.pipeline.filters.contains(fragment.effects.get(shuffled)));
        assertFalse(fragment.pipeline.filters.contains(fragment.effects.get(2)));

        // Progress 30 maps to a strength of 30/100 = 0.3.
        fragment.glitchSeekBar.setProgress(30);
        assertEquals(0.3f, fragment.glitchStrength, 0.001f);

        // The filter button switches the same adapter to the LUT list, so row positions now count
        // LUTs.
        click(fragment, R.id.imgFilter);
        assertEquals(fragment.filters.size(), fragment.adapterItems.getItemCount());
        clickRow(fragment, 1);
        sync(fragment);
        assertTrue(fragment.pipeline.filters.contains(fragment.filters.get(1)));
        assertFalse(fragment.pipeline.filters.contains(fragment.filters.get(0)));
        // Choosing a LUT shows its strength seek bar.
        assertEquals(View.VISIBLE, fragment.filterSeekBar.getVisibility());

        // Touch mode: the effect shows while a finger is down; its x sets the LUT's strength.
        click(fragment, R.id.imgTouch);
        // isActive is a static flag on GlFilter: 1 while touch mode waits for a finger, 0 while a
        // finger is down.
        assertEquals(1, GlFilter.isActive);
        View view = fragment.getView();
        // A finger at a quarter of the display width should give strength 0.25, give or take 0.02.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 4f, 10, 0));
        assertEquals(0, GlFilter.isActive);
        assertEquals(0.25f, fragment.filterStrength, 0.02f);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width / 4f, 10, 0));
        // Lifting the finger sets the flag back to 1, so the effect is hidden again.
        assertEquals(1, GlFilter.isActive);
    }

    @Test
    public void captureSavesJpegAndOpensShare() throws Exception {
        CameraFilterFragment fragment = pickPhoto();
        sync(fragment);
        // imgSwitchPhoto puts the shutter in photo mode, so imgCamera captures a still instead of
        // starting a recording.
        click(fragment, R.id.imgSwitchPhoto);
        click(fragment, R.id.imgCamera);
        // Saving finishes off the main thread, so the test awaits the share screen instead of
        // idling once.
        await(() -> top() instanceof SharePhotoFragment);
        File photo = new File(fragment.photoPath);
        // Photos are saved in the Photo folder of the app's directory under AppConfig.basePath.
        assertEquals(new File(AppConfig.basePath, "GlitchVideoMaker_Acme/Photo"), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg"));
        byte[] head = head(photo, 2);
        // The bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the file is really encoded as
        // JPEG and not just named .jpg.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    @Test
    public void recordingSavesMp4AndOpensShare() throws Exception {
        // Robolectric's encoder copies each input buffer to its output.
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        // The encoder is registered before the fragment exists so that recording finds an AVC
        // encoder; input and output buffers are 1 << 20 bytes each.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, copy));
        CameraFilterFragment fragment = pickPhoto();
        sync(fragment);
        click(fragment, R.id.imgRecord);
        // Video mode starts with audio off.
        assertFalse(fragment.audioEnabled);
        click(fragment, R.id.imgCamera);
        // isRecording is set as soon as the click is handled; the timer text appears only later,
        // once recording has really begun.
        assertTrue(fragment.isRecording);
        await(() -> fragment.recordTimeText.getVisibility() == View.VISIBLE);
        // A stop within 1.5 s of the start is ignored.
        Thread.sleep(1600);
        click(fragment, R.id.imgCamera);
        await(() -> top() instanceof SharePhotoFragment);
        File video = new File(fragment.videoPath);
        assertEquals(new File(AppConfig.basePath, "GlitchVideoMaker_Acme/Video"), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        // Robolectric's muxer writes the encoded frames without the MP4 boxes.
        assertTrue(video.length() > 0);
        // The flag is already cleared by the time the share screen is on top.
        assertFalse(fragment.isRecording);
    }

    @Test
    public void pickedVideoBlocksButtonsUntilPreparedAndPausesUnderOtherScreens() throws Exception {
        File file = new File(AppConfig.basePath, "picked.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        // Sixteen zero bytes are enough because ShadowMediaPlayer plays the registered MediaInfo,
        // a 5000 ms duration with a 1000 ms preparation delay, and not the file's contents.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(5000, 1000));
        CameraFilterFragment fragment = (CameraFilterFragment) pick(file, 2);
        assertEquals(2, fragment.mediaType);
        // processing stays true until the player is prepared; until then the filter button only
        // shows the video_error toast and leaves the panel closed.
        assertTrue(fragment.processing);
        click(fragment, R.id.imgFilter);
        assertEquals(activity.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.filterPanelOpen);
        // The shuffle button and the open effect list wait too; the starting effect stays.
        click(fragment, R.id.img_shuffle);
        clickRow(fragment, 2);
        // Still the starting effect 28, so both the shuffle and the row click were ignored.
        assertEquals(28, fragment.glitchIndex);

        // The 1000 ms preparation delay runs on the main looper's clock, which await advances.
        await(() -> !fragment.processing);
        VideoInput input = (VideoInput) fragment.pipeline.getInput();
        // Robolectric's player reports no video size; this clip is 64x48.
        ReflectionHelpers.setField(shadowOf(input.player), "videoWidth", 64);
        ReflectionHelpers.setField(shadowOf(input.player), "videoHeight", 48);
        await(input.player::isPlaying);
        // Playback loops, so the clip repeats under the effects.
        assertTrue(input.player.isLooping());
        click(fragment, R.id.imgFilter);
        assertTrue(fragment.filterPanelOpen);

        // The video pauses under the studio and the share screen and plays again when they close.
        click(fragment, R.id.imgPreview);
        ShadowLooper.idleMainLooper();
        assertTrue(top() instanceof StudioFragment);
        assertFalse(input.player.isPlaying());
        activity.onBackPressed();
        assertTrue(input.player.isPlaying());
        assertFalse(fragment.previewOpened);

        // A still capture from the playing video opens the share screen, which pauses playback
        // too; back returns to this fragment with the player running again.
        click(fragment, R.id.imgSwitchPhoto);
        click(fragment, R.id.imgCamera);
        await(() -> top() instanceof SharePhotoFragment);
        assertFalse(input.player.isPlaying());
        activity.onBackPressed();
        assertTrue(top() instanceof CameraFilterFragment);
        assertTrue(input.player.isPlaying());
    }

    @Test
    public void leavingWhileRecordingStopsTheTimer() throws Exception {
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, copy));
        CameraFilterFragment fragment = pickPhoto();
        sync(fragment);
        // Seven back presses walk through the tour; the one-second idle lets its closing finish
        // before recording starts.
        for (int i = 0; i < 7; i++) {
            activity.onBackPressed();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(fragment, R.id.imgRecord);
        click(fragment, R.id.imgCamera);
        await(() -> fragment.recordTimeText.getVisibility() == View.VISIBLE);
        Thread.sleep(1600);
        // Back closes the open list, then asks; OK stops the recording and leaves.
        activity.onBackPressed();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitOk).performClick();
        await(() -> !(top() instanceof CameraFilterFragment));
        // recordTime is read after the fragment has gone; three more seconds of looper time must
        // leave it unchanged, showing the timer no longer advances.
        long time = fragment.recordTime;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(time, fragment.recordTime);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        CameraFilterFragment fragment = pickPhoto();
        // Back first walks the tour (7 steps), then closes the open list.
        for (int i = 0; i < 7; i++) {
            activity.onBackPressed();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(fragment.showcase.isShowing());
        // With the tour gone, the first back closes the glitch list and stays on this screen.
        activity.onBackPressed();
        assertFalse(fragment.glitchPanelOpen);
        assertTrue(top() instanceof CameraFilterFragment);

        // Only the next back asks to leave: the exit dialog shows, and exitOk removes the
        // fragment.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exitOk).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(top() instanceof CameraFilterFragment);
    }
}
