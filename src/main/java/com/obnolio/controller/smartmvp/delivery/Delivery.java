/*
 * Immutable pair of a view and a materialized Rx notification. split hands the value or error to
 * the matching action along with the view. equals and hashCode compare both fields by value.
 */
package com.obnolio.controller.smartmvp.delivery;

import android.support.annotation.Nullable;

import rx.Notification;
import rx.functions.Action2;

public final class Delivery<ViewType, T> {
	private final ViewType view;
	private final Notification<T> notification;

	public Delivery(ViewType view, Notification<T> notification) {
		this.view = view;
		this.notification = notification;
	}

	/**
	 * A completion notification invokes neither action, and an error is dropped when onError is
	 * null.
	 */
	public void split(Action2<ViewType, T> onNext, @Nullable Action2<ViewType, Throwable> onError) {
		if (notification.getKind() == Notification.Kind.OnNext) {
			onNext.call(view, notification.getValue());
		} else if (onError != null && notification.getKind() == Notification.Kind.OnError) {
			onError.call(view, notification.getThrowable());
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Delivery<?, ?> delivery = (Delivery<?, ?>) o;

		if (view != null ? !view.equals(delivery.view) : delivery.view != null)
			return false;
		return notification != null ? notification.equals(delivery.notification) : delivery.notification == null;
	}

	@Override
	public int hashCode() {
		// Combines the two field hashes with the usual multiplier of 31; a null field counts as 0,
		// matching the null handling in equals.
		int result = view != null ? view.hashCode() : 0;
		result = 31 * result + (notification != null ? notification.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "Delivery{" +
				"view=" + view +
				", notification=" + notification +
				'}';
	}
}
