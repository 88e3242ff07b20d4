/*
 * Binds a FeedNurseModel into a care record row, with the formatted timeKey as title,
 * nurseTypeDesc as result and feedResult as explanation.
 */
package com.obnolio.ubaby.record.view.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedNurseModel;
import com.obnolio.ubaby.utils.BabyUtil;

/**
 * 奶相关的详细记录上的奶记录--护理记录
 */
public class FeedNurseDetailContentViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		// Uses the same row layout and view ids as the supplementary-food provider. A reused row
		// gets its cached holder from the tag instead of searching the view tree again.
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_nurse_detail_content_item, null);
			holder = new Holder();
			holder.recordTitleTxt = (TextView) convertView.findViewById(R.id.recordTitleTxt);
			holder.recordResultTxt = (TextView) convertView.findViewById(R.id.recordResultTxt);
			holder.recordExplainTxt = (TextView) convertView.findViewById(R.id.recordExplainTxt);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// With null data no text is changed, so a recycled row keeps its earlier contents.
		if (data != null) {
			FeedNurseModel item = (FeedNurseModel) data;
			if (item != null) {
				holder.recordTitleTxt.setText(BabyUtil.getHHSSStr(item.timeKey));
				holder.recordResultTxt.setText(item.nurseTypeDesc);
				holder.recordExplainTxt.setText(item.feedResult);
			}
		}

		return convertView;
	}

	class Holder {
		TextView recordTitleTxt;
		TextView recordResultTxt;
		TextView recordExplainTxt;

	}

}
