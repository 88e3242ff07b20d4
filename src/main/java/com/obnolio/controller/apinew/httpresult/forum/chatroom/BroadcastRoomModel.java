/*
 * Serializable list item for a chat room entry. It holds the poster's and replier's user info,
 * their message info, a timestamp as a number and as a string, and display flags. It reports state
 * type 0 and returns the assigned viewProvider.
 */
package com.obnolio.controller.apinew.httpresult.forum.chatroom;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;

import java.io.Serializable;

/**
 * 直播聊天室模型
 */
public class BroadcastRoomModel implements ViewStateProvider,Serializable{
	private static final long serialVersionUID = -4301130296310897322L;
	public String lastId = "0";
	public String broadcastId;//直播ID
	public ChatUserInfo postUserInfo;
	public ChatUserInfo replyUserInfo;
	public LiveMessageInfo postMessageInfo;
	public LiveMessageInfo replyMessageInfo;
	public long dateline;
	public String datelineStr;
	public boolean isOwner = false;
	public int viewType;
	public boolean isShowTime = false;
    /**
     * A Class object is itself Serializable, so the assigned provider is written along with the
     * rest of the model.
     */
    public Class<? extends ItemProvider> viewProvider = null;
    @Override
    public int getStateType() {
	    return 0;
    }
    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
	    return viewProvider;
    }
}
