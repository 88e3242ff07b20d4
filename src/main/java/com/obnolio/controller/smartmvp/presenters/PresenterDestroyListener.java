/*
 * Callback run by Presenter.destroy before the presenter's own onDestroy hook.
 */
package com.obnolio.controller.smartmvp.presenters;

public interface PresenterDestroyListener {
	void onDestroy();
}
