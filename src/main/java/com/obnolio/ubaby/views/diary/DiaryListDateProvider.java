/*
 * Builds the date header rows of the diary list. A row with a date shows the icon and the date
 * text, and shows its top line only when it is the very first row of the list. A row without a
 * date, such as the closing bean appended after each page, shows the second icon and the bottom
 * line instead. Child views are looked up once and kept in a holder in the view's tag.
 */
package com.obnolio.ubaby.views.diary;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

public class DiaryListDateProvider implements IViewProvider {

	@Override
	public int getStateType() {
		// Row type for date headers, matching the type_id 2 that DiaryListViewDataProvider sets on
		// header beans.
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.diary_item_date, null);
			YearHeadHolder holder = new YearHeadHolder();
			holder.itemTitle = (TextView) item.findViewById(R.id.item_h_title);
			holder.itemIcon = (ImageView) item.findViewById(R.id.item_h_icon);
			holder.hiddenTopLine = (TextView) item.findViewById(R.id.hiddenTopLine);
			holder.hiddenBottomLine = (TextView) item.findViewById(R.id.hiddenBottomLine);
			holder.item_h_icon2 = (ImageView) item.findViewById(R.id.item_h_icon2);
			item.setTag(holder);
			convertView = item;
		}
		YearHeadHolder holder = (YearHeadHolder) convertView.getTag();

		if (null != data) {
			DiaryListBean topic = (DiaryListBean) data;
			setViewValue(holder, topic, position);
		}

		return convertView;
	}
	
	private void setViewValue(YearHeadHolder holder, DiaryListBean topic, int position) {
		// TextUtils.isEmpty treats null and "" alike, so a bean with no date falls to the else
		// branch.
		if (!TextUtils.isEmpty(topic.date)) {
			holder.item_h_icon2.setVisibility(View.INVISIBLE);
			holder.hiddenBottomLine.setVisibility(View.GONE);
			holder.itemIcon.setVisibility(View.VISIBLE);
			holder.itemTitle.setText(topic.date);
			
			// isFirst marks the first header of each fetched page, so position 0 is also required;
			// the first headers of later pages keep the line hidden.
			if(topic.isFirst && position == 0){
				holder.hiddenTopLine.setVisibility(View.VISIBLE);
			}else{
				holder.hiddenTopLine.setVisibility(View.INVISIBLE);
			}
			
		} else {
			holder.itemIcon.setVisibility(View.GONE);
			holder.item_h_icon2.setVisibility(View.VISIBLE);
			// The title is cleared explicitly because a recycled view may still hold an earlier
			// date.
			holder.itemTitle.setText("");
			holder.hiddenBottomLine.setVisibility(View.VISIBLE);
			holder.hiddenTopLine.setVisibility(View.INVISIBLE);
		}

	}

	private class YearHeadHolder {
		ImageView itemIcon;
		TextView itemTitle;
		TextView hiddenTopLine;
		TextView hiddenBottomLine;
		ImageView item_h_icon2;
	}


}
