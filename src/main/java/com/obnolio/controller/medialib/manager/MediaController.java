/*
 * Plays one VideoPlayerView at a time. Each playNewVideo stops and clears the view it last
 * started, creates a fresh player on the new view, records the item, then starts it or records
 * ERROR when the view rejects the source. setCurrentItem changes currentItem and currentPlayerView
 * together and tells the listener, with null when the old item is cleared. currentPlayerState is
 * this manager's own record and is never read back from any view.
 */
package com.obnolio.controller.medialib.manager;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.obnolio.controller.medialib.bean.MetaData;
import com.obnolio.controller.medialib.play.PlayerMessageState;
import com.obnolio.controller.medialib.playermanager.PlayerItemChangeListener;
import com.obnolio.controller.medialib.playermanager.VideoPlayerManager;
import com.obnolio.controller.medialib.playermanager.VideoPlayerManagerCallback;
import com.obnolio.controller.medialib.ui.VideoPlayerView;

/**
 * 同一时间只播放一个视频：播放新视频前先停掉并释放正在播放的那个。
 */
public class MediaController implements VideoPlayerManager<MetaData>, VideoPlayerManagerCallback {

    private final PlayerItemChangeListener playerItemChangeListener;
    private VideoPlayerView currentPlayerView;
    private MetaData currentItem;
    private PlayerMessageState currentPlayerState = PlayerMessageState.IDLE;

    /**
     * Used only in the warning for a rejected url; a rejected AssetFileDescriptor is not logged.
     */
    private final String tag;

    public MediaController(PlayerItemChangeListener playerItemChangeListener) {
        this(playerItemChangeListener, MediaController.class.getSimpleName());
    }

    /**
     * @param tag names the screen that owns this manager, in the log
     */
    public MediaController(PlayerItemChangeListener playerItemChangeListener, String tag) {
        this.playerItemChangeListener = playerItemChangeListener;
        this.tag = tag;
    }

    @Override
    public void playNewVideo(MetaData videoItem, VideoPlayerView videoPlayerView, String uri) {
        // Null input returns before anything is stopped, so current playback keeps going.
        if (videoPlayerView == null || uri == null) {
            return;
        }
        // When something was playing, the listener hears null as it is cleared, then the new item.
        prepareView(videoItem, videoPlayerView);
        if (videoPlayerView.setDataSource(uri)) {
            start(videoPlayerView);
        } else {
            Log.w(tag, "cannot play " + uri);
            // The view stays the current item even though its state is ERROR.
            setVideoPlayerState(videoPlayerView, PlayerMessageState.ERROR);
        }
    }

    @Override
    public void playNewVideo(MetaData videoItem, VideoPlayerView videoPlayerView, AssetFileDescriptor afd) {
        if (videoPlayerView == null || afd == null) {
            return;
        }
        prepareView(videoItem, videoPlayerView);
        if (videoPlayerView.setDataSource(afd)) {
            start(videoPlayerView);
        } else {
            setVideoPlayerState(videoPlayerView, PlayerMessageState.ERROR);
        }
    }

    private void prepareView(MetaData videoItem, VideoPlayerView videoPlayerView) {
        // Stop must run before reset, which clears currentPlayerView; reversed, the old view would
        // never be stopped.
        stopAnyPlayback();
        resetMediaPlayer();
        videoPlayerView.createNewPlayerInstance();
        setCurrentItem(videoItem, videoPlayerView);
    }

    private void start(VideoPlayerView videoPlayerView) {
        videoPlayerView.start();
        // STARTED is recorded as soon as start() is called, whether or not preparation has
        // finished.
        setVideoPlayerState(videoPlayerView, PlayerMessageState.STARTED);
    }

    @Override
    public void stopAnyPlayback() {
        if (currentPlayerView != null) {
            currentPlayerView.stop();
            setVideoPlayerState(currentPlayerView, PlayerMessageState.STOPPED);
        }
    }

    @Override
    public void resetMediaPlayer() {
        // With no current view nothing runs and the listener is not told.
        if (currentPlayerView != null) {
            currentPlayerView.clearPlayerInstance();
            setVideoPlayerState(currentPlayerView, PlayerMessageState.RELEASED);
            setCurrentItem(null, null);
        }
    }

    @Override
    public void setCurrentItem(MetaData videoItem, VideoPlayerView videoPlayerView) {
        currentItem = videoItem;
        currentPlayerView = videoPlayerView;
        if (playerItemChangeListener != null) {
            playerItemChangeListener.onPlayerItemChanged(videoItem);
        }
    }

    @Override
    public void setVideoPlayerState(VideoPlayerView videoPlayerView, PlayerMessageState currentVideoPlayerState) {
        // The view argument is not used; one state is kept for whatever view is current.
        currentPlayerState = currentVideoPlayerState;
    }

    @Override
    public PlayerMessageState getCurrentPlayerState() {
        return currentPlayerState;
    }

    public MetaData getCurrentItem() {
        return currentItem;
    }
}
