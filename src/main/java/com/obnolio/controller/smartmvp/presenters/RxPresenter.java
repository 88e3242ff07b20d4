/*
 * Holds the presenter's Rx subscriptions in one composite and unsubscribes them all on destroy,
 * after the parent's own teardown.
 */
package com.obnolio.controller.smartmvp.presenters;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * A presenter whose Rx subscriptions end when it is destroyed.
 */
public class RxPresenter<ViewType> extends SmartPresenter<ViewType> {
	private final CompositeSubscription subscriptions = new CompositeSubscription();

	public void add(Subscription subscription) {
		subscriptions.add(subscription);
	}

	public void remove(Subscription subscription) {
		subscriptions.remove(subscription);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once unsubscribed, RxJava's composite unsubscribes anything added later at once.
		subscriptions.unsubscribe();
	}
}
