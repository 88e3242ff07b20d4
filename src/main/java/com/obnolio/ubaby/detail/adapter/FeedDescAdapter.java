/*
 * Supplies list rows of view type 0 that show a title and a description from a BaseFeedModel item.
 * getView inflates the row once, caches its two text views in a DescHolder stored as the view tag,
 * and rebinds them whenever the list passes back a recycled view.
 */
package com.obnolio.ubaby.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.BaseFeedModel;

public class FeedDescAdapter implements ItemProvider{
	
	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.feeddescview_item, null);
			DescHolder holder = new DescHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.descText = (TextView) convertView.findViewById(R.id.subTitle);
			convertView.setTag(holder);
		}
		DescHolder holder = (DescHolder) convertView.getTag();
		// A null item leaves a recycled row showing its previous text.
		if(item != null){
			BaseFeedModel baseFeed = (BaseFeedModel) item;
			holder.titleText.setText(baseFeed.title);
			holder.descText.setText(baseFeed.desc);
		}
		
		return convertView;
	}
	
	public class DescHolder{
		TextView titleText;
		TextView descText;
	}
}
