/*
 * Renders one purchase-channel row in a list: the row layout is inflated once, its child views are
 * cached in a holder stored as the view's tag, and every call refills them from a
 * ProductDetailItem. The icon is loaded round from subTitle using a shared, lazily built option
 * set, the price text comes from detailUrl, the description from imageUrl (hidden when empty), and
 * showDivider toggles the bottom line.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;

public class PayChannelProvider implements ItemProvider {
	/**
	 * Built on the first bound item and then reused for every later row this provider renders.
	 */
	ImageRequestOptions glideOptions;



	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView description;
		TextView price;
		TextView divider;
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View view, LayoutInflater inflater, int position, Object object) {
		ViewHolder v;
		// A recycled row already carries its holder, so inflation and lookups happen only for new
		// rows.
		if (view == null) {
			v = new ViewHolder();
			view = inflater.inflate(R.layout.product_pay_channel_provider, null);
			v.icon = (ImageView) view.findViewById(R.id.channelIcon);
			v.title = (TextView) view.findViewById(R.id.channelTitle);
			v.description = (TextView) view.findViewById(R.id.productDes);
			v.price = (TextView) view.findViewById(R.id.productMoney);
			v.divider = (TextView) view.findViewById(R.id.bottomLine);
			view.setTag(v);
		} else {
			v = (ViewHolder) view.getTag();
		}
		// A null item returns the row untouched, so a recycled row keeps whatever it showed
		// before.
		if (object == null) {
			return view;
		}
		ProductDetailItem presentProvider = (ProductDetailItem) object;
		if (glideOptions == null) {
			glideOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(R.drawable.group_default_avatar).build();
		}
		GlideImageLoader.load(ApplicationManager.getContext(), v.icon, presentProvider.subTitle, glideOptions, null);
		v.title.setText(presentProvider.title);
		// The price is cleared explicitly, so a recycled row does not keep an earlier channel's
		// price.
		if (!TextUtils.isEmpty(presentProvider.detailUrl)) {
			v.price.setText(presentProvider.detailUrl);
		} else {
			v.price.setText("");
		}
		if (!TextUtils.isEmpty(presentProvider.imageUrl)) {
			v.description.setVisibility(View.VISIBLE);
			v.description.setText(presentProvider.imageUrl);
		} else {
			v.description.setVisibility(View.GONE);
		}
		if (!presentProvider.showDivider) {
			v.divider.setVisibility(View.GONE);
		} else {
			v.divider.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
