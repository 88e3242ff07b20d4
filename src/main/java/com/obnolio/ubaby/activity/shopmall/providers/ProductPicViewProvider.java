/*
 * Builds one list row that shows a product picture from a PictureModel, and keeps the row's
 * looked-up views in a holder stored as the view's tag so recycled rows skip the lookups. The
 * image box starts at the fixed content width, with its height taken from the model's proportion.
 * Static images load a server thumbnail URL sized to that box, and very tall pictures are cut to a
 * capped box first. GIFs load the original URL with wrap-content bounds. When the model is
 * clickable, tapping a static image opens DisplayImageActivity with that one picture and its
 * on-screen position.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class ProductPicViewProvider implements IViewProvider {

	// 屏幕宽度
	private int screenWidth = (Misc.getScreenWidth() - Misc.dip2px(32)) < 0 ? Misc.dip2px(301.333333333)
			: (Misc.getScreenWidth() - Misc.dip2px(32));

	/**
	 * Kept as a float so that height / screenHeight at the crop check divides in floating point.
	 */
	final float screenHeight = Misc.getScreenHeight() * 1.0f;

	public ProductPicViewProvider() {
	}

	public int getStateType() {
		return 0;
	}

	/**
	 * Rows whose data is null or has no originalPic are returned without rebinding.
	 */
	public View getItemView(View convertView, LayoutInflater inflater, final int position, Object data) {
		TopicHolder holder = null;
		if (convertView == null) {
			ViewGroup item = (ViewGroup) inflater.inflate(R.layout.shop_mall_product_detail_pic_item_layout, null);
			holder = new TopicHolder();
			holder.picRootView = item.findViewById(R.id.picRootView);
			holder.topSquare = item.findViewById(R.id.topSquare);
			holder.pic_area_img =  item.findViewById(R.id.pic_area_img);
			item.setTag(holder);
			convertView = item;
		} else {
			holder = (TopicHolder) convertView.getTag();
		}
		final PictureModel adBean = (PictureModel) data;
		if (adBean != null && !TextUtils.isEmpty(adBean.originalPic)) {
			// The top square is shown only when the model's position is 0 or below, so only the
			// leading picture gets it.
			if (adBean.position > 0) {
				holder.topSquare.setVisibility(View.GONE);
			} else {
				holder.topSquare.setVisibility(View.VISIBLE);
			}
			RelativeLayout.LayoutParams picparams = (RelativeLayout.LayoutParams) holder.pic_area_img.getLayoutParams();
			// Default box: the full content width, with height = width × proportion. For example,
			// width 1000 px and proportion 1.5 give 1500 px.
			int picHeight = (int) (screenWidth * adBean.proportion), picWidth = screenWidth;


			// Clears any listener left on a recycled row; a new one is set below only for
			// clickable static images.
			holder.pic_area_img.setOnClickListener(null);
			boolean isGif = false;
			if(!TextUtils.isEmpty(adBean.originalPic)){
				// The comparison is case-sensitive, so only a lower-case "gif" suffix takes the
				// GIF path.
				String suffix = StringsUtils.unqualify(adBean.originalPic);
				isGif = TextUtils.equals("gif",suffix);
			}
			if(!isGif){

				GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
						.setErrorResId(R.drawable.comm_bottom_popupbox_bg)
						.setRoundedCorners(true)
						.build();
				boolean redirect = false;
				boolean iscrop ;
				// A height under 1 is treated as unknown, and the proportion decides instead.
				// Otherwise the picture's height is compared with the screen height. Either way,
				// more than four times tall means crop, e.g. proportion 5.
				if(adBean.height < 1){
					iscrop = adBean.proportion > 4 ? true : false;
				}else{
					iscrop = adBean.height/screenHeight > 4 ? true : false;
				}
				if(iscrop){
					// The cropped box is 4 × width tall, with the width scaled back by the
					// proportion. Its height is capped at 3000 and the width is then recomputed.
					// Example: width 1000 and proportion 5 give height 4000, capped to 3000, so
					// the width becomes 3000 / 5 = 600.
					int new_width = (int) (screenWidth * 4 / adBean.proportion);
					int new_height = screenWidth * 4;
					if(new_height > 3000){
						new_height = 3000;
						new_width = (int) (new_height / adBean.proportion);
					}
					picWidth = new_width;
					picHeight = new_height;
					redirect = true;
				}
				picparams.width = picWidth;
				if(redirect){
					picparams.height = picHeight;
					// Cropped pictures use the same fixed box for the layout height and for the
					// requested thumbnail size.
					GlideUtils.loadStringRes(holder.pic_area_img, PICOSSUtils.getThumbUrl(adBean.originalPic, picWidth, picHeight, 70, 1, 1),config,null);

				}else{
					// Uncropped pictures under 3999 px get an exact height, e.g. 1000 × 3.5 =
					// 3500. Taller ones wrap their content, and a thumbnail with height argument
					// 4000 is requested.
					if (picHeight < 3999) {
						picparams.height = picHeight;
						GlideUtils.loadStringRes(holder.pic_area_img, PICOSSUtils.getThumbUrl(adBean.originalPic, picWidth, picHeight, true),config,null);
					} else {
						picparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
						GlideUtils.loadStringRes(holder.pic_area_img, PICOSSUtils.getThumbUrl(adBean.originalPic, picWidth, 4000, true),config,null);
					}
				}
				// Reassigning the params makes the view lay out again with the new width and
				// height.
				holder.pic_area_img.setLayoutParams(picparams);
				if (adBean.isclick) {
					holder.pic_area_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(ApplicationManager.getContext(),
									DisplayImageActivity.class);
							ArrayList<PictureItem> pictures = new ArrayList<PictureItem>();
							PictureItem pictureItem = new PictureItem();
							pictureItem.originalPic = adBean.originalPic;
							pictureItem.height = adBean.height;
							pictureItem.width = adBean.width;
							pictures.add(pictureItem);
							intent.putExtra("image_url_array", pictures);
							int[] points = new int[2];
							// Passes the tapped view's window position and index 0, the only
							// entry, to the viewer.
							v.getLocationInWindow(points);
							pictureItem.imageViewX = points[0];
							pictureItem.imageViewY = points[1];
							intent.putExtra("image_list_index", 0);
							Misc.startActivity(intent);
						}
					});
				}
			}else{
				GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
						.setErrorResId(R.drawable.comm_bottom_popupbox_bg)
						.setAsGif(isGif)
						.setSize(new GlideLoadConfig.OverrideSize(picWidth,picHeight))
						.setDiskCacheStrategy(GlideLoadConfig.DiskCache.SOURCE)
						.build();
				// GIFs are laid out wrap-content both ways, while Glide is told to override the
				// decode size to the computed box and to cache the source. GIFs get no click
				// listener.
				picparams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				picparams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				holder.pic_area_img.setLayoutParams(picparams);
				GlideUtils.loadStringRes(holder.pic_area_img,adBean.originalPic,config,null);
			}
		}
		return convertView;
	}

	/**
	 * Holds the views looked up once when a row is inflated.
	 */
	private class TopicHolder {
		View picRootView;
		View topSquare;
		View cornerView;
		RecyclingImageView pic_area_img;
	}


}
