/*
 * Shows VipPriceBean entries as selectable price cells in a RecyclerView: each bound cell takes
 * its selected state from the bean's isChecked flag and shows its price and title, and clicks go
 * to the listener passed to setListener.
 */
package com.obnolio.ubaby.activity.userservice.models;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.beans.VipPriceBean;
import com.obnolio.ubaby.activity.userservice.views.CoinItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CoinCellAdapter extends RecyclerView.Adapter<CoinItemViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, so count and contents come from the
     * caller's own list, not a copy.
     */
    private List<VipPriceBean> datalist=new ArrayList<>();
    OnItemClickListener listener;
    public CoinCellAdapter(List<VipPriceBean> list) {
        this.datalist = list;
    }

    @Override
    public CoinItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CoinItemViewHolder(Misc.inflate(R.layout.usermember_vip_widget_item2_layout, parent));
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final CoinItemViewHolder holder, final int position) {
        final VipPriceBean item = datalist.get(position);
        // The highlight follows isChecked alone, so it changes only when that flag changes and the
        // cell is bound again.
        holder.itemRootView.setSelected(item.isChecked);
        holder.priceTxt.setText(item.price);
        holder.titleTxt.setText(item.title);
        // The listener is read at bind time, so set it before cells are bound for their clicks to
        // reach it.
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
