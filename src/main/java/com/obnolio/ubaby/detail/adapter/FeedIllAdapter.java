/*
 * Binds illness records to view type 2 rows that show a date and a result, and makes the third
 * text view open FeedBabyIllContentShow for that record. Rows are inflated once with an IllHolder
 * cached as the tag. The click listener is set again on every bind, so a recycled row always opens
 * the item it currently shows.
 */
package com.obnolio.ubaby.detail.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.babyill.FeedBabyIllContentShow;
import com.obnolio.ubaby.model.baby.ill.FeedIllDetailListItemDataModel;

public class FeedIllAdapter implements ItemProvider{

	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.feed_ill_detail_content_item, null);
			IllHolder holder = new IllHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.recordTitleTxt);
			holder.resultView = (TextView) convertView.findViewById(R.id.recordResultTxt);
			holder.explainView = (TextView) convertView.findViewById(R.id.recordExplainTxt);
			convertView.setTag(holder);
		}
		IllHolder holder = (IllHolder) convertView.getTag();
		if(item != null){
			FeedIllDetailListItemDataModel illModel = (FeedIllDetailListItemDataModel) item;
			if(illModel != null){
				holder.dateView.setText(illModel.dateStr);
				holder.resultView.setText(illModel.feedResult);
			}
		}
		//点击查看详情
		holder.explainView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The anonymous listener captures this call's item, so the record is cast again
				// here. The launch passes its ill id, sets the IsSelfLook and isFromList flags to
				// true, and starts through MiscUtils with request code 100.
				if(item != null){
					FeedIllDetailListItemDataModel illModel = (FeedIllDetailListItemDataModel) item;
					Intent intent = new Intent(ApplicationManager.getContext(), FeedBabyIllContentShow.class);
					
					intent.putExtra("illContent_id", illModel.illID);
					intent.putExtra("IsSelfLook",true);
					intent.putExtra("isFromList", true);
					MiscUtils.startActivityForResultSafe(intent, 100);
				}
			}
		});
		return convertView;
	}
	
	class IllHolder{
		TextView dateView;
		TextView resultView;
		TextView explainView;
	}
}
