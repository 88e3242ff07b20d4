/*
 * Recycler adapter for TopicBean rows that registers a single TopicItemDelegate on creation.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.ubaby.views.tabs.shopping.providers.TopicItemDelegate;

public class TopicListAdapter extends BaseRecyclerAdapter<TopicBean, RecyclerViewHolder> {
  public TopicListAdapter(Context context) {
    super(context);
    addDelegate(new TopicItemDelegate());
  }
}
