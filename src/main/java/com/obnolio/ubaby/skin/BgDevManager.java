/*
 * Keeps one shared instance that holds a list of background-change listeners. It sends two kinds
 * of notice to each registered listener in the order they registered: a background change carrying
 * a string, and a plain invalidation.
 */
package com.obnolio.ubaby.skin;

import android.content.Context;

import java.util.ArrayList;

public class BgDevManager {
	private static BgDevManager instance;
	private ArrayList<IBgChangeListener> mObservers = new ArrayList<IBgChangeListener>();
	private BgDevManager(){
		
	}
	private BgDevManager(Context context){
		
	}
	
	public static synchronized BgDevManager getInstance() {
		if (instance == null)
			instance = new BgDevManager();
		return instance;
	}
	/**
	 * Whichever overload runs first creates the instance, and the context is not stored. A later
	 * call with a different context gets the same object.
	 */
	public static synchronized BgDevManager getInstance(Context context) {
		if (instance == null)
			instance = new BgDevManager(context);
		return instance;
	}
	
	/*
	 * 变更通知
	 */
	public void registerObserver(IBgChangeListener observer) {
		synchronized (mObservers) {
			// Duplicates are skipped, so a listener registered twice is notified once.
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}
	
	public void unRegisterObserver(IBgChangeListener observer) {
		synchronized (mObservers) {
			if (mObservers.contains(observer)) {
				mObservers.remove(observer);
			}
		}
	}
	
	//通知背景改变
	public void notifyBackgroundChanged(String info) {
		synchronized (mObservers) {
			// Callbacks run on the caller's thread while the list lock is held. A callback must
			// not register or unregister on that thread, because changing the list during the loop
			// throws ConcurrentModificationException.
			for (IBgChangeListener observer : mObservers) {
				observer.onBackgroundChanged(info);
			}
		}
	}
	//通知刷新
	public void notifyInvalidated() {
		synchronized (mObservers) {
			for (IBgChangeListener observer : mObservers) {
				observer.onInvalidated();
			}
		}
	}
}
