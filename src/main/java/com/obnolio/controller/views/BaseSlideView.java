/*
 * Makes a LinearLayout row that a horizontal finger drag slides left, uncovering holderView by up
 * to holderWidth pixels. onInterceptTouchEvent watches the gesture and takes it over once the
 * movement is clearly horizontal. onTouchEvent then follows the finger with scrollTo and, on
 * release, snaps the row fully open or shut through the Scroller, which computeScroll drives frame
 * by frame. lastX is shared by both touch handlers, so the drag continues from the point where it
 * was taken over. The OnSlideListener is told when a drag starts and whether the row ended open or
 * closed.
 */
package com.obnolio.controller.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * A list row that slides left under the finger to uncover buttons (holderView, holderWidth px
 * wide) to its right. Subclasses build the row in init().
 */
public abstract class BaseSlideView extends LinearLayout {

    /**
     * START_SCROLL is sent when a drag is taken over; ON or OFF is sent on release, according to
     * where the row snaps.
     */
    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }

    protected Context context;
    /**
     * scroller, contentView and holderView are never assigned in this class, so the methods that
     * use them rely on the subclass's init having created them.
     */
    protected Scroller scroller;
    protected LinearLayout contentView;
    protected RelativeLayout holderView;
    /**
     * Width of the buttons; set in dp and turned into px by init().
     */
    protected int holderWidth = 120;
    private OnSlideListener onSlideListener;
    private int lastX;
    private int lastY;
    private boolean dragging;

    public BaseSlideView(Context context) {
        super(context);
    }

    public BaseSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void init();

    public abstract void setButtonText(CharSequence text);

    public void setContentView(View view) {
        contentView.addView(view);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    /**
     * Slides the row back so the buttons are covered.
     */
    public void shrink() {
        // Nothing is animated when the row is already shut.
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = x - lastX, dy = y - lastY;
                // A drag starts only when the horizontal move passes the touch slop and is more
                // than twice the vertical move. Example: dx 30, dy 10 starts a drag, while dx 30,
                // dy 20 leaves the gesture to the parent.
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dx) > Math.abs(dy) * 2) {
                    dragging = true;
                    lastX = x;
                    if (getParent() != null) {
                        // Stops the parent list from intercepting, so the list does not scroll
                        // vertically while the row slides.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (onSlideListener != null) {
                        onSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running snap, so the finger picks up the row where it
                // currently is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left (a negative delta) raises scrollX and opens the row. The
                // clamp keeps it between shut (0) and fully open (holderWidth).
                int newScrollX = getScrollX() - (x - lastX);
                newScrollX = Math.max(0, Math.min(holderWidth, newScrollX));
                scrollTo(newScrollX, 0);
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The row opens when it is past half the button width. Example: holderWidth 360
                // and scrollX 200 gives 200 - 180 > 0, so it opens; scrollX 150 snaps shut.
                boolean open = getScrollX() - holderWidth * 0.5 > 0;
                smoothScrollTo(open ? holderWidth : 0);
                if (onSlideListener != null) {
                    onSlideListener.onSlide(this, open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // The animation takes 3 ms per pixel, so closing from 360 px takes 1080 ms.
        scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Moves one Scroller frame and asks for another draw until the Scroller reports that it is
        // finished.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
