/*
 * Binds dish records to list rows of view type 2, reusing the nurse detail row layout. The first
 * call for a row inflates it and caches its three text views in a DishHolder tag. Later calls with
 * a recycled view only rebind the date, the food name and the dosage.
 */
package com.obnolio.ubaby.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedDishModel;

public class FeedDishAdapter implements ItemProvider{
	
	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.feed_nurse_detail_content_item, null);
			DishHolder holder = new DishHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.recordTitleTxt);
			holder.resultView = (TextView) convertView.findViewById(R.id.recordResultTxt);
			holder.explainView = (TextView) convertView.findViewById(R.id.recordExplainTxt);
			convertView.setTag(holder);
		}
		DishHolder holder = (DishHolder) convertView.getTag();
		if(item != null){
			FeedDishModel dishModel = (FeedDishModel) item;
			if(dishModel != null){
				holder.dateView.setText(dishModel.dateStr);
				holder.resultView.setText(dishModel.foodName);
				// A dosage of 0 shows "--" rather than "0g". Any other value, such as 30, shows as
				// "30g".
				if(dishModel.dosage == 0){
					holder.explainView.setText("--");
				}else {
					holder.explainView.setText(dishModel.dosage + "g");
				}
			}
		}
		return convertView;
	}
	
	class DishHolder{
		TextView dateView;
		TextView resultView;
		TextView explainView;
	}
}
