/*
 * Plain carrier posted on EventBus by the bottom menu; action names the request, uri carries a
 * photo target, and path and extra are set only by the second constructor.
 */
package com.obnolio.ubaby.chatroom;

import android.net.Uri;

/**
 * 聊天室事件
 */
public class ChatRoomEvent {
    /*底部菜单消息传递*/
    public String action;
    public Uri uri;//拍照保存的图片的URI

    public String path;
    public String extra;

    public ChatRoomEvent(Uri uri, String action) {
        this.uri = uri;
        this.action = action;
    }

    public ChatRoomEvent(String path, String extra, String action) {
        this.path = path;
        this.extra = extra;
        this.action = action;
    }
}
