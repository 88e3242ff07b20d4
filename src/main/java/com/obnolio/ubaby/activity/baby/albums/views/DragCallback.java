/*
 * Callback receiving a current x and y position during a drag.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

public interface DragCallback {
	public void onDrag(float curPosX, float curPosY);
}
