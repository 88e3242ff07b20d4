/*
 * Tells registered observers a page went back, passing the page wrapped in a WebOpenURL.
 */
package com.obnolio.ubaby.activity.web.model;

import java.util.Observable;

public class WebDataObservable extends Observable {

    public void onPageGoBack(PageData page){
        // Observable notifies nobody unless this changed flag is set first.
        super.setChanged();
        super.notifyObservers(new WebPageBridge.WebOpenURL(page));
    }
}
