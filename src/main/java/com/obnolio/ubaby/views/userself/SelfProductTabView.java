/*
 * Shows one user's products from a single getMyProductList request with no paging, adding a
 * divider bean before each product. The constructor loads once; a swipe stops the spinner and
 * reloads with refreshing set so the old rows are cleared. JSON keys are copied into ProductItem
 * fields as written below, and a tap opens PubWebActivity with the product's badge field as
 * tag_url.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.provider.impl.view.EmptyDividerViewProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.adapter.ViewProviderRecyclerAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfProductTabView extends SelfTabBaseView implements TopicClickListener {

    /**
     * Filled from the constructor argument named productId and sent to the server as user_id.
     */
    public String userId;

    List<ViewStateProvider> items = new ArrayList<>();

    public SelfProductTabView(Context context, AttributeSet attrs, String productId) {
        super(context, attrs);
        this.userId = productId;
        initList();
        loadProducts();
    }

    public void initList() {
        itemProviders.add(ProductViewProvider.class);
        itemProviders.add(EmptyDividerViewProvider.class);
        adapter = new ViewProviderRecyclerAdapter(itemProviders, ApplicationManager.getContext(), items, this);
        // With hasMore false the base scroll listener never calls onLoadMore, so the product list
        // is fetched in one request.
        adapter.setHasMore(false);
        recyclerView.setAdapter(adapter);
        setRefreshListener(new RefreshListener() {

            @Override
            public void onRefresh() {
                refreshing = true;
                // The spinner is stopped before the request starts, not when the response arrives.
                swipeRefresh.setRefreshing(false);
                loadProducts();
            }

            @Override
            public void onLoadMore() {
                // Only resets the flag; no request is made here.
                refreshing = false;
            }
        });
    }

    public void loadProducts() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", userId));
        ApiClient.getInstance().requestAsync("user@im", "getMyProductList", params, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                setIsLoading(false);
                parseProducts(result);
            }

            @Override
            public void onError(JSONObject result, ErrorInfo error) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                setIsLoading(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void parseProducts(JSONObject obj) {
        try {
            JSONArray array = obj.getJSONArray("productList");
            List<ViewStateProvider> list = new ArrayList<>();
            int length = array.length();
            // Rows are cleared on refresh before the array is read, while new entries are appended
            // only after every product in it has parsed.
            if (refreshing) {
                items.clear();
            }
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    DividBean divid = new DividBean();
                    divid.viewProvider = EmptyDividerViewProvider.class;
                    list.add(divid);

                    ProductItem product = new ProductItem();
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Field mapping as coded: imageUrl from imgUrl, originalPrice from
                    // discountPrice, discountPrice from price, title from goodsName, description
                    // from baseCategoryId, url from goodsId, badge from linkUrl.
                    product.imageUrl = jsonObject.getString("imgUrl");
                    product.originalPrice = jsonObject.getString("discountPrice");
                    product.discountPrice = jsonObject.getString("price");
                    product.title = jsonObject.getString("goodsName");
                    product.description = jsonObject.getString("baseCategoryId");
                    product.url = jsonObject.getString("goodsId");
                    product.badge = jsonObject.getString("linkUrl");
                    product.viewProviderClass = ProductViewProvider.class;
                    list.add(product);
                }
                items.addAll(list);
            }
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            // No rows shows the empty text; rows held with nothing new sets state 1; new rows set
            // state 0.
            if (items.size() == 0) {
                adapter.setEmptyModeWithText(true, "暂无商品信息");
            } else {
                adapter.setEmptyMode(false);
                if (list.size() == 0) {
                    adapter.setState(1);
                } else {
                    adapter.setState(0);
                }

            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            // Only logs; the spinner and adapter state are left as they were.
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(int position) {
        // The row is cast to ProductItem and its badge field, filled from linkUrl, becomes the
        // page address.
        ProductItem product = (ProductItem) items.get(position);
        Intent intent = new Intent(ApplicationManager.getContext(), PubWebActivity.class);
        // An empty or null badge builds the intent but starts nothing.
        if (!TextUtils.isEmpty(product.badge)) {
            intent.putExtra("tag_url", product.badge);
            MiscUtils.startNewTask(intent);
        }
    }
}
