package com.obnolio.controller.medialib.playermanager;

import com.obnolio.controller.medialib.bean.MetaData;
import com.obnolio.controller.medialib.ui.VideoPlayerView;

/**
 * A (list) item a {@link VideoPlayerManager} uses to request a Video Playback.
 */
public interface VideoItem {

  /**
   * Request to play this video item.
   *
   * @param videoItem - the MetaData object contained in a VideoItem
   * @param videoPlayerView - the view to use for the playback
   * @param videoPlayerManager - the manager used for the playback
   */
  void playNewVideo(MetaData videoItem, VideoPlayerView videoPlayerView, VideoPlayerManager<MetaData> videoPlayerManager);

  /**
   * Request to stop the playback of this video item.
   *
   * @param videoPlayerManager - the manager used for the playback
   */
  void stopPlayback(VideoPlayerManager videoPlayerManager);
}
