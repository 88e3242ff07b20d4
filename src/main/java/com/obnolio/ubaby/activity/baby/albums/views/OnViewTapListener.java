/*
 * Callback for a tap on a View, given the View and the tap's x and y.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
