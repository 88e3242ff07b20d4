/*
 * Stand-in for the com.ksd.ana view analytics SDK (not served by any registry): binding a view
 * tree to an activity records nothing and sends nothing.
 */
package com.ksd.ana;

import android.app.Activity;
import android.view.ViewGroup;

public class ViewAnalytics {
	private static final ViewAnalytics INSTANCE = new ViewAnalytics();

	public static ViewAnalytics getInstance() {
		return INSTANCE;
	}

	public void bind(ViewGroup root, Activity activity) {
	}
}
