/*
 * Supplies the items of a scrolling banner of Advert data. The constructor prepares one Glide load
 * config, createView inflates an item layout and keeps its image and label views, and updateUI
 * loads the advert URL into that image and shows the label only for type 2.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.banner.holder.BannerViewHolder;

/**
 * Holds the views from the latest createView call; updateUI writes into these fields, so createView
 * must run first.
 */
public class MissBannerViewHolder implements BannerViewHolder<Advert> {

    ImageView mGlideImageView;
    TextView advertTxt;
    GlideLoadConfig config;

    public MissBannerViewHolder() {
        super();
        // Derived from GlideUtils.defConfig, with one banner drawable serving as both the loading
        // placeholder and the error image.
        config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                .build();
    }

    @Override
    public View createView(Context context) {
        // 返回item的布局
        View view = LayoutInflater.from(context).inflate(R.layout.scroll_banner_item_layout, null);

        mGlideImageView = (ImageView) view.findViewById(R.id.banner_image);
        advertTxt = (TextView) view.findViewById(R.id.advertTxt);

        return view;
    }

    @Override
    public void updateUI(Context context, int position, Advert data) {
        // With a null or empty URL nothing is touched, so the image and label keep the state the
        // previous item left.
        if (!TextUtils.isEmpty(data.getUrl())) {
            GlideUtils.loadStringRes(ApplicationManager.getContext(), mGlideImageView, data.getUrl(), config, null);
            // Type 2 shows the label; any other type, such as 1, hides it.
            if (data.getType() == 2) {
                advertTxt.setVisibility(View.VISIBLE);
            } else {
                advertTxt.setVisibility(View.GONE);
            }
        }
    }
}
