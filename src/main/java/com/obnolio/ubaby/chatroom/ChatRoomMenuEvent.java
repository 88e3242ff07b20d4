/*
 * Carries one chat room menu action: either an image URI with its event type, or a message ID and
 * reported user ID, leaving other fields null.
 */
package com.obnolio.ubaby.chatroom;

import android.net.Uri;

public class ChatRoomMenuEvent {
    public Uri imageUri;
    public String eventType;
    public String messageId;
    public String bereportedUid;

    public ChatRoomMenuEvent(Uri imgUri, String event) {
        this.imageUri = imgUri;
        this.eventType = event;
    }

    public ChatRoomMenuEvent(String messageId, String bereportedUid, String event) {
        this.messageId = messageId;
        this.bereportedUid = bereportedUid;
        eventType = event;
    }
}
