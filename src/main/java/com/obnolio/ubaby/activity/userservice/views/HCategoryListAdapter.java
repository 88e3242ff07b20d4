/*
 * Binds a horizontal list of tool categories in one of two modes, set by which setDataList
 * overload was called. The one-argument form keeps the plain mode: 51 dp icons with the default
 * image placeholder. The three-argument form switches to the VIP mode, with its own row layout, an
 * icon size given in dp, the head placeholder and left margins. Each bind sets the title, loads
 * the icon from the item's tname field and sends row clicks to the listener with their position.
 */
package com.obnolio.ubaby.activity.userservice.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.ToolBean;

import java.util.List;

/**
 * 横向显示的列表项目
 */

public class HCategoryListAdapter extends RecyclerView.Adapter<CategoryItemViewHolder> {

    private GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(Misc.dip2px(51), Misc.dip2px(51));
    private GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setPlaceHolderResId(R.drawable.home_default_image) // 占位图
                                                                                                    .setErrorResId(R.drawable.home_default_image)
                                                                                                    .setSize(overrideSize)
                                                                                                    .build();
    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mListener) {
        this.mOnItemClickListener = mListener;
    }

    private List<ToolBean> dataList;
    /**
     * Once the three-argument setDataList sets this to 1, the one-argument form does not set it
     * back.
     */
    private int type = 0;//0.是普通分类；1.是viplist分类

    public void setDataList(List<ToolBean> data) {
        dataList = data;
    }

    /**
     * Call this before rows are created: onCreateViewHolder reads type only when a holder is made,
     * so holders already built keep the plain layout. For example, iw 60 and ih 40 request images
     * of dip2px(60) by dip2px(40) pixels.
     */
    public void setDataList(List<ToolBean> data, int iw, int ih) {
        dataList = data;
        type = 1;
        overrideSize = new GlideLoadConfig.OverrideSize(Misc.dip2px(iw), Misc.dip2px(ih));
        config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                .setPlaceHolderResId(R.drawable.me_head) // 占位图
                .setErrorResId(R.drawable.me_head) // 错误图
                .setSize(overrideSize)
                .build();
    }

    @Override
    public CategoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryItemViewHolder holder;
        if (type > 0) {
            View view = Misc.inflate(R.layout.shopping_category_vip_item_layout, parent);
            holder = new CategoryItemViewHolder(view);
        } else {
            View view = Misc.inflate(R.layout.shopping_category_item_layout, parent);
            holder = new CategoryItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final CategoryItemViewHolder holder, final int position) {
        if (dataList != null) {
            holder.titleTxt.setText(dataList.get(position).getTitle());
            GlideUtils.loadStringRes(holder.iconIV, dataList.get(position).getTname(),config,null);
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            // In VIP mode the first row gets a 20 dp left margin and later rows 10 dp, so the list
            // starts inset and the rows after it are spaced evenly. The cast needs the root's
            // layout params to be margin params.
            if (type > 0) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemRootView.getLayoutParams();
                if (position > 0) {
                    lp.setMargins(Misc.dip2px(10),0,0,0);
                } else {
                    lp.setMargins(Misc.dip2px(20),0,0,0);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
