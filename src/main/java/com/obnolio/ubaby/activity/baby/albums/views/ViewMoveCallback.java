package com.obnolio.ubaby.activity.baby.albums.views;

import android.view.View;

public interface ViewMoveCallback {
	void onViewMove(View view, float translationX, float translationY);
}
