/*
 * Records a short clip from a 64x48 bitmap pipeline configured with an output path and both flags
 * set to true. A fake microphone and encoders that pass data straight through stand in for real
 * hardware. The test finds the VideoRecorder among the pipeline's targets and sets a callback,
 * then starts recording. It waits for audio to flow, renders three frames, stops and waits for the
 * stop callback. Finally it checks the order of events and that the file is at least three raw
 * frames long.
 */
package camera.pipeline.media.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static camera.pipeline.render.FrameCapture.capture;

import android.graphics.Bitmap;
import android.media.MediaFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import camera.pipeline.FilterFactory;
import camera.pipeline.filter.GlFilter;
import camera.pipeline.render.FilterPipeline;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;
import gpu.pipeline.RenderTarget;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
    private FilterPipeline pipeline;

    @After
    public void tearDown() {
        if (pipeline != null) {
            pipeline.release();
        }
    }

    @Test
    public void recordsMp4AtConfiguredPathAndReportsStartAndStop() throws Exception {
        // Robolectric's codecs copy input to output; their buffers must hold one 64x48 frame.
        // The microphone: silence, one buffer per 10 ms; the second read means the first was encoded.
        CountDownLatch soundFlows = new CountDownLatch(2);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                soundFlows.countDown();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the reading thread can still see that it
                    // was interrupted.
                    Thread.currentThread().interrupt();
                }
                // Reports the whole requested size as read, so the recorder never sees a short
                // read.
                return size;
            }
        });
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> out.put(in);
        // Input and output buffers are 64 * 48 * 3 / 2 = 4608 bytes, enough for one 64x48 frame at
        // 1.5 bytes per pixel.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64 * 48 * 3 / 2, 64 * 48 * 3 / 2, copy));
        // The audio encoder gets 4096-byte buffers with the same pass-through copy.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, copy));
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec/out.mp4");
        SurfaceFitView view = new SurfaceFitView(RuntimeEnvironment.getApplication());
        pipeline = FilterFactory.fromBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888))
                .addFilter(new GlFilter())
                .configure(out.getPath(), true, true)
                .applyTo(view);
        // capture waits until the GL thread has set up the pipeline, so getTargets already
        // includes the recorder.
        capture(pipeline);

        VideoRecorder recorder = null;
        // The loop keeps the last VideoRecorder among the targets; if there is none, recorder
        // stays null and the next assertion fails.
        for (RenderTarget target : pipeline.getTargets()) {
            if (target instanceof VideoRecorder) {
                recorder = (VideoRecorder) target;
            }
        }
        assertNotNull(recorder);
        List<String> events = new ArrayList<>();
        CountDownLatch stopped = new CountDownLatch(1);
        recorder.setRecordingCallback(new RecordingCallback() {
            @Override
            public void onRecordStarted() {
                events.add("started");
            }

            @Override
            public void onRecordStopped() {
                events.add("stopped");
                stopped.countDown();
            }

            @Override
            public void onStop() {
                events.add("stop");
            }
        });

        assertTrue(recorder.startRecording());
        assertTrue(recorder.isRecording());
        // Frames are rendered only after audio is flowing, so the clip has sound as well as video.
        assertTrue(soundFlows.await(5, TimeUnit.SECONDS));
        // Each requestRender followed by capture pushes one new frame to the recorder, three in
        // all.
        for (int i = 0; i < 3; i++) {
            pipeline.requestRender();
            capture(pipeline);
        }
        recorder.stopRecording();
        assertTrue(stopped.await(10, TimeUnit.SECONDS));

        // onStop is expected between start and the final onRecordStopped.
        assertEquals(List.of("started", "stop", "stopped"), events);
        assertTrue(out.isFile());
        // Because the encoder copies its input, three frames give at least 3 * 4608 = 13824 bytes.
        assertTrue(out.length() >= 3 * 64 * 48 * 3 / 2);
    }
}
