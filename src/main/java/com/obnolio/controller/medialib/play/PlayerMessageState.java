/*
 * Player lifecycle states; MediaPlayerWrapper gates calls on them and MediaController records one.
 */
package com.obnolio.controller.medialib.play;

/**
 * 播放器所处的状态
 */
public enum PlayerMessageState {
    IDLE,
    SETTING_DATA_SOURCE,
    DATA_SOURCE_SET,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    RESET,
    RELEASED,
    ERROR
}
