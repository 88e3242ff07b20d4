/*
 * Binds a UserCenterItem into a header row of the fetal-movement list in one of three looks. A
 * title row and a subtitle row are the first two. The third, used when both texts are empty, is a
 * plain row with a second icon and a bottom line.
 */
package com.obnolio.ubaby.record.view.provider;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

/**
 * 胎动记录 列表标题栏
 *
 */
public class FetalDetailTitleViewProvider implements IViewProvider{
	@Override
	public int getStateType() {
		return 4;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_fetal_detail_title, null);
			holder = new Holder();
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_h_title);
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_h_icon);
			holder.itemSubTitle = (TextView) convertView.findViewById(R.id.subTitle);
			holder.hiddenTopLine = convertView.findViewById(R.id.hiddenTopLine);
			holder.hiddenBottomLine = convertView.findViewById(R.id.hiddenBottomLine);
			holder.item_h_icon2 = convertView.findViewById(R.id.item_h_icon2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (data != null) {
			UserCenterItem item = (UserCenterItem)data;
			// A non-empty title wins over the subtitle. The top line shows only for unchecked
			// items; for checked items it is INVISIBLE rather than GONE, so the row's height does
			// not change.
			if(!TextUtils.isEmpty(item.getTitle())){
				holder.item_h_icon2.setVisibility(View.INVISIBLE);
				holder.hiddenBottomLine.setVisibility(View.GONE);
				holder.itemIcon.setVisibility(View.VISIBLE);
				holder.itemTitle.setText(item.getTitle());
				if(!item.isChecked()) {
					holder.hiddenTopLine.setVisibility(View.VISIBLE);
				}else {
					holder.hiddenTopLine.setVisibility(View.INVISIBLE);
				}
			}else if(!TextUtils.isEmpty(item.getSubTitle())){
				// This branch sets only the main icon and the texts. The top line, bottom line and
				// second icon stay as an earlier bind of the recycled row left them.
				holder.itemIcon.setVisibility(View.VISIBLE);
				holder.itemTitle.setText("");
				holder.itemSubTitle.setText(item.getSubTitle());
			}else {
				// With neither text, the main icon is GONE and the second icon takes its place.
				holder.itemIcon.setVisibility(View.GONE);
				holder.item_h_icon2.setVisibility(View.VISIBLE);
				holder.itemTitle.setText("");
				holder.hiddenBottomLine.setVisibility(View.VISIBLE);
				holder.hiddenTopLine.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
	
	class Holder {
		TextView itemTitle;
		TextView  itemSubTitle;
		ImageView itemIcon;
		View hiddenTopLine;
		View hiddenBottomLine;
		View item_h_icon2;
	}
}
