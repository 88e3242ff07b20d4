/*
 * Builds and fills one row of a shopping-guide list from a HomeGuideListBean. getItemView inflates
 * the row once and caches its child views in a ViewHolder kept as the view's tag, so recycled rows
 * skip the lookups. It then loads the cover image and picks which text fields show from the bean's
 * prod_type, category_id, freeFlag, isSeatch and isHomePage flags. setType supplies the category
 * label for the home page. A single GlideLoadConfig is built lazily and shared by every row this
 * instance binds.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;

public class NSpecialTabViewProvider implements IViewProvider {

	/**
	 * 108dp converted to pixels once per instance; used for both width and height of the image
	 * override, so covers are requested as squares.
	 */
	int imgWidth = Misc.dip2px(108);
	/**
	 * Built on the first non-null item and then reused for all later rows of this provider
	 * instance.
	 */
	GlideLoadConfig config;
	@Override
	public int getStateType() {
		// Fixed state type 1 reported through IViewProvider; NSpecialTryViewProvider reports 2.
		return 1;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		ViewHolder viewHolder;
		// A null convertView means a fresh row: inflate it and store the holder as its tag, which
		// the else branch reads back for recycled rows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.nspecial_tab_viewprovider, null);
			viewHolder.re_topic_info_list = (RelativeLayout) convertView.findViewById(R.id.re_topic_info_list);
			viewHolder.rootImage = (ImageView) convertView.findViewById(R.id.rootImage);
			viewHolder.typeTitle = (TextView) convertView.findViewById(R.id.typeTitle);
			viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);
			viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
			viewHolder.txtAuthor = (TextView) convertView.findViewById(R.id.group_topic_first_browse);
			viewHolder.txtSawNum = (TextView) convertView.findViewById(R.id.group_topic_replies);
			viewHolder.txtSaveNum = (TextView) convertView.findViewById(R.id.group_topic_post_time);
			viewHolder.spaceIV = convertView.findViewById(R.id.spaceIV);
			viewHolder.freeShippTxt = (TextView) convertView.findViewById(R.id.freeShippTxt);
			viewHolder.productChannelTxt = (TextView) convertView.findViewById(R.id.product_channel_txt);
			viewHolder.productPriceTxt = (TextView) convertView.findViewById(R.id.productPriceTxt);
			viewHolder.priceRoot = convertView.findViewById(R.id.priceRoot);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With null data the row is returned unchanged, so a recycled row keeps whatever it showed
		// before.
		if (data != null) {
			viewHolder.spaceIV.setVisibility(View.VISIBLE);
			HomeGuideListBean listBean = (HomeGuideListBean) data;
			if(config == null){
				GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
				config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setSize(overrideSize).setPlaceHolderResId(R.drawable.forum_icon_dayima).setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();
			}
			GlideUtils.loadStringRes(viewHolder.rootImage,listBean.pic,config,null);
			viewHolder.titleTxt.setText(listBean.title);
			// The price layout is used for prod_type "4", or prod_type "1" with category_id "4";
			// for example prod_type "1" with category_id "2" takes the subtitle branch instead.
			if(("1".equals(listBean.prod_type) && "4".equals(listBean.category_id)) 
					||"4".equals(listBean.prod_type)){
				viewHolder.priceRoot.setVisibility(View.VISIBLE);
				viewHolder.subTitle.setVisibility(View.GONE);
				// When freeFlag is positive the subtitle text goes into the free-shipping label
				// and the price text is cleared; otherwise the subtitle is shown as the price.
				if(listBean.freeFlag > 0){
					viewHolder.freeShippTxt.setVisibility(View.VISIBLE);
					viewHolder.productPriceTxt.setText("");
					viewHolder.freeShippTxt.setText(listBean.subTitle);
				}else{
					viewHolder.freeShippTxt.setVisibility(View.GONE);
					viewHolder.productPriceTxt.setText(listBean.subTitle);
				}
			}else{
				viewHolder.priceRoot.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(listBean.subTitle)){
					viewHolder.subTitle.setVisibility(View.VISIBLE);
					viewHolder.subTitle.setText(listBean.subTitle);
				}else{
					viewHolder.subTitle.setVisibility(View.GONE);
				}
			}
			
			// Search results hide the type label and the info strip; the type label's visibility
			// is decided again further down by isHomePage, which overrides this.
			boolean isSearch = listBean.isSeatch;
			if(isSearch){
				viewHolder.typeTitle.setVisibility(View.GONE);
				viewHolder.re_topic_info_list.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(listBean.author)){
				viewHolder.txtAuthor.setVisibility(View.VISIBLE);
				viewHolder.txtAuthor.setText(listBean.author);
			}else {
				viewHolder.txtAuthor.setVisibility(View.GONE);
			}

			// Empty or null counts show "0" rather than a blank field; the favour count below
			// follows the same rule.
			if (!TextUtils.isEmpty(listBean.sawNum)) {
				viewHolder.txtSawNum.setText(listBean.sawNum);
			}else {
				viewHolder.txtSawNum.setText("0");
			}

			if (!TextUtils.isEmpty(listBean.favourCount)) {
				viewHolder.txtSaveNum.setText(listBean.favourCount);
			}else {
				viewHolder.txtSaveNum.setText("0");
			}
			// Set even when empty so a recycled row does not keep the previous item's channel
			// name.
			if (!TextUtils.isEmpty(listBean.channelName)) {
				viewHolder.productChannelTxt.setText(listBean.channelName);
			}else {
				viewHolder.productChannelTxt.setText("");
			}
			
			// Runs last, so for search results marked as home page the type label shows again.
			if(listBean.isHomePage){
				viewHolder.typeTitle.setVisibility(View.VISIBLE);
				setType(viewHolder,listBean);
			}else{
				viewHolder.typeTitle.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Maps prod_type, and for prod_type "1" also category_id, to a label. A prod_type "1" with a
	 * category_id outside "1" to "4" sets no text, leaving whatever the recycled row held; any
	 * other unmatched prod_type clears the label.
	 */
	private void setType(ViewHolder viewHolder,HomeGuideListBean listBean){
		String prod_type = listBean.prod_type;
		String category_id = listBean.category_id;
		if("1".equals(prod_type)){
			if("1".equals(category_id)){
				viewHolder.typeTitle.setText("囤货攻略");
			}else if("2".equals(category_id)){
				viewHolder.typeTitle.setText("试用");
			}else if("3".equals(category_id)){
				viewHolder.typeTitle.setText("妈妈经验");
			}else if("4".equals(category_id)){
				viewHolder.typeTitle.setText("商品");
			}
		}else if("2".equals(prod_type)){
			viewHolder.typeTitle.setText("囤货攻略");
		}else if ("3".equals(prod_type)) {//广告
			viewHolder.typeTitle.setText("广告");
		}else if ("4".equals(prod_type)) {//商品
			viewHolder.typeTitle.setText("商品");
		}else{
			viewHolder.typeTitle.setText("");
		}

	}





	class ViewHolder {

	    RelativeLayout re_topic_info_list;
		ImageView rootImage;
		TextView titleTxt;
		TextView subTitle;
		TextView typeTitle;
		TextView txtAuthor;
		TextView txtSawNum;
		TextView txtSaveNum;
		TextView freeShippTxt;
		TextView productPriceTxt;
		TextView productChannelTxt;
		View spaceIV;
		View priceRoot;



	}

	/**
	 * Recycles the bitmap behind the view only when the drawable is a BitmapDrawable whose bitmap
	 * exists and is not yet recycled; any exception from recycle is ignored.
	 */
	public void releaseImageViewResouce(ImageView imageView ){
		if(imageView != null){
			Drawable drawable = imageView.getDrawable();
			if(drawable != null && drawable instanceof BitmapDrawable){
				BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bmpDrawable.getBitmap();
				if(bitmap != null && !bitmap.isRecycled()){
					try {
						bitmap.recycle();
					} catch (Exception e) {
						
					}
				}    
		    }    
		}
	}
}
