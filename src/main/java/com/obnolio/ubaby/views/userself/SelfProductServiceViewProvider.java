/*
 * Binds product rows for the personal center. A new row is inflated and its views cached in a
 * ViewHolder set as the tag, and a reused row reads the holder back. A non-null item fills the
 * image, title, struck-through original price and discount price.
 */
package com.obnolio.ubaby.views.userself;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;

/**
 * 个人中心我的商品
 */
public class SelfProductServiceViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 1;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object mData) {
		View view = convertView;
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.selfproductviewprovider, null);

			viewHolder.productImg = (ImageView) view.findViewById(R.id.productImg);
			viewHolder.productTitle = (TextView) view.findViewById(R.id.productTitle);
			viewHolder.discountPrice = (TextView) view.findViewById(R.id.discountPrice);
			viewHolder.originalPrice = (TextView) view.findViewById(R.id.originalPrice);

			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		if (null != mData) {
			// mData must be a ProductServiceBean, otherwise the cast throws ClassCastException.
			ProductServiceBean temp = (ProductServiceBean) mData;
			// Copies the default Glide config and swaps in this row's placeholder drawable, and
			// the image is requested on every bind.
			GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).
					setPlaceHolderResId(R.drawable.comm_icon_pic_party).build();
			GlideUtils.loadStringRes(viewHolder.productImg,temp.imgUrl,config,null);
			viewHolder.productTitle.setText(temp.title);
			// setFlags writes the strike-through flag onto the price's paint on every bind, so
			// reused rows keep it.
			viewHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.originalPrice.setText(temp.price);
			viewHolder.discountPrice.setText(temp.discountPrice);
		}		
		return view;
	}


	class ViewHolder {
		ImageView productImg;
		TextView productTitle;
		TextView discountPrice;
		TextView originalPrice;

	}

}
