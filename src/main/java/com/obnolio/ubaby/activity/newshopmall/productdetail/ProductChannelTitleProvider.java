/*
 * Renders one title row of a list from a UserCenterItem: its title, its subtitle and a right
 * arrow. A row view is inflated once, and its child views are cached in a ViewHolder stored as the
 * view's tag, so a recycled convertView only needs rebinding.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

public class ProductChannelTitleProvider implements ItemProvider {

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int index, Object data) {
		// Both branches leave holder pointing at the three child views of the returned row.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.product_channel_title_provider, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.subTitleView = (TextView) convertView.findViewById(R.id.subTitle);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.arrowRight);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (data != null) {
			UserCenterItem item = (UserCenterItem)data;
			holder.titleView.setText(item.getTitle());
			// An empty subtitle is set to "" rather than skipped, because a recycled row would
			// otherwise keep the previous item's subtitle.
			if (!TextUtils.isEmpty(item.getSubTitle())) {
				holder.subTitleView.setText(item.getSubTitle());
			}else{
				holder.subTitleView.setText("");
			}
			if(item.isShowArrow){
				holder.arrowView.setVisibility(View.VISIBLE);
			}else{
				// Hiding with GONE for the same reason, so an arrow from an earlier item does not
				// stay visible.
				holder.arrowView.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	class ViewHolder{
		TextView titleView;
		TextView subTitleView;
		ImageView arrowView;
	}
    
}
