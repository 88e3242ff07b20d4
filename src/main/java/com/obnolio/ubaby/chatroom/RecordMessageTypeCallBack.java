/*
 * Callback that receives a chosen record message type as an int.
 */
package com.obnolio.ubaby.chatroom;

public interface RecordMessageTypeCallBack {
    void selectedRecordType(int messageType);
}
