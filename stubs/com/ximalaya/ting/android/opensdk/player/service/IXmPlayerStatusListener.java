/*
 * Stand-in for the Ximalaya open SDK's IXmPlayerStatusListener (the Ximalaya open SDK is not on Maven Central): what the player
 * tells its listeners, on the main thread. Progress and duration are in milliseconds.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public interface IXmPlayerStatusListener {

	void onPlayStart();

	void onPlayPause();

	void onPlayStop();

	void onSoundPlayComplete();

	void onPlayProgress(int currPos, int duration);
}
