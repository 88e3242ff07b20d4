/*
 * Binds FeedStinkyModel records to view type 2 rows that show a clock time, a color swatch, a
 * color name and a shape name. The color and shape codes are looked up in tables from
 * FeedRecordLogic: stoolColorIcons for the swatch background, and stoolColorNames and
 * stoolShapeNames for the texts. Views are cached in a StinkyHolder tag on first inflation.
 */
package com.obnolio.ubaby.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.model.baby.FeedStinkyModel;
import com.obnolio.ubaby.utils.BabyDateUtils;

public class FeedStinkyAdapter implements ItemProvider{

	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_stinky_detail_content_item, null);
			StinkyHolder holder = new StinkyHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_recordTime);
			holder.colorView = (TextView) convertView.findViewById(R.id.tv_recordColor);
			holder.contentColorView = (TextView) convertView.findViewById(R.id.tv_recordContentColor);
			holder.shapeView = (TextView) convertView.findViewById(R.id.tv_recordShape);
			convertView.setTag(holder);
		}
		StinkyHolder holder = (StinkyHolder) convertView.getTag();
		if (item != null) {
			FeedStinkyModel stinkyModel = (FeedStinkyModel) item;
			if (stinkyModel != null) {
				holder.timeView.setText(BabyDateUtils.formatClock(stinkyModel.timeKey));
				// Only a positive color code sets the swatch. Otherwise the background is
				// cleared.
				if (stinkyModel.stinkyColor > 0) {
					holder.colorView.setBackgroundResource(FeedRecordLogic.stoolColorIcons().get(stinkyModel.stinkyColor));
				} else {
					holder.colorView.setBackgroundResource(0);
				}
				// The name lookups run for every code, including the zero or negative ones that
				// skip the icon table above. For example, color 0 clears the swatch yet still
				// looks up name entry 0.
				holder.contentColorView.setText(FeedRecordLogic.stoolColorNames().get(stinkyModel.stinkyColor));
				holder.shapeView.setText(FeedRecordLogic.stoolShapeNames().get(stinkyModel.stinkyShape));
			}
		}
		return convertView;
	}

	class StinkyHolder {
		TextView timeView;
		TextView colorView;
		TextView contentColorView;
		TextView shapeView;
	}
}
