/*
 * Binds ProductModel entries into RecyclerView cells that show a banner image loaded through
 * GlideUtils, a title and an optional content line, and sends cell clicks to an optional listener.
 * The image size is computed once from the screen width, and the load configuration is built on
 * the first bind and then shared by every later bind.
 */
package com.obnolio.ubaby.activity.userservice.models;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.views.VipProductViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VipProductAdapter extends RecyclerView.Adapter<VipProductViewHolder> {
    GlideLoadConfig config;
    private List<ProductModel> datalist=new ArrayList<>();
    /**
     * Screen width minus Misc.dip2px(32), fixed when the class loads: if the width is 1080 and
     * dip2px(32) returns 96, imgWidth is 984 and images are requested at 984 x 492.
     */
    static final int imgWidth = Misc.getScreenWidth() - Misc.dip2px(32);
    OnItemClickListener listener;
    public VipProductAdapter(List<ProductModel> list) {
        this.datalist = list;
    }

    @Override
    public VipProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VipProductViewHolder(Misc.inflate(R.layout.usermember_vip_product_item_layout, parent));
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final VipProductViewHolder holder, final int position) {
        final ProductModel item = datalist.get(position);

        // Built once per adapter and reused, with a 2:1 size override and the same drawable as
        // both placeholder and error image.
        if(config==null){
            GlideLoadConfig.OverrideSize Size = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth / 2);
            config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setSize(Size)
                    .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                    .setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();
        }
        GlideUtils.loadStringRes(holder.iconIv,item.productImg,config,null);
        holder.titleTxt.setText(item.title);
        // Null or empty content hides the line with GONE so it takes no space; otherwise it is
        // made visible again, since a recycled holder may still be hidden from an earlier item.
        if (!TextUtils.isEmpty(item.content)) {
            holder.contentTxt.setVisibility(View.VISIBLE);
            holder.contentTxt.setText(item.content);
        } else {
            holder.contentTxt.setVisibility(View.GONE);
        }
        if (listener != null) {
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, holder, item, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }
}
