/*
 * Shows recommended products in a two-column staggered grid built from a JSON array held in the
 * ArticleBean's title. The constructor builds the grid, a MultiTypeAdapter over this widget's
 * products list with RecommendItemProvider as its provider, and a click handler. setData stores
 * the bean, and updateContent parses the title and refills products before notifying the adapter.
 * A title that does not parse hides the whole card. A tap opens the product's link in a web page,
 * or the native detail screen when the link is empty.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductNewDetailActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.home.bean.ArticleBean;
import com.obnolio.ubaby.views.tabs.shopping.providers.RecommendItemProvider;
import com.obnolio.ubaby.views.userself.MRecycleView.MultiTypeAdapter;
import com.obnolio.ubaby.views.userself.TopicClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopRecommendViewWidget extends LinearLayout {
    private ArticleBean article;
    RecyclerView productRecyclerView;
    View cardView;
    private StaggeredGridLayoutManager gridLayoutManager;
    /**
     * Refilled by setThirdCardContent and read by position in the click handler, so its order must
     * match the adapter's rows.
     */
    private ArrayList<ViewStateProvider> products = new ArrayList<>();
    private MultiTypeAdapter productAdapter;

    public ShopRecommendViewWidget(Context context) {
        this(context, null);
    }

    public ShopRecommendViewWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View sView = LayoutInflater.from(context).inflate(R.layout.brand_product_detail_recommend_layout, this, true);
        cardView = sView.findViewById(R.id.thirdCardView);
        // Every model built below names RecommendItemProvider as its viewProvider, matching this
        // list.
        ArrayList providerList = new ArrayList<>();
        providerList.add(RecommendItemProvider.class);
        productRecyclerView = (RecyclerView) sView.findViewById(R.id.productListView);
        productRecyclerView.setHasFixedSize(false);
        productRecyclerView.setNestedScrollingEnabled(false);
        // The grid has two vertical columns with auto-measure on and nested scrolling off, so it
        // takes its full height inside the enclosing view.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setAutoMeasureEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        productAdapter = new MultiTypeAdapter(providerList, getContext(), products, false);
        productAdapter.setHasMore(false);
        // The adapter is handed the vertical linear manager, while the RecyclerView itself uses
        // the grid manager.
        productAdapter.setLayoutManager(linearLayoutManager);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setAdapter(productAdapter);
        // With no item animator, the full refresh after each bind redraws rows without animating
        // them.
        productRecyclerView.setItemAnimator(null);
        productAdapter.setOnItemClickListener(new TopicClickListener() {
            @Override
            public void onItemClick(int position) {
                ProductModel product = (ProductModel) products.get(position);
                // optString leaves linkUrl empty when prodLinkUrl is missing, which sends the tap
                // to ProductNewDetailActivity with the product id. Both paths start through
                // MiscUtils.startNewTask.
                if (!TextUtils.isEmpty(product.linkUrl)) {
                    WebIntent intent = new WebIntent(getContext());
                    intent.setTagUrl(product.linkUrl);
                    MiscUtils.startNewTask(intent);
                } else {
                    final Intent sintent = new Intent(ApplicationManager.getContext(), ProductNewDetailActivity.class);
                    sintent.putExtra("productId", product.id);
                    MiscUtils.startNewTask(sintent);
                }
            }
        });
        productAdapter.setEmpty(false);
    }

    public void setData(ArticleBean data) {
        this.article = data;
        updateContent();
    }

    public void updateContent() {
        try {
            JSONArray itemArray = new JSONArray(this.article.title);
            setThirdCardContent(itemArray);
        } catch (JSONException e) {
            // A title that is not a JSON array hides the whole card, not just the list.
            cardView.setVisibility(View.GONE);
        }

    }

    private void setThirdCardContent(JSONArray itemArray) {
        final int len = itemArray.length();
        // Clearing first means a new bind shows only the new array.
        products.clear();
        for (int index = 0; index < len; index++) {
            JSONObject obj = itemArray.optJSONObject(index);
            ProductModel rModel = new ProductModel();
            rModel.viewProvider = RecommendItemProvider.class;
            // Here the sale price goes into saveNum and the market price into productPrice, unlike
            // the grass card, which puts the sale price in productPrice.
            rModel.saveNum = obj.optString("prodSalePrice");
            rModel.title = obj.optString("prodDesc");
            rModel.linkUrl = obj.optString("prodLinkUrl");
            rModel.productImg = obj.optString("prodImage");
            rModel.productPrice = obj.optString("prodMarketPrice");
            products.add(rModel);
        }
        productAdapter.notifyDataSetChanged();
    }
}
