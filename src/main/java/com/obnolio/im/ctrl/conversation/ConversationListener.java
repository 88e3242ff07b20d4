package com.obnolio.im.ctrl.conversation;

import com.obnolio.protobuf.im.ConversationProtos.Conversation;

import java.util.List;

/**
 * Told on the main thread when the server adds or removes conversations.
 */
public interface ConversationListener {
	void onAdded(List<Conversation> conversations);

	void onRemoved(List<Conversation> conversations);
}
