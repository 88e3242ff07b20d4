/*
 * Builds the hot-goods shopping tab: a banner, a product channel, a row of shortcut entries and a
 * hot-product list inside a HeaderViewPager, all wrapped in a pull-to-refresh layout. The first
 * data load waits until both onActivityCreated and a visible user hint have happened. Three flags
 * track this, and loadIfReady runs the load once. Pull-to-refresh reloads the list, the list's
 * result callback ends the spinner, and the scroll listener allows the spinner only while the
 * header pager sits at its top. Visibility changes also resume or pause the banner, and onStop
 * stops video in the list.
 */
package com.obnolio.ubaby.views.tabs.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductReviewActivity;
import com.obnolio.ubaby.activity.newshopmall.producttry.ProductTryListActivity2;
import com.obnolio.ubaby.activity.order.MyOrderActivity;
import com.obnolio.ubaby.activity.providers.shopmall.viewmodel.HotProductChannelView;
import com.obnolio.ubaby.activity.shoppingguide.ShoppingGuideBannerView;
import com.obnolio.ubaby.activity.shoppingguide.categroy.ShoppingCategoryActivity2;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.userservice.UserMemberCenterActivity;

public class HotGoodsFragment extends ShoppingTabBaseFragment implements View.OnClickListener {
    protected HotProjectFragmentView hotProjectView;
    private View rootView;
    private ShoppingGuideBannerView bannerView;
    private HotProductChannelView channelView;
    private HeaderViewPager scrollLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set from setUserVisibleHint. It is one of the three conditions checked by loadIfReady.
     */
    protected boolean userVisible;
    private boolean activityCreated;
    /**
     * Starts true so the first time the gate opens a load happens. It is cleared afterwards, so
     * later visibility changes only resume the banner and do not reload.
     */
    private boolean pendingLoad = true;

    public static HotGoodsFragment newInstance() {
        return new HotGoodsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept in rootView and reused when the fragment's view is recreated,
        // so listeners and loaded content survive. Only the first call inflates and wires
        // everything.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.shopping_tab_hot_goods_layout, container, false);
            bannerView = (ShoppingGuideBannerView) rootView.findViewById(R.id.shopping_banner);
            hotProjectView = (HotProjectFragmentView) rootView.findViewById(R.id.mHotProjectFragmentView);
            channelView = (HotProductChannelView) rootView.findViewById(R.id.product_channel);
            scrollLayout = (HeaderViewPager) rootView.findViewById(R.id.scrollableLayout);
            // Registers hotProjectView as the header pager's scrolling content, which the pager
            // needs before it can check whether that content is at its top.
            scrollLayout.setCurrentScrollableContainer(hotProjectView);

            View synthesisView = rootView.findViewById(R.id.synthesisView);
            synthesisView.findViewById(R.id.ll_order_list).setOnClickListener(this);
            synthesisView.findViewById(R.id.ll_wish_list).setOnClickListener(this);
            synthesisView.findViewById(R.id.ll_classify_list).setOnClickListener(this);
            synthesisView.findViewById(R.id.ll_testuse_list).setOnClickListener(this);
            synthesisView.findViewById(R.id.ll_review_list).setOnClickListener(this);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh2);
            refreshLayout.setColorSchemeColors(0xff3cd3db);
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A pull-down reloads only the hot-product list. The banner and channel are
                    // not refreshed here.
                    hotProjectView.reload();
                }
            });

            hotProjectView.setCallBack(new ResultCallback() {
                @Override
                public void onResult(Object result, Object tag, int resultType) {
                    // Any result, whatever its type, ends the spinner, but only if it is currently
                    // showing.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
            scrollLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
                @Override
                public void onScroll(int currentY, int maxY) {
                    // Pull-to-refresh is enabled only when currentY is exactly 0. For example,
                    // currentY 0 with maxY 300 gives 0.0, which enables it; currentY 30 gives 0.1,
                    // which disables it, so a downward drag scrolls the header instead.
                    float percent = 1.0f * currentY / maxY;
                    if (0.0f == percent) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            });
        } else {
            // A reused rootView may still be attached to the previous container. Adding a view
            // that already has a parent throws, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Whichever of this call and a visible setUserVisibleHint comes last triggers the load.
        // When the pager sets the hint before the view exists, this call is the one that loads.
        activityCreated = true;
        loadIfReady();
    }

    @Override
    public void setFirstTypeId(String typeId) {
        // The typeId argument is not used. Any call refreshes the channel, reloads the list and
        // scrolls both list and header to the top. The null checks cover calls made before
        // onCreateView. scrollLayout is assigned together with hotProjectView, so it is non-null
        // inside that branch.
        if (channelView != null) {
            channelView.refresh();
        }
        if (hotProjectView != null) {
            hotProjectView.reload();
            hotProjectView.scrollToTop();
            scrollLayout.scrollTo(0, 0);
        }
    }

    @Override
    public void refreshData() {
        // Reloads only the hot-product list, and only once the view exists.
        if (hotProjectView != null) {
            hotProjectView.reload();
        }
    }

    @Override
    protected void initRecyclerView() {

    }

    @Override
    public void loadMore() {

    }

    @Override
    public void onClick(View v) {
        // The trial and review entries log a PageTracker event keyed by the host context's class
        // name and start their activity from the context. The order, wish-list and category
        // entries go through MiscUtils.startNewTask without tracking.
        if (v.getId() == R.id.ll_testuse_list) {
            // 试用列表
            PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                    PageTracker.TrackEvent.ShoppingGuide_ShoppingGuide_Trial.toKey()});
            Intent intent = new Intent(getContext(), ProductTryListActivity2.class);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.ll_review_list) {
            // 评价列表
            PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                    PageTracker.TrackEvent.ShoppingGuide_ShoppingGuide_Evaluating.toKey()});
            Intent intent = new Intent(getContext(), ProductReviewActivity.class);
            intent.putExtra("fromShoppingPage", true);
            getContext().startActivity(intent);
        } else if (v.getId() == R.id.ll_order_list) {
            // 订单列表
            MiscUtils.startNewTask(new Intent(getContext(), MyOrderActivity.class));
        } else if (v.getId() == R.id.ll_wish_list) {
            //心愿清单
            if (PostUtil.isNickEmpty()) {
                // An empty nickname sends the user to login instead of the member center.
                MiscUtils.startNewTask(new Intent(getContext(), LoginAndReg.class));
            } else {
                MiscUtils.startNewTask(new Intent(getContext(), UserMemberCenterActivity.class));
            }
        } else if (v.getId() == R.id.ll_classify_list) {
            //品类清单
            MiscUtils.startNewTask(new Intent(getContext(), ShoppingCategoryActivity2.class));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back after super stores it, so it reflects the value just passed.
        if (getUserVisibleHint()) {
            // 可见
            userVisible = true;
            loadIfReady();
            // bannerView is null until onCreateView runs, so hints that arrive early skip the
            // banner.
            if (bannerView != null) {
                bannerView.resumeBanner();
            }
        } else {
            //不可见
            userVisible = false;
            stopBanner();
        }
    }

    private void loadIfReady() {
        // All three flags must hold. Because onActivityCreated follows onCreateView,
        // activityCreated being true means channelView and hotProjectView are already assigned.
        // Only the first passing call loads, because pendingLoad is then cleared.
        if (activityCreated && userVisible && pendingLoad) {
            channelView.refresh();
            hotProjectView.refresh();
            pendingLoad = false;
        }
    }

    /**
     * Safe to call before the view exists, because it does nothing while bannerView is null.
     */
    protected void stopBanner() {
        if (bannerView != null) {
            bannerView.pauseBanner();
        }
    }

    @Override
    public View getScrollableView() {
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops list video whenever the fragment leaves the foreground.
        if (hotProjectView != null) {
            hotProjectView.stopVideo();
        }
    }
}
