/*
 * Renders a ProductModel's content as rich text: the content is converted from BBCode to HTML,
 * links are made tappable, and TopicLogic may replace the result with its own styled version. The
 * text view's original color list is captured when the row is inflated, so a recycled row can
 * return to it whenever a model sets no color.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.content.res.ColorStateList;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.activity.topic.logic.TopicLogic;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.ubaby.R;

public class ProductTxtContentViewProvider implements IViewProvider {
	public ProductTxtContentViewProvider() {
	}

	public int getStateType() {
		return 0;
	}

	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		TopicHolder holder = null;
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.shop_mall_product_detail_txt_item_layout, null);
			holder = new TopicHolder();
			holder.contentView = item.findViewById(R.id.contentView);
			// Read once at inflation, before any model color is applied, so the holder keeps the
			// layout's own colors.
			holder.defaultColors = holder.contentView.getTextColors();
			item.setTag(holder);
			convertView = item;
		} else {
			holder = (TopicHolder) convertView.getTag();
		}

		ProductModel adBean = (ProductModel) data;
		if (adBean != null) {
			// Any non-zero value is applied, including colors with a high alpha byte such as
			// 0xFF000000; zero restores the layout's original color.
			if(adBean.txtColor != 0){
				holder.contentView.setTextColor(adBean.txtColor);
			} else {
				holder.contentView.setTextColor(holder.defaultColors);
			}
			CharSequence cSequence = Html.fromHtml(BBCodeUtil.bbcode(adBean.content));
			holder.contentView.setText(cSequence);
			// LinkMovementMethod lets link spans in the text respond to taps.
			holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
			// When DealWithExtensibleLink returns a builder, it replaces the HTML text and
			// touch-mode focus is turned off. A null result keeps the HTML text.
			SpannableStringBuilder style = TopicLogic.DealWithExtensibleLink(cSequence, ApplicationManager.getContext());
			if (style != null) {
				holder.contentView.setText(style);
				holder.contentView.setFocusableInTouchMode(false);
			}
		}
		return convertView;
	}

	private class TopicHolder {
		TextView contentView;
		ColorStateList defaultColors;
	}
}
