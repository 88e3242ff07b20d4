/*
 * Holds first and last message ids, both defaulting to "0", plus a duration.
 */
package com.obnolio.ubaby.chatroom;

public class LiveMsgDataBean {
    public String lastId = "0";
    public String firstId = "0";
    public long timeDuration;
}
