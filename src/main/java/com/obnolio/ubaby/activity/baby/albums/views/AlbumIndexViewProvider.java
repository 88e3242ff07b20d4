/*
 * Binds album list rows whose AlbumInfo has viewType 55, as a recycler item delegate.
 * isForViewType casts each item to AlbumInfo and accepts only that type, then convert casts it
 * again and fills the row. The row shows a picture grid capped at three images, the date, an
 * optional subtitle and description, and the uploader name, and stretches a vertical line between
 * two sibling views.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumInfo;
import com.obnolio.ubaby.activity.baby.albums.adapter.ImageListAdapter;

/**
 * 相册模块view的处理
 */
public class AlbumIndexViewProvider implements ItemDelegate {

	@Override
	public void onCreateView(RecyclerViewHolder holder) {

	}

	@Override
	public void convert(final RecyclerViewHolder holder, Object item, int position) {
		AlbumInfo albumInfo = (AlbumInfo) item;
		bindIndexItem(holder, albumInfo, position);
	}

	@Override
	public boolean isForViewType(Object item, int position) {
		// Every item offered to this delegate must be an AlbumInfo, or the cast throws.
		return isIndexItem((AlbumInfo) item, position);
	}

	@Override
	public int getItemViewLayoutId() {
		return R.layout.babyalbum_index_list_item_layout;
	}

	public boolean isIndexItem(AlbumInfo item, int position) {

		if(item.viewType == 55){
			return true;
		}

		return false;
	}

	public void bindIndexItem(final RecyclerViewHolder holder, AlbumInfo item, int position){
		((PicListGridView) holder.getView(R.id.nineGrid)).setMaxSize(3);
		((PicListGridView) holder.getView(R.id.nineGrid)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Grid clicks are passed on to the row's root view, so a tap on the pictures fires
				// the same listener as a tap on the row.
				holder.getConvertView().performClick();
			}
		});

		((PicListGridView) holder.getView(R.id.nineGrid))
				.setAdapter(new ImageListAdapter(holder.getConvertView().getContext(), item.pictures, true));

		// Both branches set the date. The subtitle view is cleared when empty so a reused holder
		// does not keep the previous item's subtitle.
		if (TextUtils.isEmpty(item.subtitle)) {
			((TextView) holder.getView(R.id.albumDateTxt)).setText(item.date);
			((TextView) holder.getView(R.id.babyStepTxt)).setText("");
		} else {
			((TextView) holder.getView(R.id.albumDateTxt)).setText(item.date);
			((TextView)holder.getView(R.id.babyStepTxt)).setText(item.subtitle);
		}

		// Visibility is set both ways because holders are recycled, and a row hidden for an empty
		// description must reappear for the next item.
		if (TextUtils.isEmpty(item.description)) {
			((TextView) holder.getView(R.id.albumDescTxt)).setVisibility(View.GONE);
		} else {
			((TextView) holder.getView(R.id.albumDescTxt)).setVisibility(View.VISIBLE);
			((TextView) holder.getView(R.id.albumDescTxt)).setText(item.description);
		}
		((TextView) holder.getView(R.id.postDateTxt)).setText(String.format("上传于%s", item.ownerName));
		// The vertical line's params get rules so its top aligns with content and its bottom with
		// txt_date_title.
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) holder.getView(R.id.vLine).getLayoutParams();
		lp1.addRule(RelativeLayout.ALIGN_TOP,R.id.content);
		lp1.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.txt_date_title);
	}
}
