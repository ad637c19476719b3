package camera.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import camera.pipeline.filter.GlFilter;
import camera.pipeline.input.VideoInput;
import camera.pipeline.render.FilterPipeline;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    @Test
    public void videoSourcePlaysLoopedAndPausesThroughVideoInput() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file:///sdcard/clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<String> events = new ArrayList<>();
        FilterPipeline pipeline = FilterFactory.fromVideo(uri)
                .setLoop(true)
                .addFilter(new GlFilter())
                .setOnPreparedListener(player -> events.add("prepared"))
                .setOnCompletionListener(player -> events.add("completed"))
                .setOnErrorListener((player, what, extra) -> events.add("error"))
                .applyTo(new SurfaceFitView(context));
        try {
            // The first frame connects the player to the source's texture and prepares it.
            CountDownLatch drawn = new CountDownLatch(1);
            pipeline.captureFrame(bitmap -> drawn.countDown(), true);
            assertTrue(drawn.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();

            VideoInput input = (VideoInput) pipeline.getInput();
            assertEquals(List.of("prepared"), events);
            assertTrue(input.player.isPlaying());
            assertTrue(input.player.isLooping());
            input.pause();
            assertFalse(input.player.isPlaying());
            input.resume();
            assertTrue(input.player.isPlaying());
        } finally {
            pipeline.release();
        }
    }

    /** The next frame drawn after every task posted so far. */
    private static android.graphics.Bitmap capture(FilterPipeline pipeline) throws InterruptedException {
        CountDownLatch queued = new CountDownLatch(1);
        pipeline.captureFrame(bitmap -> queued.countDown(), true);
        assertTrue(queued.await(5, TimeUnit.SECONDS));
        android.graphics.Bitmap[] result = new android.graphics.Bitmap[1];
        CountDownLatch done = new CountDownLatch(1);
        pipeline.captureFrame(bitmap -> {
            result[0] = bitmap;
            done.countDown();
        }, false);
        pipeline.requestRender();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void cameraSourcePreviewsUprightInPortrait() throws Exception {
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        SurfaceFitView view = new SurfaceFitView(RuntimeEnvironment.getApplication());
        view.a(0);
        FilterPipeline pipeline = FilterFactory.fromCamera(camera, size).addFilter(new GlFilter()).applyTo(view);
        try {
            android.graphics.Bitmap portrait = capture(pipeline);
            assertTrue(shadowOf(camera).isPreviewing());
            assertEquals(size.height, portrait.getWidth());
            assertEquals(size.width, portrait.getHeight());

            view.a(1);
            android.graphics.Bitmap landscape = capture(pipeline);
            assertEquals(size.width, landscape.getWidth());
        } finally {
            pipeline.release();
            camera.release();
        }
    }
}
