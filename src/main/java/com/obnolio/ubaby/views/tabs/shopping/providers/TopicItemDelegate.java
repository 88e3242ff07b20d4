/*
 * Binds TopicBean entries into a topic list row for a delegate-based RecyclerView adapter. The
 * title, group title, view count, reply count and creation time are shown as text, followed by
 * either the plain content text or a picture grid. isMatch accepts every item, so any item passed
 * to this delegate's type check is cast to TopicBean.
 */
package com.obnolio.ubaby.views.tabs.shopping.providers;

import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.dayima.v2.adapter.PictureGridAdapter;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class TopicItemDelegate implements ItemDelegate{

    /**
     * A quarter of the screen width after subtracting 60dp. For example, (1080 - 180) / 4 = 225
     * when dpToPx(60) is 180.
     */
    final int itemWidth = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(60.0F)) / 4;
    @Override
    public void convert(RecyclerViewHolder holder, Object item, int position) {
        convertItem(holder, (TopicBean) item, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isMatch((TopicBean) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.brand_product_topic_list_item;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    public boolean isMatch(TopicBean item, int position) {
        return true;
    }

    public void convertItem(RecyclerViewHolder holder, final TopicBean itemData, final int position) {
        ((TextView)holder.getView(R.id.group_topic_topic_title)).setText(itemData.title);
        ((TextView)holder.getView(R.id.group_topic_sender)).setText(itemData.groupTitle);
        ((TextView)holder.getView(R.id.group_topic_first_browse)).setText(itemData.viewnum);
        ((TextView)holder.getView(R.id.group_topic_replies)).setText(itemData.replynum);
        ((TextView)holder.getView(R.id.group_topic_post_time)).setText(itemData.createtime);
        // With no pictures, the row shows the content text and hides the grid. With one or more,
        // it hides the text and shows a new PictureGridAdapter over the picture list. Both
        // branches set both visibilities because rows are reused.
        if(itemData.pictures.size() < 1){
            holder.getView(R.id.topic_content).setVisibility(View.VISIBLE);
            holder.getView(R.id.topic_list_img_grid).setVisibility(View.GONE);
            ((TextView)holder.getView(R.id.topic_content)).setText(itemData.content);
        }else{
            holder.getView(R.id.topic_content).setVisibility(View.GONE);
            holder.getView(R.id.topic_list_img_grid).setVisibility(View.VISIBLE);
            ((AddImgGridView) holder.getView(R.id.topic_list_img_grid)).setAdapter(new PictureGridAdapter(itemData.pictures));
        }

    }
}
