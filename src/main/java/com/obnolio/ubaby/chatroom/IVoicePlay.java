/*
 * Declares voice playback for the live room: remote or local playback, stopping, status and
 * release.
 */
package com.obnolio.ubaby.chatroom;

/**
 * 直播间语音播放接口类
 */
public interface IVoicePlay {
    void playMsg(String url);

    void playLocalMsg(String url);

    void stopPlay();

    boolean isPlaying();

    void justStop();

    void setUniquePath(String path);

    void release();
}
