/*
 * Binds FeedHushModel records to view type 2 rows. The record's time key is formatted as a clock
 * string through BabyDateUtils, and its description fills the content field. Each row is inflated
 * once, and its text views are cached in a HushHolder kept as the view tag for reuse.
 */
package com.obnolio.ubaby.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedHushModel;
import com.obnolio.ubaby.utils.BabyDateUtils;

public class FeedHushAdapter implements ItemProvider{

	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_hush_detail_content_item, null);
			HushHolder holder = new HushHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_recordTime);
			holder.colorView = (TextView) convertView.findViewById(R.id.tv_recordColor);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_recordContentColor);
			convertView.setTag(holder);
		}
		HushHolder holder = (HushHolder) convertView.getTag();
		// When the item is null, the recycled row keeps whatever it showed before.
		if (item != null) {
			FeedHushModel hushModel = (FeedHushModel) item;
			if (hushModel != null) {
				holder.timeView.setText(BabyDateUtils.formatClock(hushModel.timeKey));
				holder.contentView.setText(hushModel.desc);
			}
		}
		return convertView;
	}

	class HushHolder {
		TextView timeView;
		TextView colorView;
		TextView contentView;
	}
}
