/*
 * Binds a plain title and subtitle from a user-center item into a list row. It inflates the layout
 * once and keeps the two text views in a holder stored in the view's tag for reuse.
 */
package com.obnolio.ubaby.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

public class TitleItemProvider implements ItemProvider {
	
	@Override
	public View getView(View convertView, LayoutInflater infater,
			int position, Object object) {
		if (convertView == null) {
			convertView = infater.inflate(R.layout.item_zone_title, null);
			TitleViewHolder view_Holder = new TitleViewHolder();
			view_Holder.title = (TextView) convertView.findViewById(R.id.item_h_title);
			view_Holder.subtitle = (TextView)  convertView.findViewById(R.id.item_h_subtitle);
			convertView.setTag(view_Holder);
		}
		TitleViewHolder viewHolder = (TitleViewHolder) convertView.getTag();
		// With a null item, a recycled row keeps its old texts and a fresh row keeps the layout's
		// defaults.
		if (object != null) {
			UserCenterItem ci = (UserCenterItem) object;
			viewHolder.title.setText(ci.getTitle());
			viewHolder.subtitle.setText(ci.getSubTitle()); 
		}
		return convertView;
	}

	@Override
	public int getViewType() {
		// Shares type 4 with the other providers in this package.
		return 4;
	}

	class TitleViewHolder {
		TextView title;
		TextView subtitle;
	}

}
