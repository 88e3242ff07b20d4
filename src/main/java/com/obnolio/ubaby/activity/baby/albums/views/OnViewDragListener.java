/*
 * Callback receiving the horizontal and vertical drag distances dx and dy.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
