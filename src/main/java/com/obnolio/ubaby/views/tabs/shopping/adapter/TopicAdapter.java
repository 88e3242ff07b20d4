/*
 * Shows GoodsItem entries as topic cards in a RecyclerView. Each card has a cover image, a
 * circular author avatar, the description, the like count and a nickname. createItemViewHolder
 * inflates the card layout into a TopicViewHolder, and bindItemViewHolder fills it. A click on the
 * card's root view passes the item at that position to the registered listener. A null list counts
 * as empty.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.tabs.goodstab.GoodsItem;

import java.util.List;

/**
 * 专题的Adater
 */

public class TopicAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener;
    private List<GoodsItem> items;

    public interface OnItemClickListener {
        void onItemClick(View view, GoodsItem item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only ever returns a TopicViewHolder.
        bindItemViewHolder((TopicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TopicAdapter(List<GoodsItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 子viewholder
     *
     * @param parent   父节点
     * @param viewType 子view类型
     * @return
     */
    public TopicViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
        View view = MiscUtils.inflateViewInGroup(R.layout.nbrand_topic_child_item_viewprovider, parent);
        return new TopicViewHolder(view);
    }

    public void bindItemViewHolder(TopicViewHolder itemHolder, final int position) {
        if (items != null) {
            GoodsItem itemData = items.get(position);
            DividerConfig dividerConfig = new DividerConfig();
            dividerConfig.color = 0xffeaeaea;
            dividerConfig.spacing = MiscUtils.dpToPx(5.0F);

            // The cover uses center crop with the decoration color and 5dp spacing set above. The
            // default home image serves as both placeholder and error image.
            ImageRequestOptions imageRequestOptions= ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setDecoration(dividerConfig).centerCrop(true).placeholder(R.drawable.home_default_image).error(R.drawable.home_default_image).build();
            GlideImageLoader.load(itemHolder.productImage, itemData.image, imageRequestOptions,null);

            // The avatar is cropped to a circle and shows the default avatar icon while loading;
            // no error image is set for it.
            ImageRequestOptions avateOptions= ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(R.drawable.im_user_avatar_icon).build();
            GlideImageLoader.load(itemHolder.avatarImage, itemData.icon, avateOptions,null);

            itemHolder.contentText.setText(itemData.desc);
            // The like count is written into the view held as shareText.
            itemHolder.shareText.setText(itemData.likeCount);
            itemHolder.nickText.setText(itemData.nick);
            // The listener field is read at click time, so a listener set after binding still
            // applies.
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, items.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return items == null ? 0 : items.size();
    }
}
