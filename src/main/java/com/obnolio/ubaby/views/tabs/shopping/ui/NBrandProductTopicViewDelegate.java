/*
 * RecyclerView item delegate that renders every TopicBean as a forum topic row with title, group,
 * view and reply counts and creation time. When the topic has no pictures the row shows the text
 * content. Otherwise it hides the text and fills an image grid with a new TopicInnerPicListAdapter
 * on each bind.
 */
package com.obnolio.ubaby.views.tabs.shopping.ui;

import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.dayima.v2.adapter.TopicInnerPicListAdapter;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

public class NBrandProductTopicViewDelegate implements IRecycleItemView<TopicBean> {

    final int ingWidth = (Misc.getScreenWidth() - Misc.dip2px(60)) / 4;

    @Override
    public int getItemViewLayoutId() {
        return R.layout.brand_product_topic_list_item;
    }

    @Override
    public boolean isForViewType(TopicBean item, int position) {
       // Accepts every TopicBean, so in a multi-type adapter this delegate matches any item of
       // this type.
       return true;
    }

    @Override
    public void convert(RecycleViewHolder holder, TopicBean topicBean, int position) {
        ((TextView) holder.getView(R.id.group_topic_topic_title)).setText(topicBean.title);
        ((TextView) holder.getView(R.id.group_topic_sender)).setText(topicBean.groupTitle);
        ((TextView) holder.getView(R.id.group_topic_first_browse)).setText(topicBean.viewnum);
        ((TextView) holder.getView(R.id.group_topic_replies)).setText(topicBean.replynum);
        ((TextView) holder.getView(R.id.group_topic_post_time)).setText(topicBean.createtime);
        // pictures must be non-null, since its size is read here; an empty list selects the
        // text-only layout.
        if (topicBean.pictures.size() < 1) {
            holder.getView(R.id.topic_content).setVisibility(View.VISIBLE);
            holder.getView(R.id.topic_list_img_grid).setVisibility(View.GONE);
            ((TextView) holder.getView(R.id.topic_content)).setText(topicBean.content);
        } else {
            // With pictures present the text is hidden and the grid shown, and a new adapter is
            // created on each bind for that topic's pictures.
            holder.getView(R.id.topic_content).setVisibility(View.GONE);
            holder.getView(R.id.topic_list_img_grid).setVisibility(View.VISIBLE);
            ((AddImgGridView) holder.getView(R.id.topic_list_img_grid)).setAdapter(new TopicInnerPicListAdapter(topicBean.pictures));
        }
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
