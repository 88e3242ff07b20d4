/*
 * Declares the database operations of the IM store over protobuf types: conversations, messages
 * and user info can be read, inserted or removed, unread counts read and reset, and all data
 * cleared. Conversations and messages are keyed by a string cid, and users by openId. Bulk inserts
 * and removals report their outcome as a boolean instead of a result object.
 */
package com.obnolio.im.ctrl.db.tools;

import com.obnolio.protobuf.im.ConversationProtos;
import com.obnolio.protobuf.im.IMUserProtos;
import com.obnolio.protobuf.im.MessageProtos;

import java.util.ArrayList;
import java.util.List;

public interface IIMDBHelper {

    int getAllUnreadMessages();

    void updateConversationState(final ConversationProtos.Conversation conversation, final String cid);

    IMUserProtos.UserInfo getUserInfo(final String openId);

    boolean updateUserInfo(IMUserProtos.UserInfo userInfo);

    ConversationProtos.Conversation getConversation(final String cid);

    List<IMUserProtos.UserInfo> listUserInfos(ArrayList<Long> openids);

    int getUnreadMessages(String cid);

    /**
     * Pages messages of one conversation relative to lastmessage, returning at most limit entries,
     * with isHistroy choosing the direction.
     */
    List<MessageProtos.Message> getMessages(String cid, final MessageProtos.Message lastmessage, int limit, boolean isHistroy);

    boolean removeConversations(List<String> cids);

    boolean updateConversationUnRead(List<String> cids);

    boolean insertMessages(final String cid, List<MessageProtos.Message> messages);

    boolean removeMessages(String cid, List<String> mids);

    boolean insertConversations(List<ConversationProtos.Conversation> conversations);

    List<ConversationProtos.Conversation> getConversations(ConversationProtos.Conversation startConversation, int limit, boolean asc);

    /**
     * Derives a single long time value from the given conversation list.
     */
    long getLastConversationUpdateTime(List<ConversationProtos.Conversation> sqlCs);

    void clearData();
}
