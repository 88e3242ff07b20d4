package com.obnolio.ubaby.ximalaya;

import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;

/**
 * Player status listener with empty defaults, so a caller overrides only what it needs.
 */
public abstract class PlayerStatusListener implements IXmPlayerStatusListener {

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onSoundPlayComplete() {
    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
    }
}
