/*
 * Builds a title row from a DividBean. The title is converted from BBCode to HTML and shown as
 * plain text above a divider, and an optional subtitle is shown with a right arrow. Tapping the
 * subtitle of a type-1 bean calls a single callback held in a static field, which is shared by
 * every instance and registered through setListener.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.ubaby.R;

public class ProductTitleViewProvider implements IViewProvider {
	public ProductTitleViewProvider() {
	}

	public int getStateType() {
		return 0;
	}

	/**
	 * A null bean returns the row without rebinding. An empty title hides both the title and the
	 * bottom line.
	 */
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		TopicHolder holder = null;
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.shop_mall_product_title_item_layout, null);
			holder = new TopicHolder();
			holder.subjectTitleTxt =  item.findViewById(R.id.subjectTitleTxt);
			holder.subTitleTxt =  item.findViewById(R.id.subTitleTxt);
			holder.rightArrowIcon =  item.findViewById(R.id.rightArrowIcon);
			holder.bottomItemLine =  item.findViewById(R.id.bottomItemLine);
			item.setTag(holder);
			convertView = item;
		} else {
			holder = (TopicHolder) convertView.getTag();
		}

		final DividBean adBean = (DividBean) data;
		if (adBean != null) {
			if(!TextUtils.isEmpty(adBean.title)){
				holder.subjectTitleTxt.setVisibility(View.VISIBLE);
				String bbcode = BBCodeUtil.bbcode(adBean.title);
				// The HTML is flattened to a String, so only the text survives and any styling
				// from the markup is dropped.
				holder.subjectTitleTxt.setText(Html.fromHtml(bbcode).toString());
				holder.bottomItemLine.setVisibility(View.VISIBLE);
			}else{
				holder.subjectTitleTxt.setVisibility(View.GONE);
				holder.bottomItemLine.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(adBean.subTitle)){
				holder.subTitleTxt.setVisibility(View.VISIBLE);
				holder.rightArrowIcon.setVisibility(View.VISIBLE);
				holder.subTitleTxt.setText(adBean.subTitle);
				holder.subTitleTxt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Only type 1 reacts to a tap, and nothing happens while no listener is
						// registered.
						if(adBean.type == 1){
							if(mListener != null){
								mListener.onResult();
							}
						}
					}
				});
			}else{
				holder.subTitleTxt.setVisibility(View.GONE);
				holder.rightArrowIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class TopicHolder {
		TextView subjectTitleTxt,subTitleTxt,bottomItemLine;
		ImageView rightArrowIcon;
	}

	/**
	 * Static, so one listener serves all instances; each call to setListener replaces the previous
	 * one, and it stays held until replaced.
	 */
	private static listenerCallBack mListener;

	public static void setListener(listenerCallBack listener){
		mListener = listener;
	}

	public interface listenerCallBack{
		void onResult();
	}
}
