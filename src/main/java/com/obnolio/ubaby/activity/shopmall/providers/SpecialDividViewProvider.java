/*
 * Divider row that shows exactly one of two text views, chosen by the DividBean's type, and reuses
 * inflated rows through a tagged holder.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.ubaby.R;

public class SpecialDividViewProvider implements IViewProvider {
	public SpecialDividViewProvider() {
	}

	public int getStateType() {
		return 0;
	}

	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		TopicHolder holder = null;
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.shop_mall_special_detail_divid_item_layout, null);
			holder = new TopicHolder();
			holder.topTxt =  item.findViewById(R.id.topTxt);
			holder.bottomTxt =  item.findViewById(R.id.bottomTxt);
			item.setTag(holder);
			convertView = item;
		} else {
			holder = (TopicHolder) convertView.getTag();
		}

		final DividBean adBean = (DividBean) data;
		if (adBean != null) {
			// Type 0 shows only the bottom text, and any other value shows only the top text. Null
			// data leaves whatever visibility the recycled row had.
			if(adBean.type == 0){
				holder.topTxt.setVisibility(View.GONE);
				holder.bottomTxt.setVisibility(View.VISIBLE);
			}else{
				holder.topTxt.setVisibility(View.VISIBLE);
				holder.bottomTxt.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class TopicHolder {
		TextView topTxt,bottomTxt;
	}
}
