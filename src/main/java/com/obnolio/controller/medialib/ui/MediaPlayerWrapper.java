/*
 * Keeps its own state for one MediaPlayer, which the constructor registers it with as all six
 * listeners, and lets start, pause, seek, stop and prepare reach the player only in listed states.
 * Each player event updates state on the thread that delivers it, then is reposted to the main
 * looper and handed to every registered listener. prepareAndStart sets a flag that onPrepared
 * reads to start playback by itself, and stop, reset and release clear it. Subclasses supply the
 * MediaPlayer through the protected constructor.
 */
package com.obnolio.controller.medialib.ui;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.obnolio.controller.medialib.play.PlayerMessageState;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 包装一个 MediaPlayer：记录它的状态，并把它的事件转到主线程的监听者。
 * 缓冲开始、结束分别以 500、400 交给 onBufferingUpdateMainThread。
 */
public abstract class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnInfoListener {

    /**
     * Both lie outside 0–100 so listeners can tell them from buffering percentages on the same
     * callback.
     */
    public static final int BUFFERING_START = 500;
    public static final int BUFFERING_END = 400;

    public interface MainThreadMediaPlayerListener {
        void onVideoSizeChangedMainThread(int width, int height);

        void onVideoPreparedMainThread();

        void onVideoCompletionMainThread();

        void onErrorMainThread(int what, int extra);

        void onBufferingUpdateMainThread(int percent);

        void onVideoStoppedMainThread();
    }

    private final MediaPlayer mediaPlayer;
    /**
     * Bound to the main looper, so every listener call runs on the UI thread whatever thread the
     * player uses.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so listeners added or removed while an event is dispatched cause no
     * ConcurrentModificationException; that dispatch uses the old list.
     */
    private final List<MainThreadMediaPlayerListener> listeners = new CopyOnWriteArrayList<MainThreadMediaPlayerListener>();
    private PlayerMessageState state = PlayerMessageState.IDLE;
    /**
     * Lets a stop, reset or release issued during PREPARING cancel the automatic start in
     * onPrepared.
     */
    private boolean startWhenPrepared;

    protected MediaPlayerWrapper(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    public void addMediaPlayerListener(MainThreadMediaPlayerListener listener) {
        // Null and duplicate listeners are skipped, so each listener gets every event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMediaPlayerListener(MainThreadMediaPlayerListener listener) {
        listeners.remove(listener);
    }

    public PlayerMessageState getCurrentState() {
        return state;
    }

    public void setSurface(Surface surface) {
        // A released MediaPlayer may not be used, so the surface is dropped then.
        if (state != PlayerMessageState.RELEASED) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setDataSource(String url) throws IOException {
        mediaPlayer.setDataSource(url);
        state = PlayerMessageState.DATA_SOURCE_SET;
    }

    public void setDataSource(AssetFileDescriptor afd) throws IOException {
        // Offset and length confine playback to the asset's bytes inside the shared file
        // descriptor.
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        state = PlayerMessageState.DATA_SOURCE_SET;
    }

    /**
     * 异步准备，准备好后自动开始播放
     */
    public void prepareAndStart() {
        startWhenPrepared = true;
        // STOPPED needs a new prepare before it can play; PREPARED and PAUSED start right away. In
        // PREPARING the flag alone makes onPrepared start it, and in other states nothing happens.
        if (state == PlayerMessageState.DATA_SOURCE_SET || state == PlayerMessageState.STOPPED) {
            state = PlayerMessageState.PREPARING;
            mediaPlayer.prepareAsync();
        } else if (state == PlayerMessageState.PREPARED || state == PlayerMessageState.PAUSED) {
            start();
        }
    }

    public void start() {
        // STARTED is accepted too, so a repeated start just calls the player again.
        if (state == PlayerMessageState.PREPARED || state == PlayerMessageState.PAUSED
                || state == PlayerMessageState.STARTED) {
            mediaPlayer.start();
            state = PlayerMessageState.STARTED;
        }
    }

    public void pause() {
        if (state == PlayerMessageState.STARTED) {
            mediaPlayer.pause();
            state = PlayerMessageState.PAUSED;
        }
    }

    public void stop() {
        startWhenPrepared = false;
        // Listeners hear onVideoStoppedMainThread only when a stop actually happened.
        if (state == PlayerMessageState.STARTED || state == PlayerMessageState.PAUSED
                || state == PlayerMessageState.PREPARED || state == PlayerMessageState.PREPARING) {
            mediaPlayer.stop();
            state = PlayerMessageState.STOPPED;
            notifyStopped();
        }
    }

    public void reset() {
        startWhenPrepared = false;
        // Back to IDLE, so setDataSource must come before the next prepare; skipped once released.
        if (state != PlayerMessageState.RELEASED) {
            mediaPlayer.reset();
            state = PlayerMessageState.IDLE;
        }
    }

    public void release() {
        startWhenPrepared = false;
        if (state != PlayerMessageState.RELEASED) {
            mediaPlayer.release();
            state = PlayerMessageState.RELEASED;
        }
    }

    public void seekTo(int msec) {
        // Seeks before preparation, after a stop or after an error are dropped.
        if (state == PlayerMessageState.STARTED || state == PlayerMessageState.PAUSED
                || state == PlayerMessageState.PREPARED) {
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return state == PlayerMessageState.STARTED && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // Like the position, this is 0 until prepared; YMVideoPlayerStandard checks duration > 0
        // before dividing by it.
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    private boolean isPrepared() {
        return state == PlayerMessageState.STARTED || state == PlayerMessageState.PAUSED
                || state == PlayerMessageState.PREPARED;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starting here, before the main-thread post, means listeners already see STARTED and can
        // seek.
        state = PlayerMessageState.PREPARED;
        if (startWhenPrepared) {
            start();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MainThreadMediaPlayerListener l : listeners) {
                    l.onVideoPreparedMainThread();
                }
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion maps to PAUSED, so start, seekTo and position reads stay allowed for a
        // replay.
        state = PlayerMessageState.PAUSED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MainThreadMediaPlayerListener l : listeners) {
                    l.onVideoCompletionMainThread();
                }
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        state = PlayerMessageState.ERROR;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MainThreadMediaPlayerListener l : listeners) {
                    l.onErrorMainThread(what, extra);
                }
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        notifyBuffering(percent);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            notifyBuffering(BUFFERING_START);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            notifyBuffering(BUFFERING_END);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MainThreadMediaPlayerListener l : listeners) {
                    l.onVideoSizeChangedMainThread(width, height);
                }
            }
        });
    }

    private void notifyBuffering(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MainThreadMediaPlayerListener l : listeners) {
                    l.onBufferingUpdateMainThread(percent);
                }
            }
        });
    }

    private void notifyStopped() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MainThreadMediaPlayerListener l : listeners) {
                    l.onVideoStoppedMainThread();
                }
            }
        });
    }
}
