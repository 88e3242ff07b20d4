/*
 * RecyclerView adapter that shows member benefits, one row per entry, each row inflated from the
 * same item layout into a VipItemViewHolder. Binding copies a benefit's selected flag, price and
 * name into the row. If a click listener has been set, binding also forwards taps to it with the
 * row's benefit and position.
 */
package com.obnolio.ubaby.activity.userservice.models;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.model.MemberBenefit;
import com.obnolio.ubaby.activity.userservice.views.VipItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MemberItemAdapter extends RecyclerView.Adapter {
    private List<MemberBenefit> items = new ArrayList<>();

    public MemberItemAdapter(List<MemberBenefit> items) {
        // Keeps the caller's list reference itself and replaces the empty default; later changes
        // to that list show only after a notify call, and a null list makes getItemCount throw.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        VipItemViewHolder holdItem = (VipItemViewHolder) holder;
        bindItem(holdItem, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public VipItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new VipItemViewHolder(MiscUtils.inflateViewInGroup(R.layout.usermember_vip_widget_item2_layout, parent));
    }

    ItemClickListener itemListener;

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void bindItem(final VipItemViewHolder holder, final int position) {
        final MemberBenefit benefit = items.get(position);
        holder.vipItemRootView.setSelected(benefit.selected);
        holder.servicePriceTxt.setText(benefit.price);
        holder.vipTitleTxt.setText(benefit.name);
        // The listener is read at bind time, so rows bound before setItemListener get no click
        // handler until they are bound again.
        if (itemListener != null) {
            holder.vipItemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(v, holder, benefit, position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
