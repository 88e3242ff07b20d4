package com.obnolio.controller.medialib.playermanager;

import com.obnolio.controller.medialib.bean.MetaData;

/**
 * All classes that keep view references to a playable view
 * should implement this.
 */
public interface PlayerItemChangeListener {

  /**
   * Callback when playable item changes or the same playable item is updated.
   *
   * @param videoItem - new updated playerItem, may be null
   */
  void onPlayerItemChanged(MetaData videoItem);
}
