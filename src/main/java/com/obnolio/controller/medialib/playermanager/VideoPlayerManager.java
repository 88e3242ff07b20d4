package com.obnolio.controller.medialib.playermanager;

import android.content.res.AssetFileDescriptor;

import com.obnolio.controller.medialib.bean.MetaData;
import com.obnolio.controller.medialib.ui.VideoPlayerView;

/**
 * Manages video playback for {@link VideoPlayerView}s.
 *
 * @param <T> - must extend MetaData to enable data access needed for video playback
 */
public interface VideoPlayerManager<T extends MetaData> {

  /**
   * Request to play a new video.
   *
   * @param videoItem - the MetaData object contained in a VideoItem containing data needed to play this video
   * @param videoPlayerView - the view to use for the playback
   * @param uri - the Uri to the video that needs to be played.
   */
  void playNewVideo(T videoItem,
                    VideoPlayerView videoPlayerView,
                    String uri);

  /**
   * Request to play a new video from asset folder.
   *
   * @param videoItem - the MetaData object contained in a VideoItem containing data needed to play this video
   * @param videoPlayerView - the view to use for the playback
   * @param afd - the asset file descriptor of the video.
   */
  void playNewVideo(T videoItem,
                    VideoPlayerView videoPlayerView,
                    AssetFileDescriptor afd);

  /**
   * Request to stop player playback if ANY video item is playing.
   */
  void stopAnyPlayback();

  /**
   * Request to reset the MediaPlayer object.
   */
  void resetMediaPlayer();
}
