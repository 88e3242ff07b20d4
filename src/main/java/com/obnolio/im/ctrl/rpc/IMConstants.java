/*
 * Holds the integer type codes that tag protocol message headers, plus an environment enum that
 * maps each run mode to a fixed int value.
 */
package com.obnolio.im.ctrl.rpc;

/**
 * IM常量定义类
 * 
 * @ClassName: IMConstants
 * @Description: 常量类
 */
public class IMConstants {
	/**
	 * Paired codes differ by one, with the response following its request, e.g. login request 0x65
	 * and response 0x66.
	 */
	public static class HeaderType {
		public static final int TYPE_UNKNOWN = 0x00;
		public static final int TYPE_LOGIN_REQUEST = 0x65;
		public static final int TYPE_LOGIN_RESPONSE = 0x66;
		public static final int TYPE_KEEPALIVE = 0x50;
		public static final int TYPE_USERINFO_REQUEST = 0xc9;
		public static final int TYPE_USERINFO_RESPONSE = 0xca;

		/**
		 * Conversation codes run consecutively from 0x12D to 0x137, each request followed by its
		 * response.
		 */
		public static final int TYPE_LISTCONVERSATION_REQUEST = 0x12D;
		public static final int TYPE_LISTCONVERSATION_RESPONSE = 0x12E;
		public static final int TYPE_GETCONVERSATION_REQUEST = 0x12F;
		public static final int TYPE_GETCONVERSATION_RESPONSE = 0x130;
		public static final int TYPE_REMOVECONVERSATIONS_REQUEST = 0x131;
		public static final int TYPE_REMOVECONVERSATIONS_RESPONSE = 0x132;
		public static final int TYPE_LISTMESSAGES_REQUEST = 0x133;
		public static final int TYPE_LISTMESSAGES_RESPONSE = 0x134;
		public static final int TYPE_CONVERSATION_NOTIFICATION = 0x135;
		public static final int TYPE_CONVERSATION_CHANGENOTIFICATION = 0x136;
		public static final int TYPE_CONVERSATION_RESET = 0x137;
		public static final int TYPE_MESSAGE_NOTIFICATION = 0x191;
	}

	// 运行环境
	public static enum Environment {
		/**
		 * The explicit value keeps ONLINE at 0 and SANDBOX at 1 even if constants are reordered.
		 */
		ONLINE(0), SANDBOX(1);
		private final int value;

		private Environment(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
