package com.obnolio.controller.medialib.playermanager;

import com.obnolio.controller.medialib.bean.MetaData;
import com.obnolio.controller.medialib.play.PlayerMessageState;
import com.obnolio.controller.medialib.ui.VideoPlayerView;

/**
 * An interface to facilitate "callbacks" from the player
 * to {@link VideoPlayerManager} communication.
 */
public interface VideoPlayerManagerCallback {

  /**
   * Tells the manager what video the player is currently managing.
   *
   * @param videoItem - set to the videoItem or null depending on if player is being bound or unbound
   * @param videoPlayerView - the {@link VideoPlayerView} binding to the player or unbinding
   */
  void setCurrentItem(MetaData videoItem, VideoPlayerView videoPlayerView);

  /**
   * Updates the player state of the {@link VideoPlayerManager}.
   *
   * @param currentVideoPlayerState - the current {@link PlayerMessageState}.
   * @param videoPlayerView - the {@link VideoPlayerView} whose player state we are setting
   */
  void setVideoPlayerState(VideoPlayerView videoPlayerView,
                           PlayerMessageState currentVideoPlayerState);

  /**
   * Gets the current player state of the {@link VideoPlayerManager}
   *
   * @return current PlayerMessageState
   */
  PlayerMessageState getCurrentPlayerState();
}
