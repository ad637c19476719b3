/*
 * Plays a video into the SurfaceTexture. Once the texture exists, a Surface over it goes to the
 * VideoPlayer, callbacks are wired, and the player prepares asynchronously. The prepared and
 * paused flags let pause, resume and updateSize behave correctly before and after preparation.
 * destroy releases the player, then the Surface, then the texture.
 */
package camera.pipeline.input;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import app.video.player.MediaPlayerApi;
import app.video.player.VideoPlayer;

/**
 * A video file played through VideoPlayer as a source. Playback starts once prepared, unless
 * paused; the player's events go to the given listeners.
 */
public class VideoInput extends SurfaceTextureInput {
    public final Context context;
    public final Uri uri;
    public final VideoPlayer player = new VideoPlayer();
    /**
     * Read once, in onSurfaceTextureCreated; changing it later does not reach the player.
     */
    public boolean loop;
    /**
     * Listeners are read when each event fires, so they can be set at any time.
     */
    public MediaPlayerApi.OnPreparedListener preparedListener;
    public MediaPlayerApi.OnCompletionListener completionListener;
    public MediaPlayerApi.OnErrorListener errorListener;
    /**
     * volatile, so a flag written on one thread, such as by the prepared callback, is seen on the
     * others.
     */
    private volatile boolean prepared;
    private volatile boolean paused;
    private Surface surface;

    public VideoInput(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture texture) {
        surface = new Surface(texture);
        player.setSurface(surface);
        player.setLooping(loop);
        player.setPreparedCallback(mp -> {
            prepared = true;
            // A pause that came before preparation wins: the player stays stopped until resume is
            // called.
            if (!paused) {
                mp.start();
            }
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
        player.setCompletionCallback(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        });
        // With no error listener, the callback returns false.
        player.setErrorCallback((mp, what, extra) -> errorListener != null && errorListener.onError(mp, what, extra));
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("VideoInput", "cannot open " + uri, e);
            if (errorListener != null) {
                // A failure to open or start preparing is reported like a player error, with
                // MEDIA_ERROR_UNKNOWN and extra 0.
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void updateSize() {
        if (prepared && !fixedSize) {
            setWidth(player.getVideoWidth());
            setHeight(player.getVideoHeight());
        }
    }

    public void pause() {
        // The flag is set even before preparation, so the prepared callback will not start
        // playback.
        paused = true;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        paused = false;
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void destroy() {
        // Cleared first so later pause, resume or updateSize calls leave the released player
        // alone.
        prepared = false;
        player.release();
        if (surface != null) {
            surface.release();
        }
        super.destroy();
    }
}
