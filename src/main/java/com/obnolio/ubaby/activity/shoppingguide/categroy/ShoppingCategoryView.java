/*
 * A LinearLayout that inflates a layout holding an AsymmetricGridView. It feeds the given items
 * through a ListViewAdapter wrapped in an AsymmetricGridAdapter across three columns. Tapping any
 * item except position 0 whose title is non-empty records a tracking event and opens
 * ProductSpecialListActivity with the item's title, id and type.
 */
package com.obnolio.ubaby.activity.shoppingguide.categroy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.ProductSpecialListActivity;
import com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview.AsymmetricGridAdapter;
import com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview.AsymmetricGridView;
import com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview.ListViewAdapter;
import com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview.ShoppingCategoryItem;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCategoryView extends LinearLayout{

    /**
     * The initial list is replaced in the constructor by the caller's list, which is stored by
     * reference.
     */
    private List<ShoppingCategoryItem> items = new ArrayList<ShoppingCategoryItem>();

    private AsymmetricGridView gridView;
    private AsymmetricGridAdapter gridAdapter;
    private ListViewAdapter itemsAdapter;

    private int iconRes;

    public ShoppingCategoryView(Context context, int iconRes, List<ShoppingCategoryItem> items) {
        super(context);
        this.iconRes = iconRes;
        this.items = items;
        // Attaching to this view must happen before setupGrid, which looks up the grid by id among
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.shoppingcategroy_modelview, this, true);
        setupGrid();
    }
    
    public void setupGrid(){
        
        gridView = (AsymmetricGridView) findViewById(R.id.listview);
        itemsAdapter = new ListViewAdapter(getContext(), items, iconRes);
        gridAdapter = new AsymmetricGridAdapter(getContext(), gridView, itemsAdapter);
        // Three columns, the width that parseItems pads its item counts toward.
        gridView.setRequestedColumnCount(3);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds the section header, which does nothing on tap.
                if (position == 0) {
                    return;
                }
                // Assumes the grid's click position equals the index in items.
                ShoppingCategoryItem itemBean = items.get(position);
                // Items with a null or empty title, such as headers without text, do nothing on
                // tap.
                if (itemBean != null && !TextUtils.isEmpty(itemBean.title)) {
                    PageTracker.getInstance().track(MiscUtils.parseLongOr(itemBean.id, 0L), new String[]{getContext().getClass()
                            .getSimpleName(), PageTracker.TrackEvent.Tools_ShoppingGuide_SpecialCategory.toKey()});

                    Intent it = new Intent(getContext(), ProductSpecialListActivity.class);
                    it.putExtra("special_title", itemBean.title);
                    it.putExtra("special_type_id", itemBean.id);
                    it.putExtra("special_type", itemBean.type);
                    MiscUtils.startNewTask(it);
                }
            }
        });
        
    }
    
}
