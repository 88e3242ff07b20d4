/*
 * Broadcasts a "hotrefresh" signal to registered observers when updateShopBanner is called.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import java.util.Observable;

public class ShopMallObservable extends Observable {

    public void updateShopBanner() {
        // java.util.Observable sends notifyObservers to observers only after setChanged, which is
        // why the two calls come in this order.
        super.setChanged();
        super.notifyObservers("hotrefresh");
    }
}
