/*
 * Builds a list screen in which a header floats over a PullToRefreshListView and slides away and
 * back as the list scrolls. createView must be called first. It inflates the content and header,
 * and when group_list exists it wraps both in a FrameLayout and returns that. Scroll deltas shift
 * the header's topMargin (headerTop) between 0, fully shown, and -headerHeight, fully hidden. A
 * blank dummy header of the same height at the top of the list keeps the first rows from starting
 * under the real header. When scrolling stops with the header part-way, it animates fully in or
 * out, and changes in the snapped state go to the listener.
 */
package com.obnolio.dayima.v2.util.exview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.R;

/**
 * QuickReturnHeaderHelper.
 * 
 * 
 */
public class QuickReturnHeaderHelper implements
                                  ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * This is the duration in milliseconds of a full-height slide. Shorter slides get a
     * proportionally shorter time.
     */
    private static final long ANIMATION_DURATION = 400;
    private OnSnappedChangeListener onSnappedChangeListener;
    private Context context;
    private int headerResId;
    private int contentResId;
    private boolean waitingForExactHeaderHeight = true;
    private int headerHeight;
    private int headerTop;
    private boolean snapped = true;
    private boolean scrollingUp;
    private Animation animation;
    private PullToRefreshListView listView;
    private View dummyHeader;
    private View realHeader;
    private FrameLayout.LayoutParams realHeaderLayoutParams;
    private LayoutInflater inflater;
    private ViewGroup root;
    private View content;

    
    /**
     * QuickReturnHeaderHelper.
     *@param context 上下文 
     *@param contentResId Content ResId
     *@param headerResId Header ResId
     */
    public QuickReturnHeaderHelper(Context context,
            int contentResId, int headerResId) {
        this.context = context;
        this.contentResId = contentResId;
        this.headerResId = headerResId;
    }

    
    /**
     * @return view 视图
     */
    public View createView() {
        inflater = LayoutInflater.from(context);
        content = inflater.inflate(contentResId, null);
        if (headerResId > 0) {
            realHeader = inflater.inflate(headerResId, null);

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The header fills the width and is
            // pinned to the top of the FrameLayout.
            realHeaderLayoutParams = new FrameLayout.LayoutParams(-1, -2);
            realHeaderLayoutParams.gravity = Gravity.TOP;

            //noinspection ConstantConditions
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.EXACTLY);
            //noinspection ConstantConditions
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(-2, View.MeasureSpec.EXACTLY);
            realHeader.measure(widthMeasureSpec, heightMeasureSpec);
            // This height is a first estimate. onGlobalLayout replaces it with the laid-out height
            // of the dummy header.
            headerHeight = realHeader.getMeasuredHeight();
        }
        // root is assigned only in createListView, so if the content has no group_list view,
        // createView returns whatever root already held, null on the first call.
        listView = (PullToRefreshListView) content.findViewById(R.id.group_list);

        if (listView != null)
            createListView();

        return root;
    }

    
    /**
     * @param onSnapListener Listener
     */
    public void setOnSnappedChangeListener(OnSnappedChangeListener onSnapListener) {
        this.onSnappedChangeListener = onSnapListener;
    }

    
    /**
     * 创建列表View.
     */
    private void createListView() {
        root = (FrameLayout)inflater.inflate(R.layout.qh_listview_container, null);
        // The content is added before the header, so the FrameLayout draws the header on top of
        // the list.
        root.addView(content);
        listView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        ListViewScrollObserver listViewScrollObserver =
                new ListViewScrollObserver(listView);
        listViewScrollObserver.setOnScrollUpAndDownListener(
                new ListViewScrollObserver.OnListViewScrollListener() {
                    @Override
                    public void onScrollUpDownChanged(int delta, int scrollPosition, boolean exact) {
                        onNewScroll(delta);
                        // After moving the header, the helper counts as snapped when headerTop
                        // equals the scroll position reported by the observer.
                        snap(headerTop == scrollPosition);
                    }

                    @Override
                    public void onScrollIdle() {
                        QuickReturnHeaderHelper.this.onScrollIdle();
                    }
                });
        if (headerResId > 0) {
            root.addView(realHeader, realHeaderLayoutParams);

            dummyHeader = new View(context);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, headerHeight);
            dummyHeader.setLayoutParams(layoutParams);
            // The dummy header reserves headerHeight pixels at the top of the list for the
            // floating header to cover.
            listView.getRefreshableView().addHeaderView(dummyHeader);
        }
    }

    
    /**
     * 滚动停止时显示或隐藏header.
     */
    private void onScrollIdle() {
        if (!snapped) {
            // This acts only when the header is not snapped and is not fully hidden. It hides the
            // header if the last movement was upward and shows it otherwise.
            if (headerTop <= 0 && headerTop > -headerHeight) {
                if (scrollingUp)
                    hideHeader();
                else
                    showHeader();
            }
        }
    }

    /**
     * 显示 header.
     */
    public void showHeader() {
        if (headerResId > 0)
            animateHeader(headerTop, 0);
    }
    
    /**
     * 隐藏header.
     */
    public void hideHeader() {
        if (headerResId > 0)
            animateHeader(headerTop, -headerHeight);
    }

    /**
     *  Animate.
     * @param startTop start top
     * @param endTop end top
     */
    private void animateHeader(final float startTop, float endTop) {
        cancelAnimation();
        // For a header 100 pixels high, a move from -30 to 0 gives deltaTop 30 and a duration of
        // 400 × 0.3 = 120 ms. A move from -30 to -100 gives -280, and Math.abs turns that into 280
        // ms.
        final float deltaTop = endTop - startTop;
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame writes headerTop as well as the margin, so a scroll that interrupts
                // the animation continues from the header's current place.
                headerTop = (int) (startTop + deltaTop * interpolatedTime);
                realHeaderLayoutParams.topMargin = headerTop;
                realHeader.setLayoutParams(realHeaderLayoutParams);
            }
        };
        long duration = (long) (ANIMATION_DURATION * (deltaTop / (float) headerHeight));
        animation.setDuration(Math.abs(duration));
        realHeader.startAnimation(animation);
    }

    
    /**
     * 取消动画.
     */
    private void cancelAnimation() {
        if (animation != null) {
            // clearAnimation stops any slide in progress, so it does not keep overwriting
            // headerTop.
            realHeader.clearAnimation();
            animation = null;
        }
    }

    /**
     * onNewScroll.
     * @param delta int
     */
    private void onNewScroll(int delta) {
        if (headerResId > 0) {
            cancelAnimation();
            // A positive delta moves the header down, clamped so headerTop never exceeds 0. With
            // headerTop -20 and delta 50, delta becomes 20 and headerTop becomes 0.
            if (delta > 0) {
                if (headerTop + delta > 0)
                    delta = -headerTop;
            }
            else if (delta < 0) {
                // A negative delta is clamped at -headerHeight. With a height of 100, headerTop
                // -80 and delta -50, delta becomes -20 and headerTop becomes -100.
                if (headerTop + delta < -headerHeight)
                    delta = -(headerHeight + headerTop);
            }
            else {
                // A zero delta returns early, leaving scrollingUp and the margin untouched.
                return;
            }
            // The clamped delta decides the direction. At headerTop 0 a downward delta clamps to
            // 0, which counts as not scrolling up.
            scrollingUp = delta < 0;
            headerTop += delta;
            // The layout params are set only when the margin changes, which avoids a relayout for
            // no movement.
            if (realHeaderLayoutParams.topMargin != headerTop) {
                realHeaderLayoutParams.topMargin = headerTop;
                realHeader.setLayoutParams(realHeaderLayoutParams);
            }
        }
    }

    /**
     * 更新吸附状态并通知监听器.
     * @param newValue boolean
     */
    private void snap(boolean newValue) {
        // The listener is called only when the snapped value actually changes.
        if (snapped != newValue) {
            snapped = newValue;
            if (onSnappedChangeListener != null)
                onSnappedChangeListener.onSnappedChange(snapped);
        }
    }

    /**
     * 布局完成后取得header的实际高度.
     */
    @Override
    public void onGlobalLayout() {
        if (headerResId > 0) {
            if (waitingForExactHeaderHeight) {
                // The listener stays registered, but it acts only until the dummy header first has
                // a nonzero height. At that point it adopts that height and pins the dummy's
                // layout height to it, and later layouts do nothing.
                if (dummyHeader.getHeight() > 0) {
                    headerHeight = dummyHeader.getHeight();
                    waitingForExactHeaderHeight = false;
                    ViewGroup.LayoutParams layoutParams = dummyHeader.getLayoutParams();
                    layoutParams.height = headerHeight;
                    dummyHeader.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * OnSnappedChangeListener interface.
     */
    public interface OnSnappedChangeListener {
        /**
         * @param snapped
         */
        void onSnappedChange(boolean snapped);
    }
}
