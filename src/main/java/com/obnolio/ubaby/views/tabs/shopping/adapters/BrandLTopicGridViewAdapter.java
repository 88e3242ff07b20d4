/*
 * RecyclerView adapter for BrandItem topic cards, each showing a rounded-border picture, a round
 * avatar, a title, a number and a nickname. Each bind builds two Glide configs, one for item.pic
 * and one for item.headIcon, then fills the text fields and sends taps on the root to an optional
 * listener. A null list gives zero items.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.BorderRound;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.tabs.goodstab.BrandItem;

import java.util.List;

public class BrandLTopicGridViewAdapter extends RecyclerView.Adapter<BrandLTopicItemViewHolder> {
    /**
     * Stored exactly as passed in and read directly by binding, by click handling and by
     * getItemCount.
     */
    private List<BrandItem> dataList;

    public interface OnItemClickListener {
        void onItemClick(View view, BrandItem data);
    }

    public BrandLTopicGridViewAdapter(List<BrandItem> list) {
        dataList = list;

    }

    /**
     * Null until set, and taps do nothing while it is unset.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public BrandLTopicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = Misc.inflate(R.layout.nbrand_topic_child_item_viewprovider, parent);
        return new BrandLTopicItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrandLTopicItemViewHolder holder, final int position) {
        // With a null list getItemCount returns 0, so binding only reaches this point for a
        // non-null list.
        if (dataList != null) {
            final BrandItem item = dataList.get(position);

            BorderRound borderRound = new BorderRound();
            borderRound.borderColor = 0xffeaeaea;
            borderRound.radius = Misc.dip2px(5);
            GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setBorderItem(borderRound)
                    .setBorderRound(true)
                    .setPlaceHolderResId(R.drawable.home_default_image)
                    .setErrorResId(R.drawable.home_default_image)
                    .build();
            // Picture with a rounded border, which shows home_default_image both while it loads
            // and when it fails.
            GlideUtils.loadStringRes(holder.iv_icon, item.pic, config, null);

            // The avatar is cropped to a circle and shows im_user_avatar_icon while it loads; this
            // config sets no error image of its own.
            GlideLoadConfig iconConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setCropCircle(true).setPlaceHolderResId(R.drawable.im_user_avatar_icon).build();
            GlideUtils.loadStringRes(holder.iv_topic, item.headIcon, iconConfig, null);

            holder.tv_title.setText(item.title);
            // item.number goes into the holder field named tv_price, which the holder looks up
            // from the view with id tv_share.
            holder.tv_price.setText(item.number);
            holder.tv_nick.setText(item.nick);
            // A new listener is set on every bind; the item is looked up from the list only when
            // the tap happens.
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(view,dataList.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
