/*
 * Does nothing when conversations change, for callers that must register a
 * ConversationChangeListener but need no updates.
 */
package com.obnolio.ubaby.activity.chat;

import com.obnolio.im.ctrl.conversation.ConversationChangeListener;
import com.obnolio.protobuf.im.ConversationProtos;

import java.util.List;

/**
 * 空实现
 *
 */
public class EmptyConversationChangeListener implements ConversationChangeListener {

	@Override
	public void onConversationChange(List<ConversationProtos.Conversation> newConversations) {
	}

}
