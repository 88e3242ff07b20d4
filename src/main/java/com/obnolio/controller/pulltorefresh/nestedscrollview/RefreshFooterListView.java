/*
 * ListView with a load-more footer whose label and visibility follow one of five footer states.
 * The scroll listener installed in init tracks the last visible position. When scrolling stops on
 * the final adapter row, it calls OnLoadListener.onLoadMore. While the state is FOOTER_LOAD_MORE,
 * reaching the end shows the footer once. Callers then report each load's outcome through
 * changeFooterState, which clears isLoadMore so the end check can fire again.
 */
package com.obnolio.controller.pulltorefresh.nestedscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.utils.AppResources;

public class RefreshFooterListView extends ListView{
    public static final int FOOTER_LOADING = 0;
    public static final int FOOTER_LOAD_MORE = 1;
    public static final int FOOTER_LOAD_ERROR = 2;
    public static final int FOOTER_END = 3;
    public static final int FOOTER_HIDE = 4;
    private View mFooterView;
    private TextView mLoadText;
    /**
     * Adapter position of the last visible row, written by onScroll and read when scrolling
     * settles.
     */
    private int mVisibleLastIndex = 0;
    private int mFooterState;
    /**
     * Set when the end is reached in FOOTER_LOAD_MORE, and cleared only by changeFooterState.
     */
    private boolean isLoadMore;
    private OnLoadListener mLoadListener;
    public void setOnLoadListener(OnLoadListener Listener) {
        this.mLoadListener = Listener;
    }
    /**
     * Chooses between the skinned and the plain footer background, and is read only by
     * changeFootNightStyle.
     */
    private boolean isDark = true;

    public RefreshFooterListView(Context context) {
        this(context, null);
    }

    public RefreshFooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // The footer must be inflated first because the listener from init, addFooterView and the
        // background styling all use mFooterView.
        createLoadMore();
        init();
        addFooterView(mFooterView);
        mFooterView.setOnClickListener(null);
        changeFootNightStyle();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
        }
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This adapter counts header and footer rows, so 20 items plus one footer give a
                // last index of 20. A first visible position of 15 with 6 rows visible gives 20,
                // which triggers onLoadMore whatever the footer state.
                int itemsLastIndex = view.getAdapter().getCount() - 1;
                if (scrollState == SCROLL_STATE_IDLE && mVisibleLastIndex == itemsLastIndex) {
                    if (mLoadListener != null) {
                        mLoadListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
                // Requires at least one row besides headers and footers, and the last row on
                // screen, so an empty list never sets the flag.
                if (totalItemCount - getHeaderViewsCount()-getFooterViewsCount() != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (mFooterState == FOOTER_LOAD_MORE && !isLoadMore) {
                        isLoadMore = true;
                        if (!isFooterShowing()) {
                            showFooter(true);
                        }
                    }
                }
            }
        });
    }

    private void createLoadMore() {
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.swipe_refresh_footer, null);
        mLoadText = (TextView) mFooterView.findViewById(R.id.tv_refresh_footer_title);
    }

    public void changeFooterState(int type) {
        // Clearing isLoadMore here re-arms the end-of-list check in onScroll for the new state.
        isLoadMore = false;
        mFooterState = type;
        // A type outside the five constants is stored but changes neither the label nor the
        // visibility.
        switch (mFooterState) {
        case FOOTER_LOADING:
            mFooterView.setOnClickListener(null);
            mLoadText.setText("正在加载中....");
            if (!isFooterShowing()) {
                showFooter(true);
            }
            break;
        case FOOTER_LOAD_MORE:
            mFooterView.setOnClickListener(null);
            mLoadText.setText("上拉加载更多");
            if (!isFooterShowing()) {
                showFooter(true);
            }
            break;
        // Unlike the other cases, this one leaves the footer's click listener as it is.
        case FOOTER_LOAD_ERROR:
            mLoadText.setText("加载失败，请重试");
            if (!isFooterShowing()) {
                showFooter(true);
            }
            break;
        case FOOTER_END:
            mFooterView.setOnClickListener(null);
            mLoadText.setText(getContext().getString(R.string.lib_core_ui_pull_to_refresh_no_more_data_label));
            isLoadMore = false;
            if (!isFooterShowing()) {
                showFooter(true);
            }
            break;
        case FOOTER_HIDE:
            mFooterView.setOnClickListener(null);
            showFooter(false);
            break;
        }
    }

    public void changeFootNightStyle(){
        if(isDark){
            SkinManager.setSkinColor(mFooterView, SkinManager.SKIN_TYPE.FORUM_SKIN, "listview_contents_bg");
        }else{
            mFooterView.setBackgroundColor(AppResources.getResources().getColor(R.color.listview_contents_bg));
        }
    }

    /**
     * Only stores the flag, so changeFootNightStyle must be called afterwards for the background
     * to change.
     */
    public void setIsDark(boolean isDark) {
        this.isDark = isDark;
    }

    /**
     * Hiding also forces FOOTER_HIDE, while showing keeps the current state. GONE leaves the
     * footer row in the adapter.
     */
    public void showFooter(boolean isShow) {
        if (!isShow) {
            mFooterState = FOOTER_HIDE;
        }
        mFooterView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public boolean isFooterShowing() {
        return mFooterView.getVisibility() == View.VISIBLE;
    }

    public interface OnLoadListener {
        public void onLoadMore();
    }
}
