/*
 * Shows a list of BabyInfoModel entries as horizontal items, each with an icon and a name, and
 * loads the icons through GlideImageLoader. The host passes the list with setItems and a click
 * callback with setOnItemClickListener. onCreateViewHolder and onBindViewHolder forward to the
 * public createItemViewHolder and bindViewHolder, which inflate and fill a BabyInfoViewHolder.
 * setItems only swaps the reference, so the caller must call notifyDataSetChanged itself.
 */
package com.obnolio.ubaby.activity.baby.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.event.BabyInfoModel;

import java.util.List;

public class BabyInfoAdapter extends RecyclerView.Adapter{

    private List<BabyInfoModel> items ;
    private OnItemClickListener itemClickListener;

    /**
     * Both option sets are built once per adapter. Each one center-crops and shows a sex-specific
     * drawable while loading and on error, and bindViewHolder picks between them by babySex.
     */
    ImageRequestOptions maleOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).centerCrop(true)
            .placeholder(R.drawable.add_icon_boy).error(R.drawable.add_icon_boy)
            .build();
    ImageRequestOptions femaleOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).centerCrop(true)
            .placeholder(R.drawable.add_icon_girl).error(R.drawable.add_icon_girl)
            .build();


    public BabyInfoAdapter() {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Stores the reference only and does not notify the RecyclerView, so the items appear only
     * after a later notify call.
     */
    public void setItems(List<BabyInfoModel> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BabyInfoViewHolder) holder, position);
    }

    public BabyInfoViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        View itemView = MiscUtils.inflateViewInGroup(R.layout.baby_horizontal_base_item_layout, parent);
        return new BabyInfoViewHolder(itemView);
    }

    public void bindViewHolder(final BabyInfoViewHolder holder, final int position){
        // With no list set, getItemCount returns 0, so this guard only matters if a bind comes
        // before setItems.
        if(items == null){ return;}

        final BabyInfoModel model  = items.get(position);

        // A bid of 0 shows the local babyIconRes resource and hides circleIcon. Any other bid
        // loads headIcon from a sized URL.
        if (model.bid == 0) {
            GlideImageLoader.load(holder.icon,Integer.valueOf(model.babyIconRes),null,null);
            holder.circleIcon.setVisibility(View.GONE);
        } else {
            holder.circleIcon.setVisibility(View.VISIBLE);
            // Width and height are both 58dp converted to pixels, so the requested image matches
            // the item's icon size on this screen.
            String imgurl = LinkBuilder.buildSizedUrl(model.headIcon, MiscUtils.dpToPx(58.0f), MiscUtils.dpToPx(58.0f), 100, 1, 1);
            // babySex 0 selects the boy drawable; every other value selects the girl drawable.
            ImageRequestOptions options = model.babySex==0?maleOptions:femaleOptions;
            GlideImageLoader.load(holder.icon, imgurl, options, null);
        }
        holder.title.setText(model.babyName);
        // A new listener replaces the old one on each bind, so a recycled holder reports the
        // position captured for its current item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(v, position);
                }
            }
        });

        // isSelected drives the selected state of both the title and the circle badge.
        holder.title.setSelected(model.isSelected);
        holder.circleIcon.setSelected(model.isSelected);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }



    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
