// Stand-in for BetterVideoPlayer (com.halilibo:bettervideoplayer, served by no registry): a view that
// plays a file through android.media.MediaPlayer onto a TextureView and reports to its
// BetterVideoCallback. A tap on it toggles play and pause; play after the end starts again from the
// beginning. Only the members the app calls; it draws no playback controls.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

public class BetterVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private MediaPlayer player;
    private Surface surface;
    private BetterVideoCallback callback;
    private boolean autoPlay;
    private boolean prepared;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A tap here only plays or pauses and never calls the callback's onToggleControls, which
        // BetterVideoPlayer reports when its playback controls show or hide.
        setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else if (prepared) {
                start();
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    /**
     * Prepares the file once the view runs its posted work (after the caller has set the callback);
     * playback starts when it is prepared if auto play is on.
     */
    public void setSource(String path) {
        post(() -> prepare(path));
    }

    private void prepare(String path) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        if (surface != null) {
            player.setSurface(surface);
        }
        if (callback != null) {
            callback.onPreparing(this);
        }
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (callback != null) {
                callback.onError(this, e);
            }
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            if (callback != null) {
                callback.onPaused(this);
            }
        }
    }

    public void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (callback != null) {
            callback.onPrepared(this);
        }
        if (autoPlay) {
            start();
        }
    }

    /** After the end, MediaPlayer's start plays the file again from the beginning. */
    private void start() {
        player.start();
        if (callback != null) {
            callback.onStarted(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (callback != null) {
            callback.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        if (callback != null) {
            callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (callback != null) {
            callback.onBuffering(percent);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
