/*
 * Binds a FeedHushModel into a soothing record row, showing its timeKey formatted by
 * BabyUtil.getHHSSStr and its desc text.
 */
package com.obnolio.ubaby.record.view.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedHushModel;
import com.obnolio.ubaby.utils.BabyUtil;

/**
 * 有关喂养的详细记录上的安抚记录
 */
public class FeedHushDetailContentViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		Holder holder;
		// Inflation and view lookups run only for a new row; a reused row gets its holder back
		// from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_hush_detail_content_item, null);
			holder = new Holder();
			holder.tv_recordTime = (TextView) convertView.findViewById(R.id.tv_recordTime);
			holder.tv_recordColor = (TextView) convertView.findViewById(R.id.tv_recordColor);
			holder.tv_recordContentColor = (TextView) convertView.findViewById(R.id.tv_recordContentColor);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Null data leaves the recycled row's previous texts in place. An object that is not a
		// FeedHushModel fails the cast with ClassCastException.
		if (data != null) {
			FeedHushModel item = (FeedHushModel) data;
			if (item != null) {
				holder.tv_recordTime.setText(BabyUtil.getHHSSStr(item.timeKey));
				holder.tv_recordContentColor.setText(item.desc);
			}
		}

		return convertView;
	}

	class Holder {
		TextView tv_recordTime;
		TextView tv_recordColor;
		TextView tv_recordShape;
		TextView tv_recordContentColor;
	}

}
