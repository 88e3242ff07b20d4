/*
 * Binds a FeedSleepModel into a two-text sleep record row, showing the timeKey formatted by
 * BabyUtil.getHHSSStr and the feedResult text.
 */
package com.obnolio.ubaby.record.view.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedSleepModel;
import com.obnolio.ubaby.utils.BabyUtil;

/**
 * 有关喂养的详细记录上的睡眠记录
 */
public class FeedSleepDetailContentViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		Holder holder;
		// Only a newly inflated row runs the view lookups; the holder tagged on it serves every
		// later reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_sleep_detail_content_item, null);
			holder = new Holder();
			holder.recordTitleTxt = (TextView) convertView.findViewById(R.id.recordTitleTxt);
			holder.recordResultTxt = (TextView) convertView.findViewById(R.id.recordResultTxt);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Null data leaves a recycled row's texts as they were, and any other type fails the cast.
		if (data != null) {
			FeedSleepModel item = (FeedSleepModel) data;
			if (item != null) {
				holder.recordTitleTxt.setText(BabyUtil.getHHSSStr(item.timeKey));
				holder.recordResultTxt.setText(item.feedResult);
			}
		}

		return convertView;
	}

	class Holder {
		TextView recordTitleTxt;
		TextView recordResultTxt;

	}

}
