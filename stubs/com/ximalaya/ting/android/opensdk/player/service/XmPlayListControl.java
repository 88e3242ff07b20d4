/*
 * Stand-in for the Ximalaya open SDK's XmPlayListControl (the Ximalaya open SDK is not on Maven Central): the play modes.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {

	public enum PlayMode {
		PLAY_MODEL_LIST, PLAY_MODEL_LIST_LOOP, PLAY_MODEL_RANDOM
	}
}
