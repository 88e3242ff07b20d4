/*
 * Declares the message operations offered to callers: registering MessageListener observers,
 * inserting, removing and listing messages for a cid, resetting unread counts and syncing.
 * Removal, listing and unread reset hand their results to a Callback rather than returning them.
 */
package com.obnolio.im.ctrl.message;

import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.protobuf.im.MessageProtos;

import java.util.ArrayList;
import java.util.List;

public interface MessageService {

    void addMessageListener(MessageListener listener);

    void removeMessageListener(MessageListener listener);

    void removeMessages(Callback<List<MessageProtos.Message>> callback, String cid, List<String> messagesIds);

    void insertMessage(String cis, List<MessageProtos.Message> message);

    /**
     * number caps the page size, messageEntity is the reference message and reverse picks the
     * order.
     */
    void listMessages(Callback<List<MessageProtos.Message>> callback, String cid, int number, MessageProtos.Message messageEntity, boolean reverse);

    void resetMessageUnReadCount(Callback<Object> callback, String cid, ArrayList<MessageProtos.Message> messages);

    void syncMessages(String cid, int size, final boolean on);
}
