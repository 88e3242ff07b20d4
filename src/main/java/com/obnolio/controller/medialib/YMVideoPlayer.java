/*
 * Wraps a VideoPlayerView in a FrameLayout whose static fields make all players cooperate: current
 * is the one player whose media callbacks change state, playState holds that state for every
 * instance, and fullscreen is an instance laid over the Activity content. startPlay checks the
 * network, then startVideo releases any other current player, claims current and starts a fresh
 * player in PREPARING. The prepared, completion and error callbacks move it on only for the
 * current instance. Positions are saved by url on pause and release, restored on prepare and
 * cleared on completion.
 */
package com.obnolio.controller.medialib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.util.AttributeSet;

import com.obnolio.controller.medialib.ui.MediaPlayerWrapper;
import com.obnolio.controller.medialib.ui.VideoPlayerView;
import com.obnolio.libcore.util.NetworkUtils;

/**
 * 单个视频播放器：同一时间只有一个在播放（current），全屏播放时是另一个铺满窗口的实例（fullscreen）。
 * 播放状态和用户操作回调是所有播放器共用的。
 */
public class YMVideoPlayer extends FrameLayout implements MediaPlayerWrapper.MainThreadMediaPlayerListener {

    public static final int SCREEN_NORMAL = 0;
    public static final int SCREEN_FULLSCREEN = 2;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;
    public static final int STATE_AUTO_COMPLETE = 4;
    public static final int STATE_ERROR = 5;

    public static final String NO_FULLSCREEN_BUTTON = "nofullscreenButton";

    /** 当前播放器的状态 */
    public static int playState = STATE_NORMAL;
    /** 非 WiFi 网络下是否已允许播放 */
    public static boolean allowMobileData = false;

    /**
     * One callback for all players; while it is null, onEvent drops every action.
     */
    protected static VideoPlayerCallback userAction;
    /**
     * The only instance whose media callbacks change state; set by startVideo and cleared by
     * release.
     */
    private static YMVideoPlayer current;
    /**
     * The player added over the Activity content by startFullscreen, until quitFullscreen removes
     * it.
     */
    private static YMVideoPlayer fullscreen;

    protected final VideoPlayerView surfaceView;
    protected String url = "";
    protected int screen = SCREEN_NORMAL;
    protected Object[] objects = new Object[0];
    protected boolean fullscreenButtonShown = true;

    public YMVideoPlayer(Context context) {
        this(context, null);
    }

    public YMVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new VideoPlayerView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.addMediaPlayerListener(this);
    }

    public static void setYMUserAction(VideoPlayerCallback callback) {
        userAction = callback;
    }

    /**
     * @param objects 第一个为标题；含 "nofullscreenButton" 时不显示全屏按钮
     */
    public void setUp(String url, int screen, Object... objects) {
        // Releasing before the url changes saves the playing position under the old url.
        if (this == current) {
            release();
        }
        this.url = url == null ? "" : url;
        this.screen = screen;
        this.objects = objects == null ? new Object[0] : objects;
        fullscreenButtonShown = true;
        // Every object is checked, not only those after the title; for setUp(u, 0, "Clip",
        // "nofullscreenButton") the title is "Clip" and the button is hidden.
        for (Object o : this.objects) {
            if (NO_FULLSCREEN_BUTTON.equals(o)) {
                fullscreenButtonShown = false;
            }
        }
        // Here this instance is never current, so the shared playState is left alone and the call
        // mainly lets subclasses show their idle controls.
        onStateChanged(STATE_NORMAL);
    }

    protected String getTitle() {
        return objects.length > 0 && objects[0] != null ? String.valueOf(objects[0]) : "";
    }

    /**
     * 开始播放：断网时只提示；使用移动网络且未允许时先询问
     */
    public void startPlay() {
        if (url.length() == 0) {
            return;
        }
        int type = NetworkUtils.getNetworkTypeCode();
        // A negative code only shows a toast; any other non-zero code asks before playing until
        // allowed, and 0 plays at once.
        if (type < 0) {
            Toast.makeText(getContext(), "网络联接已断开,请检查网络!", Toast.LENGTH_SHORT).show();
        } else if (type != 0 && !allowMobileData) {
            new AlertDialog.Builder(getContext())
                    .setMessage("您当前正在使用移动网络,继续播放将消耗流量")
                    .setPositiveButton("播放", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before starting, so later startPlay calls on any player skip
                            // this dialog.
                            allowMobileData = true;
                            startVideo();
                        }
                    })
                    .setNegativeButton("关闭", null)
                    .show();
        } else {
            startVideo();
        }
    }

    protected void startVideo() {
        // Releasing the previous player saves its position and clears current before this one
        // claims it.
        if (current != null && current != this) {
            current.release();
        }
        current = this;
        surfaceView.createNewPlayerInstance();
        // A rejected source goes straight to ERROR through the error callback, and no start event
        // is sent.
        if (!surfaceView.setDataSource(url)) {
            onErrorMainThread(0, 0);
            return;
        }
        surfaceView.start();
        // PREPARING lasts until onVideoPreparedMainThread moves it to PLAYING.
        onStateChanged(STATE_PREPARING);
        onEvent(VideoPlayerCallback.ON_CLICK_START_ICON);
    }

    /** 播放与暂停之间切换 */
    protected void togglePlay() {
        // A click on a player that is not current, or is idle, restarts through startPlay with its
        // network check; during PREPARING no branch matches and the click is ignored.
        if (this != current || playState == STATE_NORMAL || playState == STATE_ERROR
                || playState == STATE_AUTO_COMPLETE) {
            startPlay();
        } else if (playState == STATE_PLAYING) {
            pause();
            onEvent(VideoPlayerCallback.ON_CLICK_PAUSE);
        } else if (playState == STATE_PAUSE) {
            surfaceView.start();
            onStateChanged(STATE_PLAYING);
            onEvent(VideoPlayerCallback.ON_CLICK_RESUME);
        }
    }

    public void pause() {
        if (this == current && playState == STATE_PLAYING) {
            DurationFormatter.saveProgress(getContext(), url, surfaceView.getCurrentPosition());
            surfaceView.pause();
            onStateChanged(STATE_PAUSE);
        }
    }

    public void release() {
        if (this == current) {
            // Positions are saved only while playing or paused, so releasing during preparation,
            // after an error or after completion leaves the stored value as it was.
            if (playState == STATE_PLAYING || playState == STATE_PAUSE) {
                DurationFormatter.saveProgress(getContext(), url, surfaceView.getCurrentPosition());
            }
            playState = STATE_NORMAL;
            current = null;
        }
        // Runs for non-current instances too, dropping their player instance without touching
        // shared state.
        surfaceView.clearPlayerInstance();
        onStateChanged(STATE_NORMAL);
    }

    protected void onEvent(int type) {
        if (userAction != null) {
            userAction.onAction(type, url, screen, objects);
        }
    }

    /**
     * 状态变化，子类据此更新界面
     */
    protected void onStateChanged(int state) {
        // A non-current instance may set only non-NORMAL states, so an idle player resetting
        // itself never clears the playing player's state.
        if (this == current || state != STATE_NORMAL) {
            playState = state;
        }
    }

    public boolean isFullscreenPlayer() {
        return screen == SCREEN_FULLSCREEN;
    }

    /** 用当前的地址全屏播放 */
    protected void enterFullscreen() {
        // Releasing first stores this player's position; the new fullscreen instance, built from
        // getClass() so it is the same subclass, seeks to it once prepared.
        release();
        startFullscreen(getContext(), getClass(), url, objects);
    }

    protected void quitFullscreen() {
        // Only the registered fullscreen instance quits; other calls do nothing.
        if (fullscreen != this) {
            return;
        }
        fullscreen = null;
        release();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        onEvent(VideoPlayerCallback.ON_QUIT_FULLSCREEN);
    }

    /**
     * 在所在 Activity 的内容上铺一个全屏播放器并开始播放
     */
    public static void startFullscreen(Context context, Class<? extends YMVideoPlayer> cls, String url, Object... objects) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return;
        }
        // Any fullscreen or current player is released first so only the new one plays.
        releaseAllVideos();
        YMVideoPlayer player;
        try {
            // The class needs a public constructor taking only a Context; any failure here becomes
            // an IllegalArgumentException.
            player = cls.getConstructor(Context.class).newInstance(activity);
        } catch (Exception e) {
            throw new IllegalArgumentException(cls + " has no (Context) constructor", e);
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreen = player;
        player.setUp(url, SCREEN_FULLSCREEN, objects);
        player.onEvent(VideoPlayerCallback.ON_ENTER_FULLSCREEN);
        // Playback still goes through the network check, so the mobile-data dialog can appear over
        // the new player.
        player.startPlay();
    }

    /**
     * @return true 表示退出了全屏播放，返回键已被处理
     */
    public static boolean backPress() {
        if (fullscreen != null) {
            fullscreen.quitFullscreen();
            return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        // The fullscreen player goes first; quitting releases it, so current below is either null
        // or another player.
        if (fullscreen != null) {
            fullscreen.quitFullscreen();
        }
        if (current != null) {
            current.release();
        }
    }

    public static void pauseAll() {
        if (current != null) {
            current.pause();
        }
    }

    private static Activity findActivity(Context context) {
        // Walks getBaseContext() through wrappers until it meets an Activity; a context that is
        // not a ContextWrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onVideoSizeChangedMainThread(int width, int height) {
    }

    @Override
    public void onVideoPreparedMainThread() {
        if (this != current) {
            return;
        }
        // A saved value of 0, also returned when nothing is stored, means start from the
        // beginning.
        int saved = DurationFormatter.getSavedProgress(getContext(), url);
        if (saved > 0) {
            surfaceView.seekTo(saved);
        }
        onStateChanged(STATE_PLAYING);
    }

    @Override
    public void onVideoCompletionMainThread() {
        if (this != current) {
            return;
        }
        // A finished video is forgotten so its next play starts from 0.
        DurationFormatter.clearSavedProgress(getContext(), url);
        onStateChanged(STATE_AUTO_COMPLETE);
        onEvent(VideoPlayerCallback.ON_AUTO_COMPLETE);
    }

    @Override
    public void onErrorMainThread(int what, int extra) {
        // Errors from a player that is no longer current are ignored.
        if (this == current) {
            onStateChanged(STATE_ERROR);
        }
    }

    @Override
    public void onBufferingUpdateMainThread(int percent) {
    }

    @Override
    public void onVideoStoppedMainThread() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching the playing view from the window stops it and saves its position.
        if (this == current) {
            release();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE && this == current) {
            release();
        }
    }
}
