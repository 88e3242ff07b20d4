/*
 * Renders a TopicTitleBean as a header row, writing only its topicTitle into the headerTitleTxt
 * view of the shop mall detail header layout.
 */
package com.obnolio.ubaby.testassistant.forum.viewdelegate;

import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.testassistant.forum.bean.TopicTitleBean;

/**
 * 帖子标题
 */

public class TopicTitleViewDelegate implements IRecycleItemView<TopicTitleBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.shop_mall_special_detail_header_item_layout;
    }

    @Override
    public boolean isForViewType(TopicTitleBean item, int position) {
        // TopicTitleBean always returns 1, so this delegate claims every such item.
        return item.getStateType() == 1;
    }

    @Override
    public void convert(RecycleViewHolder holder, TopicTitleBean topicTitleBean, int position) {
        TextView textView= (TextView) holder.getView(R.id.headerTitleTxt);
        textView.setText(topicTitleBean.topicTitle);
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
