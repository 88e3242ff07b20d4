/*
 * A ScrollView that intercepts touches only for drags its gesture detector judges mostly vertical,
 * so nested children that scroll sideways keep the other gestures. Each constructor builds the
 * detector around the one listener instance.
 */
package com.obnolio.dayima.v2.util.exview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ConflictVerticalScrollView extends ScrollView {

    private GestureDetector gestureDetector;
    private VerticalScrollListener gestureListener = new VerticalScrollListener();

    public ConflictVerticalScrollView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, gestureListener);
    }
    public ConflictVerticalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public ConflictVerticalScrollView(Context context) {
        this(context, null,0);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both the detector and super see every event; interception happens only when the detector
        // reports a mostly vertical scroll. Other gestures are left to the children.
        return gestureDetector.onTouchEvent(ev)
                & super.onInterceptTouchEvent(ev);
    }

    private class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returns true only when the vertical distance is larger than the horizontal one and the
         * horizontal distance is under 20, since the base listener adds false. For example dx 5,
         * dy 30 gives true, while dx 25, dy 40 gives false.
         */
        @Override
        public boolean onScroll(MotionEvent e1,
                MotionEvent e2, float distanceX,
                float distanceY) {
            // Mostly vertical scroll
            return (Math.abs(distanceY) > Math.abs(distanceX))
                    && (Math.abs(distanceX) < 20)
                    || super.onScroll(e1, e2,
                            distanceX, distanceY);
        }
    }
}
