/*
 * Builds and fills list rows for video items, each showing a title and a thumbnail that fills the
 * screen width less margins at a 2:1 ratio. getItemView either inflates a new row and caches its
 * child views in a ViewHolder stored as the view's tag, or reuses a recycled row's holder. A
 * thumbnail URL from PICOSSUtils is loaded through GlideUtils with a banner placeholder; an empty
 * URL shows a fixed drawable instead.
 */
package com.obnolio.ubaby.views.video;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.video.VideoBean;

public class VideoListViewProvider implements IViewProvider{
	
	private int imagWidth;
	public VideoListViewProvider(){
		// For example, on a 1080px-wide screen where dip2px(30) returns 90, images are 990 wide
		// and 495 high.
		imagWidth = Misc.getScreenWidth() - Misc.dip2px(30);
	}

	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View view, LayoutInflater layoutInflater, int i, Object objectData) {
		ViewHolder mHolder;
		if (null == view) {
			mHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.video_item_layout, null);
			mHolder.rlImageview = (RecyclingImageView)view.findViewById(R.id.vi_image);
			mHolder.textTitle = (TextView)view.findViewById(R.id.vi_title);
			mHolder.relative_contain = (RelativeLayout)view.findViewById(R.id.rl_image);
			// The tag lets the else branch recover the holder; any recycled view passed in must
			// carry this tag, or the cast fails.
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// With null data a recycled row keeps whatever title and image it showed before.
		if (null != objectData) {
			VideoBean video = (VideoBean) objectData;

			mHolder.textTitle.setText(video.title);
			String s = video.imagePath;
			
			 String pic_url = PICOSSUtils.getThumbUrl(s,imagWidth,imagWidth/2);		

				// The container is resized on every bind so recycled rows always match the
				// computed size.
				mHolder.relative_contain.setLayoutParams(new RelativeLayout.LayoutParams(imagWidth, imagWidth/2));
			 // An empty URL skips Glide and falls back to the local drawable.
			 if (!pic_url.equals("")) {
				 GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
															.setErrorResId(R.drawable.comm_icon_pic_groupbanner)
															.setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
															.build();
				
					GlideUtils.loadStringRes(ApplicationManager.getContext(), mHolder.rlImageview, pic_url, config, null);
				
			} else {
				mHolder.rlImageview.setImageResource(R.drawable.feeding_sleep_bg);
			}

		}

		return view;
	}
	
	class ViewHolder{
		public TextView textTitle;
		public RelativeLayout relative_contain;
		public RecyclingImageView rlImageview;
	}

}
