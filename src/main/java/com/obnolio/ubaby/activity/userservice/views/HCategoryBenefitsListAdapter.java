/*
 * Binds a horizontal list of benefit tools, each row showing a title and two icons loaded through
 * Glide, one for the normal state and one for the checked state. The caller supplies the list and
 * a click listener. On each bind, the item's isChecked flag picks which icon is visible and
 * whether the title is selected, and a click reports that row's position back. When no list has
 * been set, the adapter shows no rows.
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
 * 会员权益横向页面项目
 */

public class HCategoryBenefitsListAdapter extends RecyclerView.Adapter<CategoryItemViewHolder> {

    /**
     * Icons are requested at 51 dp square, converted to pixels once when the adapter is built, and
     * the head image covers both loading and failure.
     */
    private GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(Misc.dip2px(51), Misc.dip2px(51));
    private GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                                                    .setPlaceHolderResId(R.drawable.me_head) // 占位图
                                                    .setErrorResId(R.drawable.me_head) // 错误图
                                                    .setSize(overrideSize).build();
    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mListener) {
        this.mOnItemClickListener = mListener;
    }

    private List<ToolBean> dataList;

    /**
     * Only swaps the reference; the caller has to notify the adapter before the new data shows.
     */
    public void setDataList(List<ToolBean> data) {
        dataList = data;
    }

    @Override
    public CategoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = Misc.inflate(R.layout.shopping_category_benefits_item_layout, parent);
        return new CategoryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryItemViewHolder holder, final int position) {
        if (dataList != null) {
            ToolBean data = dataList.get(position);
            holder.titleTxt.setText(data.getTitle());
            GlideUtils.loadStringRes(holder.iconIV, data.getIcon(),config,null);
            // The checked icon comes from the item's hcode field; both images load on every bind,
            // and visibility alone decides which one is seen.
            GlideUtils.loadStringRes(holder.checkedIconIV, data.getHcode(),config,null);
            if (data.isChecked) {
                holder.iconIV.setVisibility(View.GONE);
                holder.checkedIconIV.setVisibility(View.VISIBLE);
                holder.titleTxt.setSelected(true);
            } else {
                holder.iconIV.setVisibility(View.VISIBLE);
                holder.checkedIconIV.setVisibility(View.GONE);
                holder.titleTxt.setSelected(false);
            }
            // The listener is replaced on each bind and reports the position given to that bind,
            // so the index stays as it was until the row is bound again.
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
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
