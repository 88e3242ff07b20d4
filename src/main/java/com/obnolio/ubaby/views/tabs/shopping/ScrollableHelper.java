/*
 * Reports whether the current scrollable content is at its top and forwards fling gestures to it,
 * for whatever view a ScrollableContainer supplies. A container must be set through setContainer
 * first. The view is fetched again on every call, so the container can switch which view it
 * returns. AdapterView, ScrollView, RecyclerView and WebView are recognized: isScrolledToTop
 * throws for a missing view or any other type, while flingContent does nothing for them.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollableHelper {
    private ScrollableContainer container;

    public void setContainer(ScrollableContainer container) {
        this.container = container;
    }

    /**
     * The SDK level is read once and selects the fling path for list views.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;

    private View getContainerView(){
        // With no container set, both public methods see a null view: isScrolledToTop throws, and
        // flingContent matches no branch.
        if (container == null) return null;
        return container.getScrollableView();
    }

    public boolean isScrolledToTop() {
        View scrollView = getContainerView();
        if (null == scrollView){
            throw new NullPointerException("You should call ScrollableHelper.setCurrentScrollableContainer() to set ScrollableContainer.");
        }

        // ListView and GridView are AdapterViews and take this first branch.
        if (scrollView instanceof AdapterView) {
            return isAdapterAtTop((AdapterView) scrollView);
        } else if (scrollView instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) scrollView);
        } else if (scrollView instanceof RecyclerView) {
            return isRecyclerAtTop((RecyclerView) scrollView);
        } else if (scrollView instanceof WebView) {
            return isWebViewAtTop((WebView) scrollView);
        } else {
            throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
        }
    }

    private boolean isRecyclerAtTop(RecyclerView recyclerView) {
        // The rule: no children counts as the top; otherwise the first visible item must be
        // position 0 with its top edge at 0.
        if (recyclerView == null) return false;

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            int firstPos = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
            View firstChildView = recyclerView.getChildAt(0);
            // GridLayoutManager extends LinearLayoutManager, so grids also take this branch. For
            // example, firstPos 0 with the child's top at -12 means partly scrolled, which is not
            // the top.
            return null == firstChildView || (firstPos == 0 && firstChildView.getTop() == 0);
        } else if (manager instanceof StaggeredGridLayoutManager) {
            // One first-visible position is returned per span, and only span 0 is checked. getY
            // includes any translation of the child.
            int[] firstItemPos = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            View firstChildView = recyclerView.getChildAt(0);
            return null == firstChildView || (firstChildView.getY() == 0 && firstItemPos[0] == 0);
        }
        // Any other layout manager is reported as not at top.
        return false;
    }

    private boolean isAdapterAtTop(AdapterView adapterView) {
        if (adapterView == null) return false;

        int pos = adapterView.getFirstVisiblePosition();
        View firstChildView = adapterView.getChildAt(0);
        // Same rule as the linear RecyclerView case, applied to an AdapterView.
        return null == firstChildView || (pos == 0 && firstChildView.getTop() == 0);
    }

    private boolean isScrollViewAtTop(ScrollView scrollView) {
        // A scrollY of zero or less counts as the top, which also covers negative overscroll
        // values.
        return scrollView != null && scrollView.getScrollY() <= 0;
    }

    private boolean isWebViewAtTop(WebView webView) {
        // A WebView is judged the same way as a ScrollView, by its scroll offset alone.
        return webView != null && webView.getScrollY() <= 0;
    }

    /**
     * 滑动内容
     */
    @SuppressLint("NewApi")
    public void flingContent(int velocityY, int extra, int duration) {
        // For list views, velocityY is used on Lollipop and later. Before that, extra pixels are
        // scrolled over duration milliseconds instead. The other view types always use velocityY
        // and scroll vertically only.
        View scrollView = getContainerView();
        if (scrollView instanceof AbsListView) {
            AbsListView absListView = ((AbsListView) scrollView);
            // AbsListView.fling exists only from API 21, which is why NewApi is suppressed and
            // this guard is needed.
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                absListView.fling(velocityY);
            } else {
                absListView.smoothScrollBy(extra, duration);
            }
        } else if (scrollView instanceof ScrollView) {
            ((ScrollView) scrollView).fling(velocityY);
        } else if (scrollView instanceof RecyclerView) {
            ((RecyclerView) scrollView).fling(0, velocityY);
        } else if (scrollView instanceof WebView) {
            ((WebView) scrollView).flingScroll(0, velocityY);
        }
    }

    /**
     * Implemented by whatever can name the view that actually scrolls. Its result decides every
     * branch above.
     */
    public interface ScrollableContainer {
        public View getScrollableView();
    }

}
