/*
 * Declares conversation listing, lookup, server sync, removal, unread reset and state updates,
 * plus add and remove pairs for two listener types. Most calls report their result asynchronously
 * through a Callback typed to it, and syncConversation reports through OnSyncData. syncData and
 * insertConversation take no callback.
 */
package com.obnolio.im.ctrl.conversation;

import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.im.socket.interfaces.OnSyncData;
import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.protobuf.im.ConversationProtos.Conversation.ConversationType;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话服务: local conversations, synced with the server.
 */
public interface ConversationService {

	void addConversationChangeListener(ConversationChangeListener conversationChangeListener);

	void removeConversationChangeListener(ConversationChangeListener conversationChangeListener);

	void addConversationListener(ConversationListener conversationListener);

	void removeConversationListener(ConversationListener conversationListener);

	void listConversation(Callback<List<Conversation>> callback, int size, boolean isFromPushMessage);

	void syncConversation(int size, ConversationType conversation_type, OnSyncData onSyncData);

	void getConverstion(Callback<Conversation> callback, String conversationId);

	/**
	 * Removal and unread reset take conversation ids rather than Conversation objects and report
	 * through a Callback<Object>.
	 */
	void removeConversation(Callback<Object> callback, ArrayList<String> conversationIds);

	void resetConversationUnread(Callback<Object> callback, ArrayList<String> conversationIds);

	void getTotalUnreadCount(Callback<Integer> callback);

	void updateConversationState(Callback<Object> callback, Conversation conversation, String options);

	/**
	 * 同步会话, then the users and messages of each conversation.
	 */
	void syncData();

	void insertConversation(List<Conversation> listConversationsList);
}
