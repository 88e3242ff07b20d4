/*
 * ViewPager that shares horizontal swipes with a zoomable TouchImageView. Paging proceeds when the
 * image is at its initial scale, or when it is zoomed but sits at the edge the finger is moving
 * toward; otherwise the image keeps the gesture. imageView must be set before touch events arrive.
 */
package com.obnolio.dayima.v2.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obnolio.libcore.libui.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager{

	public TouchImageView imageView;
	PointF lastPoint;

	public GalleryViewPager(Context context) {
		super(context);
	}
	public GalleryViewPager(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores the first pointer on DOWN and returns the x/y offset from that point on MOVE and UP,
	 * so the delta is cumulative since the press. It returns null for other actions. A negative x
	 * means the finger moved left.
	 */
	private float [] computeDelta(MotionEvent ev)
	{
		float [] vs = null;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastPoint = new PointF(ev.getX(0),ev.getY(0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			PointF point = new PointF(ev.getX(0),ev.getY(0));
			vs = new float [2];
			vs[0] = point.x - lastPoint.x;
			vs[1] = point.y - lastPoint.y;
			break;
		}
		return vs;
	}



	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		// UP always reaches the pager so it can end a drag, even when the checks below return
		// false.
		if((ev.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			super.onTouchEvent(ev);
		}
		float [] p = computeDelta(ev);

		if(imageView.isInitialScale()){
			result = super.onTouchEvent(ev);
		}else if(p != null && imageView.atRightEdge && p[0]<0){
			result = super.onTouchEvent(ev);
		}else if(p != null && imageView.atLeftEdge && p[0]>0){
			result = super.onTouchEvent(ev);
		}else if(p == null && (imageView.atLeftEdge || imageView.atRightEdge)){
			result = super.onTouchEvent(ev);
		}else {
			result = false;
		}
		return result;

	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		// Exceptions here, such as a MOVE with no prior DOWN or an unset imageView, are swallowed
		// and the event is not intercepted.
		try {
			if((ev.getAction()&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
				super.onInterceptTouchEvent(ev);
			}
			float [] p = computeDelta(ev);

			if(imageView.isInitialScale()){
				result = super.onInterceptTouchEvent(ev);
			}else if(p != null && imageView.atRightEdge && p[0]<0){
				result = super.onInterceptTouchEvent(ev);
			}else if(p != null && imageView.atLeftEdge && p[0]>0){
				result = super.onInterceptTouchEvent(ev);
			}else if(p == null && (imageView.atLeftEdge || imageView.atRightEdge)){
				result = super.onInterceptTouchEvent(ev);
			}else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}



}
