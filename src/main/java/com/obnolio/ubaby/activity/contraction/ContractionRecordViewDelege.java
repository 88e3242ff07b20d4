/*
 * Binds one contraction record to a row of the history list, filling four text views from the
 * record's preformatted strings and its start time rendered as HH:mm:ss.
 */
package com.obnolio.ubaby.activity.contraction;

import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.records.ContractionsModel;
import com.obnolio.ubaby.utils.DateUtils;

public class ContractionRecordViewDelege implements IRecycleItemView<IBaseBean> {

	@Override
	public int getItemViewLayoutId() {
		return R.layout.contraction_item_history;
	}

	@Override
	public boolean isForViewType(IBaseBean item, int position) {
		// Accepting every item makes this delegate handle all rows, whatever their type.
		return true;
	}

	@Override
	public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
	     // Items of any other IBaseBean type are skipped, leaving the row's views as they are.
	     if(iBaseBean instanceof ContractionsModel){
			 ContractionsModel record = (ContractionsModel) iBaseBean;
			 ((TextView)holder.getView(R.id.tv1)).setText(record.dateStr);
			 ((TextView)holder.getView(R.id.tv2)).setText(DateUtils.getFriendlyDate(record.startTime, "HH:mm:ss"));
			 ((TextView)holder.getView(R.id.tv3)).setText(record.durationStr);
			 ((TextView)holder.getView(R.id.tv4)).setText(record.endureStr);
		 }
	}

	@Override
	public void onCreateView(RecycleViewHolder holder) {

	}

}
