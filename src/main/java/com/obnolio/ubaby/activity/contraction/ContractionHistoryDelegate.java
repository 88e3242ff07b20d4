/*
 * Item delegate for the contraction history rows. It accepts any item and uses the
 * contraction_item_history layout. It binds only ContractionsModel items, filling four text views
 * with dateStr, the start time as HH:mm:ss, durationStr and endureStr.
 */
package com.obnolio.ubaby.activity.contraction;

import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.records.ContractionsModel;
import com.obnolio.ubaby.utils.TimeUtils;

public class ContractionHistoryDelegate implements ItemDelegate<ViewStateProvider>{
    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    @Override
    public boolean isForViewType(ViewStateProvider item, int position) {
        return matchesItem(item, position);
    }

    @Override
    public void convert(RecyclerViewHolder holder, ViewStateProvider item, int position) {
        bindItem(holder, item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.contraction_item_history;
    }

    /**
     * Returns true for any item and position, so isForViewType never rejects a row.
     */
    public boolean matchesItem(ViewStateProvider item, int position){
        return true;
    }

    public void bindItem(RecyclerViewHolder holder, ViewStateProvider item, int position){
        // Items of any other type are skipped, and their text views are left as inflated.
        if(item instanceof ContractionsModel){
            // startTime is formatted by the same TimeUtils helper that ContractionTimer feeds with
            // its millisecond stamp divided by 1000.
            ContractionsModel model = (ContractionsModel) item;
            ((TextView)holder.getView(R.id.tv1)).setText(model.dateStr);
            ((TextView)holder.getView(R.id.tv2)).setText(TimeUtils.formatSecondsWithPattern(model.startTime,"HH:mm:ss"));
            ((TextView)holder.getView(R.id.tv3)).setText(model.durationStr);
            ((TextView)holder.getView(R.id.tv4)).setText(model.endureStr);
        }
    }
}
