/*
 * Records pipeline output into an MP4 file. startRecording opens a MediaMuxer, an AVC encoder and,
 * when audio is enabled, an AAC encoder. On the GL thread, onFrameDrawn reads each drawn frame
 * with glReadPixels, converts it to NV12 and queues it to the video encoder. A separate thread
 * reads 16-bit mono PCM from the microphone and queues it to the audio encoder. Codec, muxer and
 * track state are shared by the GL thread, the audio thread and the stop thread, so all of it is
 * guarded by lock. The muxer starts only after every opened encoder has reported its output
 * format, and any encoded data that arrives earlier is dropped.
 */
package camera.pipeline.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.GLES20;
import android.util.Log;

import gpu.pipeline.BaseFilter;
import gpu.pipeline.RenderTarget;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An end node that, while recording, scales each frame to the recording size, encodes it as
 * H.264 (and the microphone as AAC when audio is on) and muxes both into an MP4 file.
 */
public class VideoRecorder extends BaseFilter {
    private static final String TAG = "VideoRecorder";
    /**
     * Used for the microphone, the AAC format and the audio timestamps, so a sample count n maps
     * to n * 1000000 / 44100 µs; 44100 samples are one second.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Every dequeue waits at most 10 ms. At the end of a stream, drain gives up after 50 such
     * empty waits, about half a second.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Guards the codecs, the muxer and the track counters, which the GL thread, the audio thread
     * and the RecorderStop thread all touch.
     */
    private final Object lock = new Object();
    public String outputPath;
    public boolean videoEnabled = true;
    public boolean audioEnabled;
    public RecordingCallback callback;
    /**
     * Volatile because it is read without the lock by stopRecording, newTextureReady and the audio
     * loop.
     */
    private volatile boolean recording;
    private MediaMuxer muxer;
    private MediaCodec videoCodec;
    private MediaCodec audioCodec;
    /**
     * -1 until the encoder's output format has been added to the muxer as a track.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * The number of encoders opened. The muxer starts when tracksAdded reaches it, and it drops by
     * one when audio fails before its track was added.
     */
    private int tracksExpected;
    private int tracksAdded;
    private boolean muxerStarted;
    /**
     * The zero point of the video timestamps; audio timestamps come from sample counts instead.
     */
    private long startNanos;
    private Thread audioThread;
    /**
     * A direct RGBA readback buffer of width * height * 4 bytes. onFrameDrawn uses it only while
     * the node's size still matches that capacity.
     */
    private ByteBuffer pixels;
    /**
     * Holds one NV12 frame: width * height * 3 / 2 bytes.
     */
    private byte[] yuv;

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setRecordingCallback(RecordingCallback callback) {
        this.callback = callback;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Opens the encoders and the file; false when that failed or no frame size is known. */
    public boolean startRecording() {
        synchronized (lock) {
            // A second call while recording succeeds without opening anything again.
            if (recording) {
                return true;
            }
            // Encoders take even sizes.
            int width = getWidth() & ~1;
            // Clearing the low bit rounds an odd size down, for example 1081 to 1080, which also
            // keeps the half-resolution NV12 chroma rows whole.
            int height = getHeight() & ~1;
            try {
                // An audio-only recording needs no frame size, so the size check applies only when
                // video is enabled.
                if (outputPath == null || (videoEnabled && (width <= 0 || height <= 0))) {
                    return false;
                }
                // Missing parent directories are created so that the muxer can open the file.
                File parent = new File(outputPath).getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                // The counters are reset because the same recorder may record many times.
                tracksExpected = 0;
                tracksAdded = 0;
                muxerStarted = false;
                videoTrack = -1;
                audioTrack = -1;
                if (videoEnabled) {
                    // Fixes this node at the even size so that each frame it draws has exactly the
                    // encoder's dimensions.
                    setSize(width, height);
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                    // Four bits per pixel per second; 1280x720 gives 3,686,400 bits per second.
                    format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                    // Asks for one key frame per second.
                    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                    videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    videoCodec.start();
                    tracksExpected++;
                    pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
                    // Y plane plus half as much interleaved chroma; 1280x720 gives 921,600 +
                    // 460,800 = 1,382,400 bytes.
                    yuv = new byte[width * height * 3 / 2];
                }
                if (audioEnabled) {
                    // Mono AAC-LC at 44.1 kHz and 64 kbit/s.
                    MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
                    audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                    audioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    audioCodec.start();
                    tracksExpected++;
                }
                if (tracksExpected == 0) {
                    // With both streams disabled, the muxer that was already opened is released
                    // without ever being started.
                    release();
                    return false;
                }
                startNanos = System.nanoTime();
                recording = true;
            } catch (Exception e) {
                Log.e(TAG, "cannot start recording", e);
                release();
                return false;
            }
        }
        // The audio thread and the callback are started after the lock is released, so a slow
        // callback does not hold up the GL thread or the audio thread.
        if (audioCodec != null) {
            audioThread = new Thread(this::recordAudio, "AudioRecorder");
            audioThread.start();
        }
        if (callback != null) {
            callback.onRecordStarted();
        }
        return true;
    }

    /** Stops at once; the file is finished on another thread, then onRecordStopped is called. */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        // Clearing the flag first ends the audio loop and makes the frame path stop feeding the
        // encoder. The caller returns without waiting for the file.
        recording = false;
        if (callback != null) {
            callback.onStop();
        }
        new Thread(() -> {
            // A local copy is taken because release sets audioThread to null.
            Thread audio = audioThread;
            if (audio != null) {
                try {
                    // Waits up to 2 s for the audio thread to end its stream and exit.
                    audio.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Holding the lock means no video frame is queued while end of stream is sent, and the
            // frame path sees a null codec afterwards.
            synchronized (lock) {
                try {
                    if (videoCodec != null) {
                        endStream(videoCodec, true);
                    }
                } catch (RuntimeException e) {
                    Log.e(TAG, "cannot finish the video", e);
                }
                release();
            }
            // Runs on the RecorderStop thread.
            if (callback != null) {
                callback.onRecordStopped();
            }
        }, "RecorderStop").start();
    }

    @Override
    public void newTextureReady(int texture, RenderTarget source) {
        // While recording, the base class takes the frame. Otherwise nothing is drawn and only the
        // source size is followed.
        if (recording && videoCodec != null) {
            super.newTextureReady(texture, source);
        } else if (!fixedSize) {
            // The recording size follows the frames until setSize fixes it.
            setWidth(source.getWidth());
            setHeight(source.getHeight());
        }
    }

    @Override
    public void onFrameDrawn() {
        int width = getWidth();
        int height = getHeight();
        // Nothing is encoded before startRecording (pixels is null) or after the node's size
        // changed away from the allocated size.
        if (pixels != null && pixels.capacity() == width * height * 4) {
            pixels.clear();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            // The per-pixel conversion runs outside the lock, so the audio thread is not held up
            // by it.
            toNv12(pixels, width, height, yuv);
            synchronized (lock) {
                // Checked again under the lock, because the stop thread may have released the
                // codec since the frame was read.
                if (recording && videoCodec != null) {
                    // If no input buffer frees within 10 ms the frame is dropped, but the encoder
                    // output is still drained.
                    int index = videoCodec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer input = videoCodec.getInputBuffer(index);
                        input.clear();
                        input.put(yuv);
                        videoCodec.queueInputBuffer(index, 0, yuv.length, elapsedMicros(), 0);
                    }
                    // Drains without waiting, so the GL thread moves only the output that is
                    // already ready.
                    drain(videoCodec, true, false);
                }
            }
        }
        super.onFrameDrawn();
    }

    private long elapsedMicros() {
        // Microseconds since start; 2.5 s after start gives 2,500,000.
        return (System.nanoTime() - startNanos) / 1000;
    }

    /** RGBA rows, top first, to NV12 (Y plane, then interleaved U and V at half resolution). */
    static void toNv12(ByteBuffer rgba, int width, int height, byte[] out) {
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = (j * width + i) * 4;
                int r = rgba.get(p) & 0xff;
                int g = rgba.get(p + 1) & 0xff;
                int b = rgba.get(p + 2) & 0xff;
                out[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    // Each chroma row holds width bytes of U,V pairs. For width 4, pixel (2, 2)
                    // writes U at frame + 6 and V at frame + 7.
                    int uv = frame + (j / 2) * width + i;
                    out[uv] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[uv + 1] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private void recordAudio() {
        // The capture buffer is twice the larger of the minimum size and 4096, so it is at least
        // 8192 bytes.
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        long samples = 0;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096) * 2);
            audioRecord.startRecording();
            // 2048 bytes are 1024 mono 16-bit samples, about 23 ms at 44.1 kHz.
            byte[] buffer = new byte[2048];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    // A negative read is an error code. Throwing lands in the catch, which lets
                    // the video go on alone.
                    throw new IllegalStateException("microphone read failed: " + read);
                }
                synchronized (lock) {
                    // A codec already released by the stop thread ends the loop.
                    if (audioCodec == null) {
                        break;
                    }
                    // An empty read queues nothing but still drains the encoder.
                    int index = read == 0 ? -1 : audioCodec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer input = audioCodec.getInputBuffer(index);
                        input.clear();
                        // When the codec's input buffer is smaller than the read, the rest of the
                        // read is dropped. Only the queued bytes advance the timestamp.
                        int size = Math.min(read, input.remaining());
                        input.put(buffer, 0, size);
                        // Timestamps follow the count of samples queued, not the clock; after
                        // 44100 samples the next buffer is stamped 1,000,000 µs.
                        audioCodec.queueInputBuffer(index, 0, size, samples * 1000000L / SAMPLE_RATE, 0);
                        // Two bytes per mono 16-bit sample.
                        samples += size / 2;
                    }
                    drain(audioCodec, false, false);
                }
            }
            // After the loop, the audio encoder is ended and drained before the thread exits,
            // which the stop thread's join waits for.
            synchronized (lock) {
                if (audioCodec != null) {
                    endStream(audioCodec, false);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "microphone recording failed, the video goes on without sound", e);
            synchronized (lock) {
                // When audio fails before its track exists, the muxer stops waiting for it. For
                // example, expected 2 with video added gives expected 1, which equals added 1, so
                // the muxer starts here.
                if (audioTrack < 0 && muxer != null) {
                    tracksExpected--;
                    if (tracksExpected > 0 && tracksAdded == tracksExpected && !muxerStarted) {
                        muxer.start();
                        muxerStarted = true;
                    }
                }
            }
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }

    private void endStream(MediaCodec codec, boolean video) {
        // If no input buffer frees within 10 ms, the end flag is never queued and the drain below
        // ends only by timing out.
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            // Video takes the current elapsed time as the end buffer's timestamp; audio uses 0.
            codec.queueInputBuffer(index, 0, 0, video ? elapsedMicros() : 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        drain(codec, video, true);
    }

    /** Moves encoded data to the muxer; at the end of stream, until the codec says it ended. */
    private void drain(MediaCodec codec, boolean video, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idleRounds = 0;
        while (true) {
            // Normally polls without waiting. While ending, each poll waits up to TIMEOUT_US.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++idleRounds > 50) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Each encoder reports its format once, before its first data, which gives it its
                // muxer track.
                int track = muxer.addTrack(codec.getOutputFormat());
                if (video) {
                    videoTrack = track;
                } else {
                    audioTrack = track;
                }
                // MediaMuxer needs all of its tracks before start, so it starts only when the last
                // expected encoder has reported its format.
                if (++tracksAdded == tracksExpected) {
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is already part of the format given to addTrack, so it is
                    // not written as a sample.
                    info.size = 0;
                }
                int track = video ? videoTrack : audioTrack;
                // Data from before the muxer started, such as early video frames while the audio
                // format is pending, is dropped.
                if (info.size > 0 && muxerStarted && data != null) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                // The buffer is returned even when it was not written, so the encoder does not run
                // out of output buffers.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void release() {
        // Called on a failed start and at the end of a recording. Clearing the flag stops the
        // frame path and the audio loop.
        recording = false;
        if (videoCodec != null) {
            try {
                videoCodec.stop();
            } catch (RuntimeException ignored) {
                // Already stopped.
            }
            videoCodec.release();
            videoCodec = null;
        }
        if (audioCodec != null) {
            try {
                audioCodec.stop();
            } catch (RuntimeException ignored) {
                // Already stopped.
            }
            audioCodec.release();
            audioCodec = null;
        }
        if (muxer != null) {
            try {
                // A muxer that never started is only released, because stop is called only on a
                // started muxer.
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot finish the file", e);
            }
            muxer.release();
            muxer = null;
        }
        muxerStarted = false;
        audioThread = null;
    }

    @Override
    public void destroy() {
        // Any recording is stopped first, and its file is finished later on the stop thread.
        stopRecording();
        super.destroy();
    }
}
