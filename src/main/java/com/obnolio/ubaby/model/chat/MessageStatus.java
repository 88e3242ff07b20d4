/*
 * Five distinct integer status codes, one through five, declared as static constants.
 */
package com.obnolio.ubaby.model.chat;

public class MessageStatus {

	public static final int DELETED = 1;
	public static final int OFFLINE = 2;
	public static final int SENDING = 3;
	public static final int SENT = 4;
	public static final int UNKNOWN = 5;

}
