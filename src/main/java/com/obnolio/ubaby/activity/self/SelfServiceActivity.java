/*
 * Service screen built on a pull-to-refresh list of generated rows. onCreate finds the list,
 * builds the adapter over the shared items list and then fills it. Every fill appends ten
 * generated link rows and notifies the adapter, and a pull in either direction runs another fill.
 * Tapping any row opens the order list screen.
 */
package com.obnolio.ubaby.activity.self;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.order.MyOrderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务
 */
public class SelfServiceActivity extends Main {

    PullToRefreshListView listView;
    private TopicListAdapter adapter = null;
    private List<Class<? extends ItemProvider>> viewProviders = null;
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar(true, "服务");

        // findViews and initList both look up lv_service, and the adapter is attached in initList.
        findViews();
        init();
    }

    private void init() {
        initList();
        // Must follow initList, because loadItems calls notifyDataSetChanged on the adapter that
        // initList creates.
        loadItems();
    }

    private void loadItems() {
        new ArrayList<>();
        // Appends without clearing, so the list grows by ten rows per call: 10 after creation, 20
        // after one pull.
        for (int i = 0; i < 10; i++) {
            SelfLinkItem linkItem = new SelfLinkItem();
            // The loop index is appended to a fixed title so the rows differ. The subtitle is the
            // same fixed text for every row.
            linkItem.title = "\u4ea7\u540e\u5587\u561b\u96c6\u4e2d\u8425" + i;
            linkItem.subTitle = "\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0\u6211\u662f\u63cf\u8ff0";
            // ServiceItem must be among the registered providers for these rows to render.
            linkItem.viewProviderClass = com.obnolio.ubaby.views.self.ServiceItem.class;
            items.add(linkItem);
        }
        adapter.notifyDataSetChanged();
    }

    private void initList() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_service);

        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(com.obnolio.ubaby.views.self.ServiceItem.class);
        viewProviders.add(DividerViewProvider.class);
        adapter = new TopicListAdapter(getContext(), items, viewProviders);
        listView.setAdapter(adapter);
        // BOTH enables pulling from the top and from the end, and the two callbacks do the same
        // work.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setIsDark(false);
        listView.setSkinBackGroud();

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadItems();
                // loadItems runs synchronously, so completing right after it happens once the new
                // rows are already in place.
                listView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadItems();
                listView.onRefreshComplete();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is not read, so every row opens the same screen.
                Intent intent = new Intent(getContext(), MyOrderActivity.class);
                startActivity(intent);
            }
        });
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.lv_service);
    }
}
