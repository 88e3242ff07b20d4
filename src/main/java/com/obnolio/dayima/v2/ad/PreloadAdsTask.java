/*
 * Runs AdManager.preloadAds on its thread; manager must be set first.
 */
package com.obnolio.dayima.v2.ad;

class PreloadAdsTask implements Runnable {
    AdManager manager;

    @Override
    public void run() {
        manager.preloadAds();
    }
}
