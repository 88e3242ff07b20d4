/*
 * Binds a BaseFeedModel's title and desc into the two text views of a description row, and reuses
 * a recycled row and its cached holder when the list passes one in.
 */
package com.obnolio.ubaby.record.view.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.BaseFeedModel;

/**
 * 奶相关的详细记录上的描述
 */
public class FeedDescViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {

		ViewHolder holder;
		// A new row is inflated only when no recycled row is given. The holder is stored as the
		// row's tag, so later reuse skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feeddescview_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data != null) {
			BaseFeedModel item = (BaseFeedModel) data;
			holder.title.setText(item.title);
			holder.subTitle.setText(item.desc);
		}

		return convertView;
	}

	public class ViewHolder {
		TextView title;
		TextView subTitle;

	}

}
