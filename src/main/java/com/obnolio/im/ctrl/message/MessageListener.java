/*
 * Callback pair through which registered observers receive batches of messages added or removed.
 */
package com.obnolio.im.ctrl.message;

import com.obnolio.protobuf.im.MessageProtos;

import java.util.List;

public interface  MessageListener {
    void onAdded(List<MessageProtos.Message> messages);

    void onRemoved(List<MessageProtos.Message> messages);

}
