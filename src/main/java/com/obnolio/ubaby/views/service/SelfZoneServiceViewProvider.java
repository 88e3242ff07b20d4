/*
 * Binds one service group row from a SelfLinkItem, showing its title, subtitle and head icon.
 * getItemView inflates self_service_item and stores a SelfZoneServiceHolder only when no view is
 * passed in for reuse. The icon is loaded through Glide from the item's url when one is set, and
 * otherwise a default bitmap is shown that the provider creates once and then shares.
 */
package com.obnolio.ubaby.views.service;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.self.SelfLinkItem;

/**
 * @description 服务群
 */
public class SelfZoneServiceViewProvider implements IViewProvider{

    /**
     * Caches the service row's views so a reused row is bound without repeating the lookups.
     */
    class SelfZoneServiceHolder {
        RecyclingImageView headIcon; //服务群 头像
        TextView title;// 群标题
        TextView desc;// 描述
    }
    @Override
    public int getStateType() {
        // Returns the fixed state type 8 that this provider reports through IViewProvider.
        return 8;
    }

    /**
     * Built lazily for the first item without a url and then reused for every later one bound by
     * this provider instance.
     */
    private BitmapDrawable defaultIcon;

    @Override
    public View getItemView(View convertview, LayoutInflater inflater, int position, Object data) {

        SelfZoneServiceHolder holder;
        if (convertview == null) {
            ViewGroup item = (ViewGroup) inflater.inflate(R.layout.self_service_item, null);
            holder = new SelfZoneServiceHolder();
            holder.title = (TextView) item.findViewById(R.id.group_title);
            holder.desc = (TextView) item.findViewById(R.id.group_desc);
            holder.headIcon = (RecyclingImageView) item.findViewById(R.id.head_icon);
            item.setTag(holder);
            convertview = item;
        }

        holder = (SelfZoneServiceHolder) convertview.getTag();

        if (data != null && holder != null) {
            SelfLinkItem service = (SelfLinkItem)data;
            holder.title.setText(service.getTitle());
            holder.desc.setText(service.getSubTitle());
            // This tag is set on the icon view and is separate from the row's own tag, which holds
            // the holder.
            holder.headIcon.setTag(position);
            if (!TextUtils.isEmpty(service.url)) {
                // Copies the default Glide config and changes it to show the default head drawable
                // while loading and on failure. Unlike the member row, this icon is not cropped to
                // a circle.
                GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setErrorResId(R.drawable.forum_acquiesce_head)
                        .setPlaceHolderResId(R.drawable.forum_acquiesce_head).build();
                GlideUtils.loadStringRes(ApplicationManager.getContext(), holder.headIcon, service.url, config, null);
            } else {
                if (defaultIcon == null) {
                    defaultIcon = new BitmapDrawable(BitmapEffects.GroupIconSquareEffect.getDefault());
                }
                holder.headIcon.setImageDrawable(defaultIcon);
            }

        }
        return convertview;
    }
}
