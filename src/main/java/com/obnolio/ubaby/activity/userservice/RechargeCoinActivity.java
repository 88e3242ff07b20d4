/*
 * Coin recharge screen that shows four fixed tiers, built locally, in a two-column staggered grid;
 * tapping a tier makes it the only selected one. The adapter is given the coinItems list itself,
 * so changes to the list and its selected flags appear after notifyDataSetChanged.
 */
package com.obnolio.ubaby.activity.userservice;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.model.MemberBenefit;
import com.obnolio.ubaby.activity.userservice.models.MemberItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class RechargeCoinActivity extends Main {

    private RecyclerView recyclerView;
    MemberItemAdapter coinAdapter;
    List<MemberBenefit> coinItems = new ArrayList<>();
    private StaggeredGridLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "好孕币充值");

        recyclerView = (RecyclerView) findViewById(R.id.hotProductRecyclerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);
        coinAdapter = new MemberItemAdapter(coinItems);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(coinAdapter);
        // With no item animator, the full rebind after each selection runs without change
        // animations.
        recyclerView.setItemAnimator(null);
        coinAdapter.setItemListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                // Every flag is cleared and then the tapped one is set, so exactly one tier stays
                // selected.
                int len = coinItems.size();
                for (int i = 0; i < len; i++) {
                    coinItems.get(i).selected = false;
                }
                coinItems.get(position).selected = true;
                coinAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                return false;
            }
        });
        loadCoinItems();
    }

    private void loadCoinItems() {
        // Tier i gets a label of i * 1000 followed by the coin text and a price of i * 30; for
        // example, i = 2 gives 2000 and "60". Only tier 0 starts selected.
        for (int i = 0; i < 4; i++) {
            MemberBenefit benefit = new MemberBenefit();
            benefit.name = i * 1000 + "好孕币";
            benefit.price = "" + i * 30;
            // 第一个选中
            benefit.selected = i == 0;
            coinItems.add(benefit);
        }
        coinAdapter.notifyDataSetChanged();
    }
}
