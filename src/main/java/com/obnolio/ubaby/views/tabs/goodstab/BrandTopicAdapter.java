/*
 * Recycler adapter for TopicBean items, with one view delegate registered in the constructor that
 * renders every item.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.ubaby.views.tabs.shopping.ui.NBrandProductTopicViewDelegate;

/**
 * 品牌专题适配器
 */

public class BrandTopicAdapter extends MultiRecycleAdapter<TopicBean, RecycleViewHolder> {
    public BrandTopicAdapter(Context context) {
        super(context);
        addItemViewDelegate(new NBrandProductTopicViewDelegate());
    }
}
