/*
 * Action codes that YMVideoPlayer passes to one shared callback, together with the player's url,
 * its screen mode and the objects given to setUp.
 */
package com.obnolio.controller.medialib;

/**
 * 播放器用户操作回调，type 为下面的常量之一
 */
public interface VideoPlayerCallback {
    int ON_CLICK_START_ICON = 0;
    int ON_CLICK_START_ERROR = 1;
    int ON_CLICK_START_AUTO_COMPLETE = 2;
    int ON_CLICK_PAUSE = 3;
    int ON_CLICK_RESUME = 4;
    int ON_SEEK_POSITION = 5;
    int ON_AUTO_COMPLETE = 6;
    int ON_ENTER_FULLSCREEN = 7;
    int ON_QUIT_FULLSCREEN = 8;
    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;
    int ON_CLICK_BACK = 103;

    void onAction(int type, String url, int screen, Object... objects);
}
