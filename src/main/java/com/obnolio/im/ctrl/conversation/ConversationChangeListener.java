package com.obnolio.im.ctrl.conversation;

import com.obnolio.protobuf.im.ConversationProtos.Conversation;

import java.util.List;

/**
 * Told on the main thread when the server changes conversations (new message, unread count).
 */
public interface ConversationChangeListener {
	void onConversationChange(List<Conversation> conversations);
}
