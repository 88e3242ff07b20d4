/*
 * Binds knowledge-article rows for the personal center. getItemView inflates the row layout once,
 * keeps its views in a ViewHolder stored as the view's tag, and reads that holder back when a view
 * is reused. For each non-null item it fills the title and counters. It then shows either a wide
 * image loaded through GlideUtils or the text content, never both.
 */
package com.obnolio.ubaby.views.userself;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

/**
 * 个人中心育儿资讯
 */
public class SelfKnowledgeViewProvider implements IViewProvider {
	/**
	 * Image width in pixels, computed once when the provider is built. For example, if the screen
	 * is 1080 and dip2px(30) returns 90, this is 990 and the image box becomes 990 by 495.
	 */
	int widght = Misc.getScreenWidth() - Misc.dip2px(30);
	@Override
	public int getStateType() {
		// Fixed type code reported for rows of this kind.
		return 11;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object mData) {
		View view = convertView;
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.selfknowledgeviewprovider, null);
			viewHolder.typeTitle = (TextView) view.findViewById(R.id.typeTitle);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.imgIcon = (ImageView) view.findViewById(R.id.img_icon);
			viewHolder.seeSumText = (TextView) view.findViewById(R.id.group_topic_first_browse);
			viewHolder.saveSumText = (TextView) view.findViewById(R.id.group_topic_replies);
			viewHolder.timeSumText = (TextView) view.findViewById(R.id.group_topic_post_time);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}

		if (null != mData) {
			// mData must be a KnowProjectBean here, and any other type throws ClassCastException.
			final KnowProjectBean bean = (KnowProjectBean)mData;
			viewHolder.title.setText(bean.title);
			if(!TextUtils.isEmpty(bean.imgUrl)){

				//控制图片大小
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.imgIcon.getLayoutParams();
				// Keeps a 2:1 box, half the width tall.
				layoutParams.height = widght/2;
				layoutParams.width = widght;

				// Both visibilities are set on every bind, because a reused view may still show
				// the other layout from an earlier item.
				viewHolder.imgIcon.setVisibility(View.VISIBLE);
				viewHolder.content.setVisibility(View.GONE);
				GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner).build();
				GlideUtils.loadStringRes(viewHolder.imgIcon,bean.imgUrl,config,null);
			}else{
				viewHolder.content.setVisibility(View.VISIBLE);
				viewHolder.imgIcon.setVisibility(View.GONE);
				viewHolder.content.setText(bean.content);
			}

			viewHolder.seeSumText.setText(bean.seeSum);		
			viewHolder.saveSumText.setText(bean.saveSum);
			viewHolder.timeSumText.setText(BaseDataProvider.getDisplayTime(bean.timeSum,bean.timesTamp));

		}		
		return view;
	}

	class ViewHolder {
		TextView typeTitle;
		TextView title;
		ImageView imgIcon;
		TextView content;
		TextView seeSumText;
		TextView saveSumText;
		TextView timeSumText;

	}

}
