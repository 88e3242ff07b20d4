/*
 * Fills a picture grid for one topic with up to four square thumbnails, loading each through Glide
 * with rounded corners and an error drawable. The cell side is either passed in or derived from
 * the screen width. The fourth cell also shows the total picture count over its thumbnail.
 */
package com.obnolio.dayima.v2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;

import java.util.ArrayList;

/** 
 * description :拆成单个的图片adapter
 */
public class TopicInnerPicListAdapter extends BaseAdapter {
	/**
	 * Keeps the caller's list without copying it; the list must be non-null, because getCount
	 * reads its size.
	 */
	private ArrayList<PictureItem> pics;
	private int imgWidth;
	/**
	 * Built once per adapter and shared by the image load in every cell.
	 */
	final GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
			.setRoundedCorners(true)
			.setErrorResId(R.drawable.comm_icon_pic_party)
			.build();

	public TopicInnerPicListAdapter(ArrayList<PictureItem> pics) {
		this.pics = pics;
		// Screen width minus three fixed dip margins, split four ways with integer division. For
		// example, a 1080 px screen with 204 px of margins gives (1080 - 204) / 4 = 219 px per
		// cell.
		imgWidth = (Misc.getScreenWidth() - Misc.dip2px(20.0F) - Misc.dip2px(24.0F) - Misc.dip2px(24.0F)) / 4;
	}
	public TopicInnerPicListAdapter(ArrayList<PictureItem> pics,int width) {
		this.pics = pics;
		imgWidth = width;
	}

	@Override
	public int getCount() {
		// More than three pictures always yields four cells; for example, 9 pictures give 4.
		int count = pics.size();
		if (count > 3) {
			count = 4;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = Misc.inflate(R.layout.topic_pic_list_item);
			TopicPicHolder holder = new TopicPicHolder();
			holder.pic = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
			holder.picNum = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
			holder.relate_root = (RelativeLayout) convertView.findViewById(R.id.relate_root);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
			holder.pic.setLayoutParams(lp);

			AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth, imgWidth);
			holder.relate_root.setLayoutParams(rlp);
			convertView.setTag(holder);
		}

		TopicPicHolder holder = (TopicPicHolder) convertView.getTag();
		// Position 3 exists only when there are at least four pictures, so the fourth thumbnail
		// loads under a label such as "共9张  " for 9 pictures.
		if (position == 3) {
			holder.picNum.setVisibility(View.VISIBLE);
			holder.picNum.setText("共" + pics.size() + "张" + "  ");
			if (pics.size() > 3) {
				GlideUtils.loadStringRes(holder.pic, PICOSSUtils.getThumbUrl(pics.get(3).thumbnail, imgWidth, imgWidth, 80, 1, 1), config, null);

			}
		} else {
			// Hidden explicitly because a view recycled from position 3 may still show the count
			// label.
			holder.picNum.setVisibility(View.GONE);
			GlideUtils.loadStringRes(holder.pic, PICOSSUtils.getThumbUrl(pics.get(position).thumbnail, imgWidth, imgWidth, 80, 1, 1), config, null);
		}

		return convertView;
	}


	private class TopicPicHolder {
		public RecyclingImageView pic;
		public RelativeLayout relate_root;
		public TextView picNum;
	}
}
