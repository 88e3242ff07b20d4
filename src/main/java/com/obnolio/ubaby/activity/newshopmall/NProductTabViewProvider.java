/*
 * Builds and fills the view for one product item in a list. A new view is inflated only when no
 * recycled view is passed in; its child views are then looked up once and kept in a ViewHolder
 * stored as the view's tag. Each call sets the image height from a value computed per provider and
 * binds the price, title and saved count of a ProductModel. The Glide config is built on the first
 * call and reused for every later item.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

/**
 * 商品列表项样式
 */
public class NProductTabViewProvider implements IViewProvider {
	/**
	 * Half of the screen width left after 30dp of margins, e.g. (1080 − 90) / 2 = 495px on a
	 * 1080px screen at 3x density; it serves as both the image height and the Glide decode size.
	 */
	int height = ((Misc.getScreenWidth()) - Misc.dip2px(30)) / 2;
	GlideLoadConfig config = null;

	@Override
	public int getStateType() {
		return 0;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.nproduct_tab_viewprovider, null);
			viewHolder.productImg = (ImageView) convertView.findViewById(R.id.productImg);
			viewHolder.productTxt = (TextView) convertView.findViewById(R.id.productTxt);
			viewHolder.productMoney = (TextView) convertView.findViewById(R.id.productMoney);
			viewHolder.txtSave = (TextView) convertView.findViewById(R.id.txtSave);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Built once, since height never changes after the provider is created.
		if (config == null) {
			config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setSize(new GlideLoadConfig.OverrideSize(height, height))
					.setErrorResId(R.drawable.forum_icon_dayima).build();
		}

		// The params object is changed in place, so the new width and height take effect at the
		// next layout pass.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.productImg.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = height;

		// With null data, a recycled view keeps the text and image of the item it last showed.
		if (data != null) {
			ProductModel productModel = (ProductModel) data;
			GlideUtils.loadStringRes(viewHolder.productImg, productModel.mPictureModel.originalPic, config, null);
			viewHolder.productMoney.setText("￥" + productModel.productPrice);
			// A non-empty brand is shown in 【】 brackets before the title.
			if (!TextUtils.isEmpty(productModel.productBand)) {
				viewHolder.productTxt.setText("【" + productModel.productBand + "】" + productModel.title);
			} else {
				viewHolder.productTxt.setText(productModel.title);
			}
			viewHolder.txtSave.setText(productModel.saveNum);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView productImg;
		TextView productTxt;
		TextView productMoney;
		TextView txtSave;
	}
}
