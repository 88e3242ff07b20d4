/*
 * Implements every NotifyCallback method as a no-op, so a subclass can override only the
 * notifications it needs.
 */
package com.obnolio.libcore.download.callback;

public class SimpleNotifyCallback implements NotifyCallback {

	@Override
	public void notifyProgress(int current, int total) {

	}

	@Override
	public void notifyStart() {

	}

	@Override
	public void notifySuccess(Object resultObj) {

	}

	@Override
	public void notifyError(int errorCode) {

	}

}
