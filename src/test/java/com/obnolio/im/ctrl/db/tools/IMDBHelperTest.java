/*
 * Checks IMDBHelper's round trip for conversations and for messages in conversation "5:6".
 * `message` builds a message whose content "第N条" and createAt (N × 100 in the calls) follow from
 * its id. `ids` reduces a result to its ids so that order can be compared directly.
 */
package com.obnolio.im.ctrl.db.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.protobuf.im.MessageProtos.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMDBHelperTest {
	private final IMDBHelper db = IMDBHelper.getInstance();

	private static Message message(long id, long createAt) {
		return Message.newBuilder().setMessageid(id).setConversationId("5:6").setCreateAt(createAt)
				.setMessageContent("第" + id + "条").setSenderId(8).setTag(1).setExtension("").build();
	}

	private static List<Long> ids(List<Message> messages) {
		List<Long> ids = new ArrayList<Long>();
		for (Message message : messages) {
			ids.add(message.getMessageid());
		}
		return ids;
	}

	@Test
	public void storesAndRemovesConversationsWithTheirLatestMessage() {
		Conversation conversation = Conversation.newBuilder().setConversaionId("5:6").setTitle("小米妈妈")
				.setIcon("").setExtension("").setCreatedAt(100).setConversationType(Conversation.ConversationType.CHAT)
				.setLatestMessage(message(3, 300)).setUnreadMessageCount(2).build();
		// The stored conversation must give back its latest message, type and unread count. After
		// removal, getConversation returns null.
		db.insertConversations(Collections.singletonList(conversation));
		Conversation stored = db.getConversation("5:6");
		assertEquals("第3条", stored.getLatestMessage().getMessageContent());
		assertEquals(Conversation.ConversationType.CHAT, stored.getConversationType());
		assertEquals(2, stored.getUnreadMessageCount());
		db.removeConversations(Collections.singletonList("5:6"));
		assertNull(db.getConversation("5:6"));
	}

	@Test
	public void pagesAndRemovesMessagesOfAConversation() {
		db.insertMessages("5:6", Arrays.asList(message(1, 100), message(2, 200), message(3, 300)));
		// With no anchor message and a count of 0, all three messages come back newest first: 3,
		// 2, 1.
		assertEquals(Arrays.asList(3L, 2L, 1L), ids(db.getMessages("5:6", null, 0, false)));
		// With message 3 as the anchor and true, the result is the older messages 2 and 1. With
		// message 2, count 1 and false, it is only the newer message 3.
		assertEquals(Arrays.asList(2L, 1L), ids(db.getMessages("5:6", message(3, 300), 0, true)));
		assertEquals(Arrays.asList(3L), ids(db.getMessages("5:6", message(2, 200), 1, false)));
		// Ids are passed as strings. Removing "2" leaves 3 and 1, still newest first.
		db.removeMessages("5:6", Arrays.asList("2"));
		assertEquals(Arrays.asList(3L, 1L), ids(db.getMessages("5:6", null, 0, false)));
	}
}
