/*
 * Rx transformer that delivers the first event of a source, paired with a view. The source is
 * materialized so a value, an error or a completion all count as that first event. The event is
 * then combined with each view emission, and null views are skipped. The last take(1) stops after
 * one delivery.
 */
package com.obnolio.controller.smartmvp.delivery;

import rx.Notification;
import rx.Observable;
import rx.functions.Func1;

public class DeliverFirst<ViewType, T> implements Observable.Transformer<T, Delivery<ViewType, T>>{

	private final Observable<ViewType> view;

	public DeliverFirst(Observable<ViewType> view) {
		this.view = view;
	}

	@Override
	public Observable<Delivery<ViewType, T>> call(Observable<T> tObservable) {
		// Because take(1) acts on materialized events, an empty source delivers its completion,
		// which Delivery.split then ignores.
		return tObservable.materialize().take(1)
				.switchMap(new Func1<Notification<T>, Observable<? extends Delivery<ViewType, T>>>() {
					@Override
					public Observable<? extends Delivery<ViewType, T>> call(final Notification<T> notification) {
						return view.map(new Func1<ViewType, Delivery<ViewType, T>>() {
							@Override
							public Delivery<ViewType, T> call(ViewType view) {
								// A null view maps to null and is filtered out, so delivery waits
								// for the next non-null view.
								return view == null ? null : new Delivery<>(view, notification);
							}
						});
					}
				})
				.filter(new Func1<Delivery<ViewType, T>, Boolean>() {
					@Override
					public Boolean call(Delivery<ViewType, T> viewTDelivery) {
						return viewTDelivery != null;
					}
				})
				.take(1);
	}
}
