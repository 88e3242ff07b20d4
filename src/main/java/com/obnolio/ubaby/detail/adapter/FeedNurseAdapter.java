/*
 * Binds FeedNurseModel records to view type 2 rows of the nurse detail layout: a clock time
 * formatted from the time key, the nursing type description and the feed result. A NurseHolder
 * caching the three text views is stored as the tag when the row is first inflated. Every later
 * call reads it back.
 */
package com.obnolio.ubaby.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedNurseModel;
import com.obnolio.ubaby.utils.BabyDateUtils;

public class FeedNurseAdapter implements ItemProvider{

	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_nurse_detail_content_item, null);
			NurseHolder holder = new NurseHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.recordTitleTxt);
			holder.typeView = (TextView) convertView.findViewById(R.id.recordResultTxt);
			holder.resultView = (TextView) convertView.findViewById(R.id.recordExplainTxt);
			convertView.setTag(holder);
		}
		NurseHolder holder = (NurseHolder) convertView.getTag();
		if (item != null) {
			FeedNurseModel nurseModel = (FeedNurseModel) item;
			if (nurseModel != null) {
				// The layout ids differ from what they show here: the title text holds the time,
				// the result text holds the type, and the explain text holds the result.
				holder.timeView.setText(BabyDateUtils.formatClock(nurseModel.timeKey));
				holder.typeView.setText(nurseModel.nurseTypeDesc);
				holder.resultView.setText(nurseModel.feedResult);
			}
		}
		return convertView;
	}

	class NurseHolder {
		TextView timeView;
		TextView typeView;
		TextView resultView;
	}
}
