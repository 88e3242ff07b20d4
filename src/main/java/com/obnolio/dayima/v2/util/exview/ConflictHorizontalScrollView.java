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
        public boolean onScroll(MotionEvent e1,
                MotionEvent e2, float distanceX,
                float distanceY) {
            // Mostly horizontal scroll
            return (Math.abs(distanceX) > Math.abs(distanceY))
                    && (Math.abs(distanceY) < 20)
                    || super.onScroll(e1, e2,
                            distanceX, distanceY);
        }
    }
}
