/*
 * Keeps one shared, synchronized list of weak references to added activities, so the list never
 * keeps an activity alive, and finishActivity finishes each listed activity of one exact class.
 */
package com.obnolio.libcore.app;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 记录需要统一关闭的页面
 */
public class ActivityStack {

	private static final ActivityStack instance = new ActivityStack();

	private final ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	public static ActivityStack getInstance() {
		return instance;
	}

	public synchronized void add(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭并移除记录中该类的所有页面
	 */
	public synchronized void finishActivity(Class<?> cls) {
		Iterator<WeakReference<Activity>> it = activities.iterator();
		while (it.hasNext()) {
			Activity activity = it.next().get();
			if (activity == null) {
				it.remove();
			} else if (activity.getClass() == cls) {
				it.remove();
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
