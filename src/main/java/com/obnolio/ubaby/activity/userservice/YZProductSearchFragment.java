/*
 * Shows paged search results for a keyword in a two-column staggered grid of product cards. The
 * keyword arrives in the arguments bundle built by getInstance and is read in onCreate, and
 * onViewCreated sends the first request. loadData sends the search key and page number, and its
 * success callback turns each returned item into a ProductModel in parseSpecialList, which
 * replaces the list on a refresh and appends otherwise. The fields code, currentPageNum and
 * isPullDown are shared by the refresh, load-more and empty-view retry paths. Clicking a card
 * opens its link in a web page or, without a link, a product detail screen.
 */
package com.obnolio.ubaby.activity.userservice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.RefreshConfigureAdapter;
import com.obnolio.dayima.v2.fragments.BaseFragment;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YZProductSearchFragment extends BaseFragment {
    /**
     * Bundle key under which getInstance stores the search keyword and onCreate reads it back.
     */
    public static final String CONTENT_Q_KEY = "searchcontentqkey";
    protected RecyclerView mRecyclerView;
    protected ShoppingAdapter mRecyclerAdapter;
    protected PullToRefreshRecycleView mPullToRefreshRecycleView;
    /**
     * 检索内容(关键词)
     */
    private String q;
    /**
     * True when the next response should replace the list rather than append to it; refreshData
     * and the empty-view retry set it, and loadMoreData clears it.
     */
    private boolean isPullDown = true;
    /**
     * Page number sent as last_id, starting at 1; parseSpecialList increments it only after a page
     * that had items, so an empty page is asked for again on the next load.
     */
    private int currentPageNum = 1;
    /**
     * Search key actually sent with each request; loadData(String) and setRefreshParams overwrite
     * it, so this initial value is used only if neither has run.
     */
    private String code = "rmdh";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments q stays null, and the first load then sets code to null.
            q = arguments.getString(CONTENT_Q_KEY);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = Misc.inflate(R.layout.shopping_tab_fragment_layout, container);
        // initView must run before the view is returned, because the adapter and listeners it
        // installs are used by the first load in onViewCreated.
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // First load; this replaces code with the keyword from the arguments.
        loadData(q);
    }

    private void initView(View view) {
        mPullToRefreshRecycleView = (PullToRefreshRecycleView) view.findViewById(R.id.pullToRefreshRecycleView);
        mPullToRefreshRecycleView.setBackgroundColor(Color.WHITE);
        // The inner RecyclerView of the pull-to-refresh wrapper; resetListAdapter needs it set
        // before it runs.
        mRecyclerView = mPullToRefreshRecycleView.get();
        mPullToRefreshRecycleView.setPadding(0, 0, Misc.dip2px(10.0F), 0);
        resetListAdapter();
    }

    public void refreshData() {
        // Going back to page 1 with isPullDown set makes the response clear the list instead of
        // appending to it.
        currentPageNum = 1;
        isPullDown = true;
        loadData();
    }

    public void loadMoreData() {
        // currentPageNum is kept as parseSpecialList left it, so the page after the last one that
        // had items is requested.
        isPullDown = false;
        loadData();
    }

    /**
     * 加载搜索结果
     *
     * @param q
     */
    private void loadData(String q) {
        // The keyword becomes the shared search key, so later refreshes and page loads reuse it.
        this.code = q;
        loadData();
    }


    private void loadData() {
        List<BasicNameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("search_key", code));
        //last_id为从1开始的页码数字
        param.add(new BasicNameValuePair("last_id", String.valueOf(currentPageNum)));
        //每页条数
        param.add(new BasicNameValuePair("page_size", "20"));
        // The request is asynchronous, so the callback reads isPullDown and currentPageNum as they
        // are when the response arrives, not when it was sent.
        PeriodAPI.getInstance().apiAsync("openapi@youzan/prod", "list", param, new BasicNetWork.JsonCallBack() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                // getJSONArray throws JSONException when "items" is missing or is not an array, so
                // the rest of this callback is skipped in that case.
                JSONArray arr = json.getJSONArray("items");
                if (arr != null && arr.length() >= 0) {
                    // vipPrice is optional; parseSpecialList handles a null object.
                    parseSpecialList(arr, json.optJSONObject("vipPrice"));
                } else {
                    mRecyclerAdapter.addItems(null);
                }
                // The background changes only after a refresh: white when there are results, light
                // grey when the list is empty.
                if (isPullDown) {
                    if (mRecyclerAdapter.getItems().size() > 0) {
                        mPullToRefreshRecycleView.setBackgroundColor(Color.WHITE);
                    } else {
                        mPullToRefreshRecycleView.setBackgroundColor(0xfff1f1f1);
                    }
                }
            }

            @Override
            public void onError(JSONObject json, ApiModel err) {
                // Passes null to the adapter, the same call used elsewhere when there is nothing
                // to add.
                mRecyclerAdapter.addItems(null);
                if (err != null && !TextUtils.isEmpty(err.errdesc)) {
                    Misc.alert(err.errdesc);
                }
                mPullToRefreshRecycleView.setBackgroundColor(0xfff1f1f1);
            }
        });
    }

    /**
     * 解析专题列表
     *
     * @param arr
     * @param vipPrice
     */
    private void parseSpecialList(final JSONArray arr, JSONObject vipPrice) throws JSONException {
        // One ProductModel is built per item; an empty array leaves null instead of an empty list,
        // which keeps the page number from advancing.
        ArrayList<ViewStateProvider> dataList = new ArrayList<>();
        int length = arr.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                ProductModel model = new ProductModel();
                JSONObject object = arr.getJSONObject(i);
                // Every model built here gets view type 21.
                model.stateType = 21;
                JSONArray itemImgs = object.optJSONArray("itemImgs");
                if (itemImgs != null && itemImgs.length() > 0) {
                    // Only the thumbnail of the first image is used.
                    model.productImg = itemImgs.optJSONObject(0).optString("thumbnail");
                }
                String itemId = object.optString("itemId");
                model.id = itemId;
                model.title = object.optString("title");
                // Prices arrive in cents. 1990 becomes 19.9 and is shown with its decimal, while
                // 2000 becomes 20.0, which equals its int cast 20 and is shown as "商城价￥20".
                double price = object.optDouble("price") / 100d;
                int tempPrice = (int) price;
                if (price == tempPrice) {
                    model.productPrice = String.format("商城价￥%1s", tempPrice);
                } else {
                    model.productPrice = String.format("商城价￥%1s", price);
                }
                // Without a member price for this itemId, the member text is derived from the mall
                // price string. Otherwise the member price follows the same cents rule, so 1500 is
                // shown as "会员价￥15".
                if (vipPrice == null || TextUtils.isEmpty(vipPrice.optString(itemId))) {
                    model.saveNum = model.productPrice.replace("零售", "会员");
                } else {
                    double vipPriceValue = vipPrice.optDouble(itemId) / 100d;
                    int tempvipPriceValue = (int) vipPriceValue;
                    if (vipPriceValue == tempvipPriceValue) {
                        model.saveNum = String.format("会员价￥%1s", tempvipPriceValue);
                    } else {
                        model.saveNum = String.format("会员价￥%1s", vipPriceValue);
                    }
                }

                model.linkUrl = object.optString("link_url");
                dataList.add(model);
            }
        } else {
            dataList = null;
        }
        // On a refresh the old items are cleared only after the new page has been parsed, so the
        // list is not emptied while the request is pending.
        if (isPullDown) {
            mRecyclerAdapter.clearItems();
        }
        if (dataList != null) {
            // Advances only after a page that had items.
            currentPageNum++;
        }
        mRecyclerAdapter.addItems(dataList);
    }

    protected void resetListAdapter() {
        // Setup runs only while no adapter exists yet.
        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = new ShoppingAdapter(getContext());
            // Two columns, scrolling vertically.
            StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            staggeredLayoutManager.setAutoMeasureEnabled(true);
            mRecyclerView.setHasFixedSize(false);
            mRecyclerView.setNestedScrollingEnabled(false);
            mPullToRefreshRecycleView.setLayoutManager(staggeredLayoutManager);
            mPullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // A further page is requested only when more than 19 items, at least one full
                    // page of 20, are loaded. Fewer means the first page was the last, so null is
                    // passed instead.
                    if (mRecyclerAdapter.getItems().size() > 19) {
                        loadMoreData();
                    } else {
                        mRecyclerAdapter.addItems(null);
                    }
                }
            });
            mPullToRefreshRecycleView.setAdapterWithLoading(mRecyclerAdapter);
            mPullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
                @Override
                public void configureEmptyView(View emptyView) {
                    super.configureEmptyView(emptyView);
                    TextView txt = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    txt.setText("没有找到相关商品，换个关键词重新试试吧");
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry reloads with the argument keyword and replaces the list.
                            // currentPageNum is still 1 here if the first page came back empty.
                            isPullDown = true;
                            loadData(q);
                        }
                    });
                }

                @Override
                public void configureEmptyMoreView(View emptyMoreView) {
                    super.configureEmptyMoreView(emptyMoreView);
                    TextView txt = (TextView) emptyMoreView.findViewById(R.id.list_empty_text);
                    txt.setText((Misc.getStrValue(R.string.shopping_tab_empty)));
                }
            });

            mRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                    if (o != null && o instanceof ProductModel) {
                        ProductModel iBaseBean = (ProductModel) o;
                        // A card with a link opens it in a web page; otherwise its id and
                        // thumbnail are passed to the member product detail screen.
                        if (!TextUtils.isEmpty(iBaseBean.linkUrl)) {
                            WebIntent intent = new WebIntent(getContext());
                            intent.setTagUrl(iBaseBean.linkUrl);
                            Misc.startActivity(intent);
                        } else {
                            Intent mintent = new Intent(view.getContext(), MemberProductDetailActivity.class);
                            mintent.putExtra("productId", iBaseBean.id);
                            mintent.putExtra("productThumbIcon", iBaseBean.productImg);
                            Misc.startActivity(mintent);
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                    // Long presses are not consumed.
                    return false;
                }
            });
        }
    }

    /**
     * Replaces the search key and installs the pull-to-refresh listener; it must be called after
     * onCreateView, because it uses mPullToRefreshRecycleView.
     */
    public void setRefreshParams(String c) {
        this.code = c;
        mPullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

    }


    /**
     * Puts the keyword in the fragment arguments, where onCreate reads it, so it is kept when the
     * system recreates the fragment.
     */
    public static YZProductSearchFragment getInstance(String q) {
        YZProductSearchFragment fragment = new YZProductSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_Q_KEY, q);
        fragment.setArguments(bundle);
        return fragment;
    }

}
