/*
 * Feeds a RecyclerView with baby entries. It inflates one row layout per holder and fills it from
 * the list passed to setDataList. Each bind shows either a local icon or a remote circular
 * thumbnail, sets the name and the selected state, and passes row clicks to an optional listener
 * along with the bound position.
 */
package com.obnolio.ubaby.activity.baby.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.event.BabyInfoModel;

import java.util.List;

public class HBabyListAdapter extends RecyclerView.Adapter<BabyInfoItemViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private List<BabyInfoModel> dataList;
    /**
     * Circular avatar config that uses the boy drawable as both placeholder and error image. It is
     * chosen when babySex is 0; any other value uses girlconfig.
     */
    GlideLoadConfig boyconfig=GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setCropCircle(true).setPlaceHolderResId(R.drawable.add_icon_boy).setErrorResId(R.drawable.add_icon_boy).build();
    GlideLoadConfig girlconfig=GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setCropCircle(true).setPlaceHolderResId(R.drawable.add_icon_girl).setErrorResId(R.drawable.add_icon_girl).build();
    public void setmOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }
    /**
     * Keeps the caller's list by reference and does not notify the adapter, so the caller must
     * trigger a refresh after setting or changing the list.
     */
    public void setDataList(List<BabyInfoModel> list){
        this.dataList =list;
    }
    @Override
    public BabyInfoItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= Misc.inflate(R.layout.baby_horizontal_base_item_layout,parent);
        return new BabyInfoItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(BabyInfoItemViewHolder holder, final int position) {
        if(dataList!=null){
            BabyInfoModel item=dataList.get(position);
            // Entries with bid 0 show the local drawable in babyIconRes and hide the circle view.
            // Any other bid shows the circle and loads a thumbnail of headIcon requested at 58dp
            // square.
            if(item.bid==0){
                GlideUtils.loadResId(holder.headerIcon,item.babyIconRes,null,null);
                holder.iconCirclrTv.setVisibility(View.GONE);
            }else{
                holder.iconCirclrTv.setVisibility(View.VISIBLE);
                String thumUrl= PICOSSUtils.getThumbUrl(item.headIcon, Misc.dip2px(58f),Misc.dip2px( 58f), 100,1,1);
                GlideUtils.loadStringRes(holder.headerIcon,thumUrl, item.babySex==0?boyconfig:girlconfig,null);
            }
            holder.babyNameTxt.setText(item.babyName);
            // A new listener is attached on every bind and captures this position. Clicks are
            // dropped while no listener is set.
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener!=null){
                        mOnItemClickListener.onItemClick(view,position);
                    }
                }
            });
            // Copies isSelected onto both views' selected state, so a rebind after changing
            // isSelected updates them.
            holder.babyNameTxt.setSelected(item.isSelected);
            holder.iconCirclrTv.setSelected(item.isSelected);
        }
    }

    @Override
    public int getItemCount() {
        return dataList==null?0:dataList.size();
    }
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
