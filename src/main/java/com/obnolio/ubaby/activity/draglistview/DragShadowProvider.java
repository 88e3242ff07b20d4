/*
 * Supplies the floating view that a DragSortListView shows while a row is dragged.
 * onCreateFloatView snapshots the row on screen into a bitmap and shows it in one ImageView that
 * is reused across drags. onDestroyFloatView clears that image and recycles the bitmap. The bitmap
 * field holds the latest snapshot until destroy releases it.
 */
package com.obnolio.ubaby.activity.draglistview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public class DragShadowProvider implements DragSortListView.FloatViewManager {


	/**
	 * Created on the first drag and reused afterwards; only its image, background and size change
	 * per drag.
	 */
	private ImageView shadowView;
	private Bitmap dragBitmap;

    private ListView listView;
    private int backgroundColor = Color.BLACK;

    public DragShadowProvider(ListView listView) {
        this.listView = listView;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void onDragFloatView(View view, Point touchPoint, Point touchOffset) {
        // 不需要实现
    }

    @Override
    public View onCreateFloatView(int position) {
        // Turns the adapter position into a child index among the visible rows by adding the
        // header count and subtracting the first visible position, e.g. position 5 with 1 header
        // and first visible 3 gives child 3; a row scrolled off screen has no child, so null is
        // returned.
        View v = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        if (v == null) {
            return null;
        } else {
            // Clears the pressed state so the snapshot does not carry the touch highlight.
            v.setPressed(false);
            v.setDrawingCacheEnabled(true);
            // Copies the cache into a bitmap here, before the next line turns the drawing cache
            // off again.
            dragBitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            if (shadowView == null) {
                shadowView = new ImageView(listView.getContext());
            }
            shadowView.setBackgroundColor(backgroundColor);
            shadowView.setPadding(0, 0, 0, 0);
            shadowView.setImageBitmap(dragBitmap);
            // Sizes the shadow to the row's current width and height so it covers the same area as
            // the row.
            shadowView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
            return shadowView;
        }
    }

    @Override
    public void onDestroyFloatView(View view) {
        // 清除内存
        ((ImageView)view).setImageDrawable(null);
        // Any exception is swallowed, including the case where no bitmap was created before
        // destroy is called.
        try {
        	dragBitmap.recycle();
        	dragBitmap = null;
		} catch (Exception e) {
		}
    }
}
