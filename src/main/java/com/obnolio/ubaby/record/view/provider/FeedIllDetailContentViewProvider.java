/*
 * Shows one baby-illness record row with its date and feed result, and makes the explanation text
 * open the illness detail screen for that record. The click listener is set on every bind and
 * captures the current data, so a recycled row always opens the record it now shows.
 */
package com.obnolio.ubaby.record.view.provider;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.babyill.FeedBabyIllContentShow;
import com.obnolio.ubaby.model.baby.ill.FeedIllDetailListItemDataModel;

/**
 * 有关喂养的详细记录上的宝宝生病
 */
public class FeedIllDetailContentViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, final Object data) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feed_ill_detail_content_item, null);
			holder = new Holder();
			holder.recordTitleTxt = (TextView) convertView.findViewById(R.id.recordTitleTxt);
			holder.recordResultTxt = (TextView) convertView.findViewById(R.id.recordResultTxt);
			holder.recordExplainTxt = (TextView) convertView.findViewById(R.id.recordExplainTxt);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (data != null) {
			FeedIllDetailListItemDataModel item = (FeedIllDetailListItemDataModel) data;
			if (item != null) {
				holder.recordTitleTxt.setText(item.dateStr);
				holder.recordResultTxt.setText(item.feedResult);
			}
		}

		// Setting the listener here, rather than at inflation, keeps recycled rows from opening
		// the record they showed before. With null data the click does nothing.
		holder.recordExplainTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (data != null) {
					FeedIllDetailListItemDataModel item = (FeedIllDetailListItemDataModel) data;
					// The screen gets the record's illID plus two true flags. It is built on the
					// application context and started through Misc for a result with request code
					// 100.
					Intent intent = new Intent(ApplicationManager.getContext(), FeedBabyIllContentShow.class);
					intent.putExtra("illContent_id", item.illID);
					intent.putExtra("IsSelfLook", true);
					intent.putExtra("isFromList", true);

					Misc.startActivityForResult(intent, 100);
				}

			}
		});
		return convertView;
	}

	class Holder {
		TextView recordTitleTxt;
		TextView recordResultTxt;
		TextView recordExplainTxt;

	}

}
