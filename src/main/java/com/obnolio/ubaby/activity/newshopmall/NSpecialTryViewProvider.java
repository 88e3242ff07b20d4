/*
 * Builds and fills one row for a trial item from a HomeGuideListBean, using a ViewHolder cached as
 * the view's tag to avoid repeated view lookups. getItemView sets the title, view count and cover
 * image, then colours and labels a status field from the bean's stage text. One lazily built
 * GlideLoadConfig is shared by all rows of this instance.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

public class NSpecialTryViewProvider implements IViewProvider {

	/**
	 * 108dp in pixels; the image override below uses this width with half of it as height, a 2:1
	 * frame.
	 */
	int imgWidth = Misc.dip2px(108);
	GlideLoadConfig config;

	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only when no recycled view is offered; the holder is attached as the tag
			// for later reuse.
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.nspecial_try_product_providers, null);
			viewHolder.rootImage = (ImageView) convertView.findViewById(R.id.rootImage);
			viewHolder.txtNum = (TextView) convertView.findViewById(R.id.txtNum);
			viewHolder.titleType = (TextView) convertView.findViewById(R.id.titleType);
			viewHolder.typeTitle = (TextView) convertView.findViewById(R.id.typeTitle);
			viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (data != null) {
			HomeGuideListBean listBean = (HomeGuideListBean) data;

			// An empty title hides the text view, and it is made visible again when a later item
			// has one, so recycled rows stay correct.
			if (TextUtils.isEmpty(listBean.title)) {
				viewHolder.titleTxt.setVisibility(View.GONE);
			} else {
				viewHolder.titleTxt.setVisibility(View.VISIBLE);
				viewHolder.titleTxt.setText(listBean.title);
			}
			viewHolder.txtNum.setText(TextUtils.isEmpty(listBean.sawNum) ? "0" : listBean.sawNum);
			// Built once on the first non-null item; for example 324px wide gives a 324x162
			// override.
			if(config == null){
				GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth,imgWidth / 2);
				config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setSize(overrideSize).setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner).setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();
			}
			GlideUtils.loadStringRes(viewHolder.rootImage,listBean.pic,config,null);
			// Each of the three known stage texts sets its own colour and label; any other stage
			// leaves the colour and text from the recycled row unchanged.
			if (listBean.stage.equals("进行中")) {
				viewHolder.titleType.setTextColor(ApplicationManager.getInstance().getResources().getColor(R.color.try_playing));
				viewHolder.titleType.setText("点击参与");
			} else if (listBean.stage.equals("已结束")) {
				viewHolder.titleType.setTextColor(ApplicationManager.getInstance().getResources().getColor(R.color.try_end));
				viewHolder.titleType.setText("已结束");
			} else if (listBean.stage.equals("未开始")) {
				viewHolder.titleType.setTextColor(ApplicationManager.getInstance().getResources().getColor(R.color.try_no_start));
				viewHolder.titleType.setText("未开始");
			}
		}
		return convertView;
	}


	class ViewHolder {
		ImageView rootImage;
		TextView txtNum;
		TextView titleType;
		TextView typeTitle;
		TextView titleTxt;
	}

	/**
	 * Recycles the bitmap of a BitmapDrawable shown in the view if it exists and is not already
	 * recycled, ignoring exceptions from recycle.
	 */
	public void releaseImageViewResouce(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bmpDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					try {
						bitmap.recycle();
					} catch (Exception e) {

					}
				}
			}
		}
	}
}
