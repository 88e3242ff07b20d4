/*
 * Describes one chat message as shown in a conversation: sender and receiver ids, user display
 * data, timing, send progress and error code, plus its body. Four nested enums give message type,
 * direction, send status and chat kind, and each constant carries a numeric id. A new instance
 * starts with SingleChat as its chat type, and its send status comes from the chosen constructor.
 */
package com.obnolio.ubaby.model.chat;

import java.io.Serializable;

public class EMMessageModel implements Serializable {


    public String msgTimeStr;

    public long msgTime;

	public int progress;

    public int errcode = 0;
	
	public String receiverUid;

    public int id;

    public boolean isAcked;

	public String chatFrom = "kefu";
	
	public String sendUid;
	
	public String userNick;

	public String userAvatar;

	public String userUid;
	
	public String mConversationId;
	
	public String conversationValue = "0";
	
	public String permissions = "0";
	
	public int syncuser = 0;

	public Type mType;
	
	public ChatType mChatType = ChatType.SingleChat;
	
	public EMMessageBody messageBody;

	public Direct mDirect;
	
	public ChatStatus status;

    /**
     * 消息分类
     */
	public static enum Type {

        TXT(10),

        IMAGE(11),

        LOCATION(12);
		
		/**
		 * Numeric code of each constant. The other enums follow the same pattern with their own
		 * separate ranges: 7 to 9, 30 to 33 and 20 to 22.
		 */
		int id;
		
		Type(int id) {
			this.id = id;
		}
		
	}

    /**
     * 消息方向
     */
    public static enum Direct {

        UNREAD(7),

        SEND(8),

        RECEIVE(9);
		
		int id;
		
		Direct(int id) {
			this.id = id;
		}
		
	}

    //消息发送状态
    public static enum ChatStatus {

        SUCCESS(30),

        FAIL(31),

        INPROGRESS(32),

        PREPARED(33);
		
		int id;

        ChatStatus(int id) {
            this.id = id;
        }
		
	}

    /**
     * 聊天类型
     */
    public static enum ChatType {

        Chat(20),

        SingleChat(21),

        GroupChat(22);
		
		int id;
		
		ChatType(int id) {
			this.id = id;
		}
    }

	/**
	 * Starts a message in the PREPARED state, stamped with the current time in milliseconds. Both
	 * constructors replace the chatFrom field initializer with an empty string.
	 */
	public EMMessageModel(){
        status = ChatStatus.PREPARED;
        msgTime = System.currentTimeMillis();
		chatFrom = "";
	}

	/**
	 * Unlike the no-argument constructor, this one leaves msgTime at 0, so callers that need a
	 * time must set it themselves.
	 */
	public EMMessageModel(ChatStatus status) {
		this.status = status;
		chatFrom = "";
	}
	
	private static final long serialVersionUID = 619431370314262785L;

}
