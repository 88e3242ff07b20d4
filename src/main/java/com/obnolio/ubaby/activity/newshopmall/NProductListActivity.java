/*
 * Shows a fixed list of products handed over by the caller in a two-column product view, with no
 * network loading; the list arrives as the serializable extra "productList".
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

/**
 * 商品列表
 *
 */
public class NProductListActivity extends Main {
    private ProductTabListView tabListView;
    private LinearLayout container;
    private ArrayList<ViewStateProvider> productList = new ArrayList<>();// 商品列表数据信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "相关商品");

        Intent intent = getIntent();
        // The extra must be present, because ProductTabListView reads the list's size as soon as
        // it is built.
        productList = (ArrayList<ViewStateProvider>) intent.getSerializableExtra("productList");
        container = (LinearLayout) findViewById(R.id.linearRoot);
        tabListView = new ProductTabListView(this, null, productList);
        container.addView(tabListView);
    }
}
