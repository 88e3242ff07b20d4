/*
 * Shows a two-column staggered grid of shop products that match a search keyword, fetched page by
 * page from a remote list endpoint. The keyword arrives through the fragment arguments in
 * onCreate, and onViewCreated starts the first request, so each new view triggers a search.
 * loadData sends the keyword, the page counter and a page size of 20. Its callback hands the
 * returned items to parseProducts, which turns them into ProductModel rows for the shared adapter.
 * The refreshing flag decides whether the adapter is cleared first: it starts true, loadMore sets
 * it false, and a tap on the empty view sets it back.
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

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.base.BaseFragment;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductFragment extends BaseFragment {
    /**
     * While true, parseProducts clears the adapter before adding the new page; loadMore sets it to
     * false so later pages are appended.
     */
    private boolean refreshing = true;
    /**
     * Page counter sent as last_id; it starts at 1 and grows by one only after a response that
     * held at least one item.
     */
    private int lastId = 1;
    /**
     * Keyword sent as search_key; search replaces this default with the argument value before the
     * first request.
     */
    private String currentKeyword = "rmdh";
    protected ShoppingAdapter adapter;
    protected RecyclerView recyclerView;
    protected PullToRefreshRecycleView refreshView;
    /**
     * Keyword from the arguments, kept so the empty-view retry can search for it again.
     */
    private String searchKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the key that newInstance writes; without arguments searchKey stays null and is
            // passed to search as is.
            searchKey = bundle.getString("searchcontentqkey");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as MemberMallContainer; initViews looks up the pull-to-refresh list
        // inside it.
        View view = MiscUtils.inflateViewInGroup(R.layout.shopping_tab_fragment_layout, container);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView has built the adapter through initViews, which the response
        // callback writes into.
        search(searchKey);
    }

    private void initViews(View view) {
        refreshView = (PullToRefreshRecycleView) view.findViewById(R.id.pullToRefreshRecycleView);
        refreshView.setBackgroundColor(Color.WHITE);
        // Both recyclerView and refreshView must be set before initAdapter, which configures the
        // two of them.
        recyclerView = refreshView.get();
        refreshView.setPadding(0, 0, MiscUtils.dpToPx(10.0F), 0);
        initAdapter();
    }

    /**
     * Called by the load-more listener only when the adapter already holds more than 19 items.
     */
    public void loadMore() {
        refreshing = false;
        loadData();
    }

    private void search(String key) {
        this.currentKeyword = key;
        loadData();
    }

    private void loadData() {
        List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("search_key", currentKeyword));
        nameValuePairs.add(new BasicNameValuePair("last_id", String.valueOf(lastId)));
        // Page size 20 pairs with the load-more check, which asks for another page only once more
        // than 19 items are shown.
        nameValuePairs.add(new BasicNameValuePair("page_size", "20"));
        ApiClient.getInstance().requestAsync("openapi@youzan/prod", "list", nameValuePairs, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                JSONArray jsonArray = json.getJSONArray("items");
                if(jsonArray == null || jsonArray.length() < 0) {
                    adapter.addItems(null);
                }else {
                    // vipPrice maps item ids to member prices; optJSONObject gives null when it is
                    // absent, and parseProducts handles that null.
                    parseProducts(jsonArray, json.optJSONObject("vipPrice"));
                }
                // Background changes only on a refresh: white when the list has items, light grey
                // when it is empty, so an appended page never alters it.
                if(refreshing) {
                    if(adapter.getItems().size() > 0) {
                        refreshView.setBackgroundColor(Color.WHITE);
                    }else{
                        refreshView.setBackgroundColor(0xfff1f1f1);
                    }
                }
            }

            @Override
            public void onError(JSONObject json, ErrorInfo info) {
                // On error null goes to the adapter and the background turns light grey, whatever
                // the refreshing mode.
                adapter.addItems(null);
                if(info != null) {
                    String hint = info.message;
                    if (!TextUtils.isEmpty(hint)) {
                        MiscUtils.logMessage(hint);
                    }
                }
                refreshView.setBackgroundColor(0xfff1f1f1);

            }
        });
    }

    /**
     * Prices arrive as integer hundredths and are divided by 100, and whole amounts print without
     * decimals: 2000 becomes 20.0, its int cast is 20 and equal, so the label shows 20; 1990
     * becomes 19.9, the cast 19 differs, so 19.9 shows. An empty array yields a null list, which
     * leaves the page counter unchanged.
     */
    private void parseProducts(JSONArray jsonArray, JSONObject vipObject) throws JSONException {
        List<ViewStateProvider> list = new ArrayList<>();
        int size = jsonArray.length();
        if(size > 0 ) {
            for(int i=0; i<size; i++) {
                ProductModel model = new ProductModel();
                JSONObject object = jsonArray.getJSONObject(i);
                model.stateType = 21;
                JSONArray icons = object.optJSONArray("itemImgs");
                if (icons != null && icons.length() > 0) {
                    // Only the first image's thumbnail is used; products without itemImgs keep
                    // productImg unset.
                    model.productImg = icons.optJSONObject(0).optString("thumbnail");
                }
                String id = object.optString("itemId");
                model.id = id;
                model.title = object.optString("title");
                double price = object.optDouble("price") / 100d;
                int intPrice = (int) price;
                if (price == intPrice) {
                    model.productPrice = String.format("商城价￥%1s", intPrice);
                } else {
                    model.productPrice = String.format("商城价￥%1s", price);
                }

                // Member price is looked up by item id; a missing vipPrice object or id gives an
                // empty string, and the label then reuses the mall price text with one word
                // swapped.
                String vipPrice = vipObject == null ? "" : vipObject.optString(id);
                if (TextUtils.isEmpty(vipPrice)) {
                    model.saveNum = model.productPrice.replace("零售", "会员");
                } else {
                    // Same hundredths conversion and whole-number check as the mall price above.
                    double saveNum = vipObject.optDouble(id) / 100d;
                    intPrice = (int) saveNum;
                    if (saveNum == intPrice) {
                        model.saveNum = String.format("会员价￥%1s", intPrice);
                    } else {
                        model.saveNum = String.format("会员价￥%1s", saveNum);
                    }
                }
                // A non-empty link_url makes a tap open that page instead of the product detail
                // screen.
                model.linkUrl = object.optString("link_url");
                list.add(model);
            }
        }else{
            list = null;
        }
        // Clearing waits until the whole page has parsed, so a JSONException partway through
        // leaves the shown list as it was.
        if(refreshing) {
            adapter.clearItems();
        }
        // Counter moves on only for a non-empty page, so an empty response leaves the same last_id
        // for the next request.
        if(list!= null) {
            lastId++;
        }
        adapter.addItems(list);
    }

    /**
     * The adapter is created once per fragment instance; the layout manager and listeners are
     * installed on each new view.
     */
    protected void initAdapter() {
        if(adapter==null) {
            adapter = new ShoppingAdapter(getContext());
        }
        {
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            refreshView.setLayoutManager(manager);
            refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // More than 19 items means at least one full page of 20 has arrived; with
                    // fewer, no request is sent and null goes to the adapter.
                    if(adapter.getItems().size() > 19) {
                        loadMore();
                    }else {
                        adapter.addItems(null);
                    }
                }
            });
            refreshView.setAdapterWithLoading(adapter);
            refreshView.setEmptyViewCallback(new EmptyViewCallback(){
                @Override
                public void onEmptyView(View emptyView) {
                    super.onEmptyView(emptyView);
                    TextView tvEmtpy = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    tvEmtpy.setText("没有找到相关商品，换个关键词重新试试吧");
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry runs as a refresh so the adapter is cleared, and it searches
                            // again with the original argument keyword.
                            refreshing = true;
                            search(searchKey);
                        }
                    });
                }

                @Override
                public void onErrorView(View emptyView) {
                    super.onErrorView(emptyView);
                    TextView tvEmtpy = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    tvEmtpy.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                }
            });
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v, RecyclerView.ViewHolder holder, Object data, int position) {
                    // Rows with a link open through WebUrlChecker; the others start
                    // MemberProductDetailActivity with the product id and thumbnail as extras.
                    if(data != null && data instanceof ProductModel) {
                        ProductModel model = (ProductModel) data;
                        if(!TextUtils.isEmpty(model.linkUrl)) {
                            WebUrlChecker.getInstance().openPubWeb(getContext(), model.linkUrl);
                        }else{
                            Intent intent = new Intent(v.getContext(), MemberProductDetailActivity.class);
                            intent.putExtra("productId", model.id);
                            intent.putExtra("productThumbIcon", model.productImg);
                            MiscUtils.startNewTask(intent);
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, Object data, int position) {
                    // Returning false leaves long presses unhandled.
                    return false;
                }
            });
        }
    }

    /**
     * Stores searchContent under the argument key that onCreate reads, so the keyword is kept with
     * the fragment's arguments.
     */
    public static SearchProductFragment newInstance(String searchContent) {
        SearchProductFragment fragment = new SearchProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchcontentqkey", searchContent);
        fragment.setArguments(bundle);
        return fragment;
    }
}
