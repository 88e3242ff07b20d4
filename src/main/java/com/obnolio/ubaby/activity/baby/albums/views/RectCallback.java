/*
 * Callback receiving a rectangle each time that rectangle changes.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.graphics.RectF;

public interface RectCallback {
	void onRectChanged(RectF rect);
}
