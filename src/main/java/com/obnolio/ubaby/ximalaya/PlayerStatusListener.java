package com.obnolio.ubaby.ximalaya;

/**
 * Player status listener with empty defaults, so a caller overrides only what it needs.
 */
public abstract class PlayerStatusListener {

    public void onPlayStart() {
    }

    public void onPlayStop() {
    }

    public void onPlayProgress(int currPos, int duration) {
    }
}
