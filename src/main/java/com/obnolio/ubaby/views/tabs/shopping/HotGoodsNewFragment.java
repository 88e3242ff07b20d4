/*
 * Shopping tab page that shows a banner, a product channel strip, a row of shortcut buttons and a
 * goods list inside a scrollable header layout with pull-to-refresh. The view tree is inflated
 * once and reused when the pager recreates the view. The first data load is deferred until the
 * activity is created and the page is visible to the user. Later reloads come from
 * pull-to-refresh, update or refreshData. Banner playback follows page visibility, and the list's
 * video is stopped in onStop.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductReviewActivity;
import com.obnolio.ubaby.activity.newshopmall.producttry.ProductTryListActivity2;
import com.obnolio.ubaby.activity.order.MyOrderActivity;
import com.obnolio.ubaby.activity.providers.shopmall.viewmodel.HotProductChannelView;
import com.obnolio.ubaby.activity.shoppingguide.ShoppingGuideBannerView;
import com.obnolio.ubaby.activity.shoppingguide.categroy.ShoppingCategoryActivity2;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.userservice.UserMemberCenterActivity;

/**
 * 热门好货
 */
public class HotGoodsNewFragment extends TabGoodsPagerFragment implements View.OnClickListener {
    private HeaderViewPager scrollableLayout;
    private ShoppingGuideBannerView mShoppingGuideBannerView;
    private HotProductChannelView mHotProductChannelView;
    protected HotProjectFragmentView mHotProjectFragmentView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mContentView;
    /**
     * isVisible, isPrepared and isFirst together gate lazyLoad so the first refresh runs exactly
     * once, after views exist and the user can see the page.
     */
    protected boolean isVisible;
    private boolean isPrepared;
    private boolean isFirst = true;

    public static HotGoodsNewFragment newInstance() {
        return new HotGoodsNewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The content view is cached across onCreateView calls, so listeners and child references
        // are wired only on the first inflation.
        if (mContentView == null) {
            View view = inflater.inflate(R.layout.shopping_tab_hot_goods_layout, container, false);
            mContentView = view;
            mShoppingGuideBannerView = (ShoppingGuideBannerView) view.findViewById(R.id.shopping_banner);
            mHotProjectFragmentView = (HotProjectFragmentView) view.findViewById(R.id.mHotProjectFragmentView);
            mHotProductChannelView = (HotProductChannelView) view.findViewById(R.id.product_channel);
            scrollableLayout = (HeaderViewPager) view.findViewById(R.id.scrollableLayout);
            scrollableLayout.setCurrentScrollableContainer(mHotProjectFragmentView);
            View synthesisView = view.findViewById(R.id.synthesisView);
            synthesisView.findViewById(R.id.ll_order_list).setOnClickListener(this);
            synthesisView.findViewById(R.id.ll_wish_list).setOnClickListener(this);
            synthesisView.findViewById(R.id.ll_classify_list).setOnClickListener(this);
            synthesisView.findViewById(R.id.ll_testuse_list).setOnClickListener(this);
            synthesisView.findViewById(R.id.ll_review_list).setOnClickListener(this);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh2);
            mSwipeRefreshLayout.setColorSchemeColors(0xff3cd3db);
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads only the goods list, not the channel strip.
                    mHotProjectFragmentView.reload();
                }
            });
            // The spinner is cleared whenever a list load reports back, whatever the errno, so a
            // failed load does not leave it spinning.
            mHotProjectFragmentView.setCallBack(new ResultCallback() {
                @Override
                public void onResult(Object data, Object result, int errno) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
            scrollableLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
                @Override
                public void onScroll(int currentY, int maxY) {
                    // Pull-to-refresh is enabled only while the header is scrolled fully to the
                    // top. For example, currentY 0 gives 0.0 and enables it, while currentY 50
                    // with maxY 200 gives 0.25 and disables it, so a downward swipe mid-page
                    // scrolls instead of refreshing.
                    float alpha = (float) 1.0 * currentY / maxY;
                    if ((float) 0.0 == alpha) {
                        mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                }
            });
        } else {
            // A reused view still attached to its previous container must be detached, because
            // Android refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    protected void resetListAdapter() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is set only here, after onCreateView has filled the view fields, because
        // setUserVisibleHint can arrive before the views exist.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public View getScrollableView() {

        return null;
    }

    /**
     * The json argument is unused. Both content views are refreshed and the list and header are
     * scrolled back to the top.
     */
    @Override
    public void update(String json) {
        if (mHotProductChannelView != null) {
            mHotProductChannelView.refresh();
        }
        if (mHotProjectFragmentView != null) {
            mHotProjectFragmentView.reload();
            mHotProjectFragmentView.scrollToTop();
            // scrollableLayout is not null-checked, which relies on it being set in the same
            // inflation as the list view.
            scrollableLayout.scrollTo(0, 0);
        }
    }

    @Override
    public void refreshData() {
        if (mHotProjectFragmentView != null) {
            mHotProjectFragmentView.reload();
        }
    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public void onClick(View v) {
        // Only the trial and review shortcuts send an analytics event before navigating. The
        // order, wish-list and category shortcuts start their screens through Misc.startActivity.
        switch (v.getId()) {
            case R.id.ll_testuse_list:
                //免费试用
                UbabyAnalystics.getInstance().sendEvent(new String[]{this.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ShoppingGuide_ShoppingGuide_Trial.getTotalEvent()});
                //免费试用
                Intent productIntent = new Intent(getContext(), ProductTryListActivity2.class);
                getContext().startActivity(productIntent);
                break;
            case R.id.ll_review_list:
                //待点评
                UbabyAnalystics.getInstance().sendEvent(new String[]{this.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ShoppingGuide_ShoppingGuide_Evaluating.getTotalEvent()});
                productIntent = new Intent(getContext(), ProductReviewActivity.class);
                // Tells the review screen it was opened from the shopping page.
                productIntent.putExtra("fromShoppingPage", true);
                getContext().startActivity(productIntent);
                break;
            case R.id.ll_order_list:
                //我的购物单
                Intent intent = new Intent(getContext(), MyOrderActivity.class);
                Misc.startActivity(intent);
                break;
            case R.id.ll_wish_list:
                //我的心愿单
                if (ForumUtil.isAnonymouse()) {
                    intent = new Intent(getContext(), LoginAndReg.class);
                    Misc.startActivity(intent);
                } else {
                    intent = new Intent(getContext(), UserMemberCenterActivity.class);
                    Misc.startActivity(intent);
                }
                break;
            case R.id.ll_classify_list:
                //全部分类
                intent = new Intent(getContext(), ShoppingCategoryActivity2.class);
                Misc.startActivity(intent);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
            if (mShoppingGuideBannerView != null) {
                mShoppingGuideBannerView.resumeBanner();
            }
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    private void lazyLoad() {
        // The first load runs only when both onActivityCreated and a visible hint have happened,
        // in either order. Clearing isFirst keeps later page switches from reloading.
        if (isPrepared && isVisible && isFirst) {
            // The first load calls refresh on the list, while pull-to-refresh and refreshData call
            // reload.
            mHotProductChannelView.refresh();
            mHotProjectFragmentView.refresh();
            isFirst = false;
        }
    }

    protected void onInvisible() {
        if (mShoppingGuideBannerView != null) {
            mShoppingGuideBannerView.pauseBanner();
        }
    }

    /**
     * There are no null checks here, so this must only be called after onCreateView has run.
     */
    public void backToTopPosition() {
        mHotProjectFragmentView.scrollToTop();
        scrollableLayout.scrollTo(0, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any video playing in the list when the fragment leaves the foreground.
        if (mHotProjectFragmentView != null) {
            mHotProjectFragmentView.stopVideo();
        }
    }
}
