/*
 * Holds one row of a message conversation list. It gathers the latest protobuf message, sender and
 * chat user info, the conversation and its status, notice data, the unread count and display text.
 * As a ViewStateProvider it always reports state type 0 and returns the provider class stored in
 * viewProvider, which stays null until a caller sets it. toString prints the main fields for
 * logging.
 */
package com.obnolio.ubaby.model.chat;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.protobuf.im.ConversationProtos;
import com.obnolio.protobuf.im.IMUserProtos;
import com.obnolio.protobuf.im.MessageProtos;

public class MsgConversationItem implements ViewStateProvider {

    public String title;

    public String content;

    public String userUid;

    public MessageProtos.Message mMessage;

    public IMUserProtos.UserInfo sendUserInfo;

    public ChatUserInfo userInfo;

    public long unReadCount;

    /**
     * Treated as a text message until a caller sets another type.
     */
    public EMMessageModel.Type messageType = EMMessageModel.Type.TXT;

    public String url;

    public long tag;

    //消息会话唯一标识
    public String conversationId;

    public IMMessageContent messageContent;

    public long otherOpenId;


    public boolean isBBcode = false;

    public Class<? extends ItemProvider> viewProvider = null;

    public String createdAt;

    public ConversationProtos.Conversation.ConversationStatus status;

    public ConversationProtos.Conversation mConversation = null;

    public long id;

    public NoticeItem mNoticeData;

    public long time;


    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return viewProvider;
    }

    /**
     * Builds a one-line summary of tag, title, content, sender, unread count, conversation id,
     * time and creation time. sendUserInfo is printed through its own toString.
     */
    @Override
    public String toString() {
        return "[ tag = "+tag +"" +
                " title = " + title +
                " content = " + content +
                "  sendUserInfo = " + sendUserInfo +
                " unReadCount = " + unReadCount +
                " conversationId"+" "+conversationId+
                "  time ="+time+
                "createdAt"+" = "+createdAt+" ]";
    }
}
