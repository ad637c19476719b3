/*
 * MediaPlayer subclass that adapts MediaPlayer's own listeners to the MediaPlayerApi callbacks.
 * The other interface methods are met by MediaPlayer's methods of the same signature.
 */
package app.video.player;

import android.media.MediaPlayer;

/**
 * Implements {@link MediaPlayerApi} on top of {@link MediaPlayer}.
 */
public class VideoPlayer extends MediaPlayer implements MediaPlayerApi {

  @Override
  public void setPreparedCallback(final MediaPlayerApi.OnPreparedListener callback) {
    // Passes VideoPlayer.this rather than the raw mp, so the callback receives the MediaPlayerApi.
    // A null callback fails only when the event fires.
    setOnPreparedListener(mp -> callback.onPrepared(VideoPlayer.this));
  }

  @Override
  public void setCompletionCallback(final MediaPlayerApi.OnCompletionListener callback) {
    setOnCompletionListener(mp -> callback.onCompletion(VideoPlayer.this));
  }

  @Override
  public void setErrorCallback(final MediaPlayerApi.OnErrorListener errorCallback) {
    setOnErrorListener((mp, what, extra) -> errorCallback.onError(VideoPlayer.this, what, extra));
  }
}
