/*
 * Builds or rebinds a list row that shows a module title and subtitle from a user-center item,
 * toggling a bottom line and choosing one of two top shadow strips for each item. The first call
 * inflates the layout and caches its child views in a holder stored as the view's tag, and later
 * calls with a recycled view reuse that holder.
 */
package com.obnolio.ubaby.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

public class ModuleTitleItemProvider implements ItemProvider {
	
	@Override
	public View getView(View convertView, LayoutInflater infater,
			int position, Object object) {
		if (convertView == null) {
			convertView = infater.inflate(R.layout.item_zone_module_title, null);
			ModuleTitleViewHolder view_Holder = new ModuleTitleViewHolder();
			view_Holder.title = (TextView) convertView.findViewById(R.id.item_h_title);
			view_Holder.subtitle = (TextView)  convertView.findViewById(R.id.item_h_subtitle);
			view_Holder.bottomLine = (LinearLayout)  convertView.findViewById(R.id.bottomline);
			view_Holder.topShadow = (LinearLayout)  convertView.findViewById(R.id.topShadow);
			view_Holder.secondTopShadow = (LinearLayout)  convertView.findViewById(R.id.topShadow2);
			convertView.setTag(view_Holder);
		}
		// A null item skips binding, so a recycled row keeps whatever the previous item left in
		// it.
		ModuleTitleViewHolder viewHolder = (ModuleTitleViewHolder) convertView.getTag();
		if (object != null) {
			UserCenterItem ci = (UserCenterItem) object;
			viewHolder.title.setText(ci.getTitle());
			viewHolder.subtitle.setText(ci.getSubTitle()); 
			// The arrow flag drives the bottom line here, not an arrow view.
			if(ci.isShowArrow()){
				viewHolder.bottomLine.setVisibility(View.VISIBLE);
			}else{
				viewHolder.bottomLine.setVisibility(View.GONE);
			}
			//处理头顶分割线背景
			if(10000 == ci.getId()){//走特殊逻辑
				viewHolder.topShadow.setVisibility(View.GONE);
				viewHolder.secondTopShadow.setVisibility(View.VISIBLE);
			}else{
				viewHolder.secondTopShadow.setVisibility(View.GONE);
				viewHolder.topShadow.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public int getViewType() {
		// Type 4 is also returned by the title and rank providers in this document.
		return 4;
	}

	class ModuleTitleViewHolder {
		TextView title;
		TextView subtitle;
		LinearLayout bottomLine;
		LinearLayout topShadow;
		LinearLayout secondTopShadow;
	}

}
