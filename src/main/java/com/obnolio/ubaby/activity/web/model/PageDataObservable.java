/*
 * Wraps each PageData in a WebOpenURL and notifies observers, setting the changed flag first so
 * Observable delivers it.
 */
package com.obnolio.ubaby.activity.web.model;

import java.util.Observable;

/**
 * 网页JS事件流
 */
public class PageDataObservable extends Observable {

	public void publishPageData(PageData pd){
		super.setChanged();
		super.notifyObservers(new WebPageBridge.WebOpenURL(pd));
	}
}
