package com.obnolio.dayima.v2.util.exview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ConflictHorizontalScrollView extends HorizontalScrollView {

    private GestureDetector gestureDetector;
    private HorizontalScrollListener gestureListener = new HorizontalScrollListener();

    public ConflictHorizontalScrollView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, gestureListener);
    }
    public ConflictHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public ConflictHorizontalScrollView(Context context) {
        this(context, null,0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super sees every event so it can track the drag, but interception happens only when the
        // detector reports a mostly horizontal scroll. Other gestures are left to the children.
        return gestureDetector.onTouchEvent(ev)
                & super.onInterceptTouchEvent(ev);
    }

    private class HorizontalScrollListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Intercepts when the horizontal distance exceeds the vertical one and the vertical one is
         * under 20 px. && binds before ||, and the base listener's onScroll returns false.
         */
        @Override
        public boolean onScroll(MotionEvent paramMotionEvent1,
                MotionEvent paramMotionEvent2, float paramFloat1,
                float paramFloat2) {
            // Mostly horizontal scroll
            return (Math.abs(paramFloat1) > Math.abs(paramFloat2))
                    && (Math.abs(paramFloat2) < 20)
                    || super.onScroll(paramMotionEvent1, paramMotionEvent2,
                            paramFloat1, paramFloat2);
        }
    }
}
