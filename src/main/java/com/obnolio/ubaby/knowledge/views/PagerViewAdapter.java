/*
 * Pages a fixed list of prebuilt views; instantiateItem adds a position's view to the container
 * and returns the view itself as the key that isViewFromObject matches by identity.
 */
package com.obnolio.ubaby.knowledge.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

public class PagerViewAdapter extends PagerAdapter {
	List<View> views;
	HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	public PagerViewAdapter(List<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size() > 0 ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// The cache keeps the first view handed out for a position, so the same instance comes
		// back each time.
		if (viewCache.containsKey(position)) {
			view = viewCache.get(position);
		} else {
			view = views.get(position);
			viewCache.put(position, view);
		}
		container.addView(view);
		return view;
	}
}
