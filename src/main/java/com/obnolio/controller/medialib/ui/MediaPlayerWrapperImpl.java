/*
 * Supplies MediaPlayerWrapper with a freshly constructed Android MediaPlayer per instance.
 */
package com.obnolio.controller.medialib.ui;

import android.media.MediaPlayer;

public class MediaPlayerWrapperImpl extends MediaPlayerWrapper {

  public MediaPlayerWrapperImpl() {
    super(new MediaPlayer());
  }
}
