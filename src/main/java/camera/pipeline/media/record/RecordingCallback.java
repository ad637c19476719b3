package camera.pipeline.media.record;

/**
 * Recorder events; they may arrive on the GL or encoder thread.
 */
public interface RecordingCallback {
    /** The encoder runs and frames are being written. */
    void onRecordStarted();

    /** The file is complete at the output path (or was not written, on an error). */
    void onRecordStopped();

    /** Recording was asked to stop; the file is finished later, then onRecordStopped follows. */
    void onStop();
}
