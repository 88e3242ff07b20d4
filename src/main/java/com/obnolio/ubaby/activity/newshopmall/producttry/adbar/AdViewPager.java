/*
 * A ViewPager that sizes itself from its largest child scaled to the screen width, and that
 * reports taps on the current page to a single listener. onMeasure measures every child without
 * constraints, takes the largest width and the largest height, and then forces the pager to
 * exactly screen width and a proportionally scaled height. onTouchEvent keeps the position and
 * time of the last press and, on release, treats a short, nearly stationary touch as a tap before
 * always passing the event on to normal paging.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry.adbar;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AdViewPager extends ViewPager {
    private MItemOnclickListener listener;

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = 0;
        int with = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // UNSPECIFIED specs let each child report its natural size, independent of the pager's
            // own constraints.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            int w = child.getMeasuredWidth();
            // The maxima are tracked separately, so the width and height may come from different
            // children.
            if (w > with) with = w;
            if (h > height) height = h;
        }


        // 按屏幕宽度等比缩放最大子 View 的尺寸
        if (with > 0) {
            int dWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // Example: the widest child is 540 px, the tallest is 300 px and the screen is 1080
            // px, so scale = 2.0 and the pager becomes exactly 1080 × 600.
            float scale = (dWidth) / (float) with;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (height * scale), MeasureSpec.EXACTLY);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(dWidth, MeasureSpec.EXACTLY);
        }
        // With no children, or only zero-width ones, the incoming specs reach ViewPager unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * These fields are written on ACTION_DOWN and read on the following ACTION_UP.
     */
    private long startTime;
    private long endTime;
    private int downx, downy;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = SystemClock.uptimeMillis();
                downx = (int) ev.getX();
                downy = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                endTime = SystemClock.uptimeMillis();
                int touchx = (int) ev.getX() - downx;
                int touchy = (int) ev.getY() - downy;
                // A tap means less than 20 px of straight-line movement and less than 500 ms of
                // duration. For example, down at (100,100) and up at (112,116) gives exactly 20,
                // so it is not a tap.
                if (Math.sqrt(touchx * touchx + touchy * touchy) < 20) {
                    if (endTime - startTime < 500) {
                        if (listener != null) {
                            listener.onclick(getCurrentItem());
                        }
                    }
                }
                break;
        }

        // The event reaches ViewPager in every case, so swipes still page and a tap both notifies
        // the listener and is handled normally.
        return super.onTouchEvent(ev);
    }


    /**
     * 设置点击监听
     */
    public void setOnItemClickListener(MItemOnclickListener listener) {
        // Only one listener is held; a later call replaces it, and null stops tap reports.
        this.listener = listener;
    }

    public interface MItemOnclickListener {
        void onclick(int mposition);
    }
}
