package com.obnolio.controller.smartmvp.presenters;

import android.os.Bundle;

import com.obnolio.controller.smartmvp.view.ActivityLifeCycleDelegate;
import com.obnolio.controller.smartmvp.view.SmartActivity;

/**
 * The presenter of a SmartActivity.
 */
public class SmartPresenter<ViewType> extends Presenter<ViewType> {

	/**
	 * Called by the activity when it is created: creates the presenter and returns the lifecycle
	 * delegate it offers the activity, if any.
	 */
	public ActivityLifeCycleDelegate attachActivity(SmartActivity activity, Bundle savedState) {
		create(savedState);
		return preCreateActDelegate(activity);
	}
}
