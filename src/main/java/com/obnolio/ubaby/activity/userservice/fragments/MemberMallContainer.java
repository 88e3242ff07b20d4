/*
 * A LinearLayout that shows a two-column staggered grid of shop products for one tag code, loaded
 * page by page from the same list endpoint the search screen uses. The constructor only inflates
 * the layout and wires the list. Requests start when refresh or loadMore is called from outside,
 * by pull-to-refresh once setRefreshParams has run, or by a tap on the empty view. loadData sends
 * the tag code, the page counter and a page size of 20, and parseProducts turns the items into
 * ProductModel rows for the shared adapter. The refreshing flag decides whether a page replaces or
 * extends the list, and an optional ResultCallback hears about every finished request.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.MemberProductDetailActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberMallContainer extends LinearLayout implements ScrollableHelper.ScrollableContainer{
    /**
     * While true, parseProducts clears the adapter before adding the page; loadMore sets it to
     * false so pages are appended.
     */
    private boolean refreshing = true;
    /**
     * Page counter sent as last_id; refresh resets it to 1 and each non-empty response adds one.
     */
    private int page = 1;
    /**
     * Tag sent with every request; setRefreshParams replaces this default.
     */
    private String tagCode = "rmdh";
    protected ShoppingAdapter adapter;
    protected RecyclerView recyclerView;
    /**
     * Optional listener that loadData calls with null, null and 0 after both success and error, so
     * it only signals that a request finished.
     */
    private ResultCallback callback;
    protected PullToRefreshRecycleView refreshView;

    public MemberMallContainer(Context context) {
        this(context, null);
    }

    public MemberMallContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view (attach true), so findViewById on the container finds the list.
        LayoutInflater.from(context).inflate(R.layout.shopping_tab_fragment_layout, this, true);
        refreshView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
        refreshView.setBackgroundColor(Color.WHITE);
        recyclerView = refreshView.get();
        refreshView.setPadding(0, 0, MiscUtils.dpToPx(10.0F), 0);
        // setupList needs refreshView and recyclerView assigned first.
        setupList();
    }

    public void setCallBack(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Resets page and mode before loading: a non-empty reply replaces the list and moves page to
     * 2, so the next loadMore asks for the second page.
     */
    public void refresh() {
        page = 1;
        refreshing = true;
        loadData();
    }


    /**
     * Public; the load-more listener also calls it once the adapter holds more than 19 items.
     */
    public void loadMore() {
        refreshing = false;
        loadData();
    }

    private void loadData() {
        List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("tagCode", this.tagCode));
        nameValuePairs.add(new BasicNameValuePair("last_id", String.valueOf(page)));
        nameValuePairs.add(new BasicNameValuePair("page_size", "20"));
        ApiClient.getInstance().requestAsync("openapi@youzan/prod", "list", nameValuePairs, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                JSONArray jsonArray = json.getJSONArray("items");
                if(jsonArray == null || jsonArray.length() < 0) {
                    adapter.addItems(null);
                }else {
                    parseProducts(jsonArray, json.optJSONObject("vipPrice"));
                }
                // Runs after parseProducts, so the listener sees the adapter already updated; it
                // is skipped if parsing throws.
                if(callback!=null) {
                    callback.onResult(null, null, 0);
                }
            }

            @Override
            public void onError(JSONObject json, ErrorInfo info) {
                // On error the callback runs before the adapter and background change.
                if(callback!=null) {
                    callback.onResult(null, null, 0);
                }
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
     * Same conversion as the search screen: prices are hundredths, so 1250 becomes 12.5 and shows
     * 12.5, while 3000 becomes 30.0 and shows 30. An empty array gives a null list and the page
     * does not advance.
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

                String vipPrice = vipObject == null ? "" : vipObject.optString(id);
                if (TextUtils.isEmpty(vipPrice)) {
                    model.saveNum = model.productPrice.replace("零售", "会员");
                } else {
                    double saveNum = vipObject.optDouble(id) / 100d;
                    intPrice = (int) saveNum;
                    if (saveNum == intPrice) {
                        model.saveNum = String.format("会员价￥%1s", intPrice);
                    } else {
                        model.saveNum = String.format("会员价￥%1s", saveNum);
                    }
                }
                model.linkUrl = object.optString("link_url");
                list.add(model);
            }
        }else{
            list = null;
        }
        // Clearing comes after the whole page has parsed, so a parse failure keeps the rows
        // already shown.
        if(refreshing) {
            adapter.clearItems();
        }
        if(list!= null) {
            // Only a non-empty page moves the counter, so an empty reply leaves the same last_id
            // for the next request.
            page++;
        }
        adapter.addItems(list);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }



    /**
     * The constructor calls this while adapter is still null, so the layout manager, listeners and
     * adapter are wired once per container.
     */
    protected void setupList() {
        if(adapter==null) {
            adapter = new ShoppingAdapter(getContext());
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            manager.setAutoMeasureEnabled(true);
            // Fixed size and nested scrolling start off; setRefreshParams turns both on.
            recyclerView.setHasFixedSize(false);
            recyclerView.setNestedScrollingEnabled(false);
            refreshView.setLayoutManager(manager);
            refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // More than 19 items means a full page of 20 arrived; with fewer, no request
                    // is sent and null goes to the adapter.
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
                    // Empty state turns the background grey and shows the extra view; a tap calls
                    // refresh, which starts again from page 1.
                    refreshView.setBackgroundColor(0xfff1f1f1);
                    TextView tvEmtpy = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    tvEmtpy.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh();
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
                    // Linked rows open through WebUrlChecker; the others start
                    // MemberProductDetailActivity with the id and thumbnail as extras.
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
                    return false;
                }
            });
        }
    }

    /**
     * Sets the tag and enables pull-to-refresh, fixed size and nested scrolling, but sends no
     * request; call refresh to load with the new tag.
     */
    public void setRefreshParams(String tag) {
        this.tagCode = tag;
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        refreshView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }
}
