/*
 * Shows a PictureModel's memo in the single text view of the second special-content title layout,
 * and reuses rows through a tagged holder.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.ubaby.R;

/**
 * 特卖文章标题
 *
 */
public class SpecialContentTitle2ViewProvider implements IViewProvider {
	public SpecialContentTitle2ViewProvider() {
	}

	public int getStateType() {
		return 0;
	}

	/**
	 * A null model returns the row unchanged, so a recycled row keeps its earlier text.
	 */
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		final PictureModel adBean = (PictureModel) data;
		TopicHolder holder = null;
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.shop_mall_special_content_title2_item_layout, null);
			holder = new TopicHolder();
			// Uses the same view id as SpecialContentTitleViewProvider; only the inflated layout
			// differs.
			holder.headerTitleTxt =  item.findViewById(R.id.news_reply_rl_text);
			item.setTag(holder);
			convertView = item;
		} else {
			holder = (TopicHolder) convertView.getTag();
		}
		if(adBean != null){
			holder.headerTitleTxt.setText(adBean.memo);
		}
		return convertView;
	}


	private class TopicHolder {
		TextView headerTitleTxt;
	}

}
