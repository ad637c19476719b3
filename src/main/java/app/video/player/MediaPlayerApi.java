/*
 * Playback contract covering the data source, asynchronous preparation, transport controls,
 * position and size queries, looping, volume, the output surface and three event callbacks. The
 * listener interfaces hand back the MediaPlayerApi instance, so callers deal only with this
 * interface.
 */
package app.video.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

/**
 * Media player interface.
 */
public interface MediaPlayerApi {

  void setPreparedCallback(OnPreparedListener callback);

  void setErrorCallback(OnErrorListener errorCallback);

  void setCompletionCallback(OnCompletionListener callback);

  int getCurrentPosition();

  int getDuration();

  int getVideoWidth();

  int getVideoHeight();

  boolean isPlaying();

  boolean isLooping();

  void pause() throws IllegalStateException;

  void prepareAsync() throws IllegalStateException;

  void release();

  void reset();

  void seekTo(int milliSeconds) throws IllegalStateException;

  /**
   * Declares the checked and unchecked exceptions that setting a source may raise; callers must
   * handle the checked IOException.
   */
  void setDataSource(final Context context, final Uri uri)
          throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

  void setLooping(boolean looping);

  void setSurface(Surface surface);

  void setVolume(float left, float right);

  void start() throws IllegalStateException;

  void stop() throws IllegalStateException;

  interface OnPreparedListener {
    void onPrepared(MediaPlayerApi mp);
  }

  interface OnCompletionListener {
    void onCompletion(MediaPlayerApi mp);
  }

  interface OnErrorListener {
    /**
     * Through VideoPlayer this result goes back to MediaPlayer, where returning false also
     * triggers the completion listener.
     */
    boolean onError(MediaPlayerApi mp, int what, int extra);
  }
}
