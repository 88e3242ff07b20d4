/*
 * Holds two ids as strings, each starting as "0".
 */
package com.obnolio.ubaby.chatroom;

public class IdPair {

	public String first = "0";

	public String second = "0";

}
