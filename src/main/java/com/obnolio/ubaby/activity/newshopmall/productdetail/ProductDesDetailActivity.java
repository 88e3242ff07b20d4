/*
 * Shows a product description as a divider-free list whose rows come from the serialized "list"
 * extra of the starting intent. TopicListAdapter renders the rows with two provider classes,
 * PictureViewProvider and DividTitleProvider. No data is loaded here; the caller must supply the
 * whole list.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.os.Bundle;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shopmall.adapter.DividTitleProvider;
import com.obnolio.ubaby.activity.shopmall.adapter.PictureViewProvider;

import java.util.ArrayList;

public class ProductDesDetailActivity extends Main {

    public ListView listView;
    private TopicListAdapter adapter;

    /**
     * Replaced in onCreate; until then the field initializers hold only empty lists.
     */
    private ArrayList<Class<? extends ItemProvider>> providerClasses = new ArrayList<Class<? extends ItemProvider>>();
    private ArrayList<ViewStateProvider> dataList = new ArrayList<ViewStateProvider>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "商品描述");

        listView = (ListView) findViewById(R.id.listView);
        listView.setDividerHeight(0);
        // The extra must be an ArrayList of ViewStateProvider; the unchecked cast fails with
        // ClassCastException for any other serialized type.
        dataList = (ArrayList<ViewStateProvider>) getIntent().getSerializableExtra("list");
        providerClasses = new ArrayList<>();
        // The two provider classes are handed to TopicListAdapter in this order.
        providerClasses.add(PictureViewProvider.class);
        providerClasses.add(DividTitleProvider.class);
        adapter = new TopicListAdapter(this, dataList,
                providerClasses);
        listView.setAdapter(adapter);
    }
}
