/*
 * A TextureView that drives at most one MediaPlayerWrapper at a time and gives it the view's
 * Surface. Listeners are kept in the view's own list, so they carry over to each player that
 * createNewPlayerInstance builds. A start request is held in startRequested, and prepareAndStart
 * runs only once both a player and a surface exist: either at once in start, or later in
 * onSurfaceTextureAvailable. When the texture is destroyed, the player is stopped and detached and
 * the surface is released. The expected order of calls is createNewPlayerInstance, then
 * setDataSource, then start.
 */
package com.obnolio.controller.medialib.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.obnolio.controller.medialib.play.PlayerMessageState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表里播放视频的画面。每次播放新建一个 MediaPlayerWrapper，画面可用后才开始播放。
 */
public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = VideoPlayerView.class.getSimpleName();

    /**
     * This list outlives each player, so listeners added before a player exists are still attached
     * to it later. addMediaPlayerListener ignores null and duplicates.
     */
    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> listeners = new ArrayList<MediaPlayerWrapper.MainThreadMediaPlayerListener>();
    private MediaPlayerWrapper mediaPlayer;
    private Surface surface;
    /**
     * Set by start and cleared by stop, reset and clearPlayerInstance. It is read when the surface
     * appears, so a start issued before the texture is ready is not lost.
     */
    private boolean startRequested;

    public VideoPlayerView(Context context) {
        super(context);
        // The view listens to its own texture, so the surface callbacks below are where the
        // Surface is created and released.
        setSurfaceTextureListener(this);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void addMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        // The contains check keeps each listener once, so adding it again does not register it
        // twice on the current player.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // A current player gets the listener at once rather than only from the next instance.
            if (mediaPlayer != null) {
                mediaPlayer.addMediaPlayerListener(listener);
            }
        }
    }

    public void removeMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        // Removal from the list is a no-op for an unknown listener; the live player is told as
        // well.
        listeners.remove(listener);
        if (mediaPlayer != null) {
            mediaPlayer.removeMediaPlayerListener(listener);
        }
    }

    /**
     * 丢弃之前的播放器，新建一个
     */
    public void createNewPlayerInstance() {
        // The old player is released first and any pending start is cleared, so the new player
        // stays idle until start is called again.
        clearPlayerInstance();
        mediaPlayer = new MediaPlayerWrapperImpl();
        // Stored listeners are replayed onto the fresh player.
        for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : listeners) {
            mediaPlayer.addMediaPlayerListener(l);
        }
        // If the texture is already available, onSurfaceTextureAvailable will not fire again for
        // it, so the existing Surface is handed over here.
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void clearPlayerInstance() {
        startRequested = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Needs a player from createNewPlayerInstance. With none, the call throws a
     * NullPointerException, which the RuntimeException branch catches, logs and turns into false.
     */
    public boolean setDataSource(String url) {
        try {
            mediaPlayer.setDataSource(url);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "setDataSource " + url, e);
            return false;
        }
    }

    public boolean setDataSource(AssetFileDescriptor afd) {
        try {
            mediaPlayer.setDataSource(afd);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "setDataSource " + afd, e);
            return false;
        }
    }

    /**
     * 请求播放；画面还没有准备好时，等画面可用再开始
     */
    public void start() {
        startRequested = true;
        // Without both a player and a surface, only the flag is recorded;
        // onSurfaceTextureAvailable finishes the start.
        if (mediaPlayer != null && surface != null) {
            mediaPlayer.prepareAndStart();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        startRequested = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    public void reset() {
        startRequested = false;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Gives 0 when no player exists; getDuration does the same.
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public PlayerMessageState getCurrentState() {
        // Gives IDLE when no player exists.
        return mediaPlayer == null ? PlayerMessageState.IDLE : mediaPlayer.getCurrentState();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The Surface is kept so that later players made by createNewPlayerInstance can reuse it.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            // This is the deferred start from start(). startRequested is not cleared on destroy,
            // so a texture that becomes available again starts playback again.
            if (startRequested) {
                mediaPlayer.prepareAndStart();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is stopped and detached before the Surface is released beneath it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells TextureView that no more rendering will go to this SurfaceTexture
        // and that it may be released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
