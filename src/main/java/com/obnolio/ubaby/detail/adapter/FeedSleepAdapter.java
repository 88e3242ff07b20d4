/*
 * Binds FeedSleepModel records to view type 2 rows with two text fields. One is a clock time that
 * BabyDateUtils formats from the record's time key, and the other is its feed result. The row is
 * inflated once and its views are cached in a SleepHolder tag, so recycled rows only rebind text.
 */
package com.obnolio.ubaby.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedSleepModel;
import com.obnolio.ubaby.utils.BabyDateUtils;

public class FeedSleepAdapter implements ItemProvider{

	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.feed_sleep_detail_content_item, null);
			SleepHolder holder = new SleepHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.recordTitleTxt);
			holder.resultView = (TextView) convertView.findViewById(R.id.recordResultTxt);
			convertView.setTag(holder);
		}
		SleepHolder holder = (SleepHolder) convertView.getTag();
		// A null item leaves the reused row's earlier text in place.
		if(item != null){
			FeedSleepModel sleepModel = (FeedSleepModel) item;
			if(sleepModel != null){
				holder.timeView.setText(BabyDateUtils.formatClock(sleepModel.timeKey));
				holder.resultView.setText(sleepModel.feedResult);
			}
		}
		return convertView;
	}
	
	class SleepHolder{
		TextView timeView;
		TextView resultView;
	}
}
