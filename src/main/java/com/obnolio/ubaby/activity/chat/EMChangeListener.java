/*
 * Receives conversation-change callbacks by implementing ConversationChangeListener, but its
 * handler takes the updated conversation list and ignores it.
 */
package com.obnolio.ubaby.activity.chat;

import com.obnolio.im.ctrl.conversation.ConversationChangeListener;
import com.obnolio.protobuf.im.ConversationProtos;

import java.util.List;

public class EMChangeListener implements ConversationChangeListener {

    @Override
    public void onConversationChange(List<ConversationProtos.Conversation> conversations) {
    }

}
