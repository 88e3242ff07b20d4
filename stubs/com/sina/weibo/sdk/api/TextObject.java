/*
 * Stand-in for the Weibo SDK's TextObject (the Weibo SDK is not on Maven Central): shared text.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String text;
}
