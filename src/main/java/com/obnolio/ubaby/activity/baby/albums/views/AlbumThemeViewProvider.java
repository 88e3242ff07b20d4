/*
 * Binds recycler rows for album theme labels. isForViewType accepts any ViewStateProvider whose
 * state type is 10, but convert draws the row only when the item is also an AlbumLabel. Each row
 * shows a rounded square image whose side is half the screen width less 30dp. The image comes from
 * a server path or, when the path is empty, from a local drawable, with title and photo-count text
 * over a mask. The image options are built on the first bind and reused for every later row.
 */
package com.obnolio.ubaby.activity.baby.albums.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumLabel;

/**
 * 相册模块主题model的处理
 */
public class AlbumThemeViewProvider implements ItemDelegate {
	/**
	 * Built lazily in bindThemeItem and then shared by all rows this delegate binds.
	 */
	ImageRequestOptions imageOptions;
	/**
	 * Side of each square image in pixels, computed once when the provider is created. For
	 * example, a 1080 px screen at 3x density subtracts 90 px, giving (1080 - 90) / 2 = 495.
	 */
	int imageSize = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30f)) / 2;

	@Override
	public void onCreateView(RecyclerViewHolder holder) {

	}

	@Override
	public void convert(final RecyclerViewHolder holder, Object item, int position) {
        ViewStateProvider viewStateProvider = (ViewStateProvider) item;
        bindThemeItem(holder, viewStateProvider, position);
	}

	@Override
	public boolean isForViewType(Object item, int position) {
		return isThemeItem((ViewStateProvider) item, position);
	}

	@Override
	public int getItemViewLayoutId() {
		return R.layout.album_them_item_viewprovider;
	}

	public boolean isThemeItem(ViewStateProvider item, int position) {

		if (item.getStateType() == 10) {
			return true;
		}

		return false;
	}

	public void bindThemeItem(final RecyclerViewHolder holder, ViewStateProvider viewStateProvider, int position) {
		// Items of state type 10 that are not AlbumLabel are left unbound, so the recycled views
		// keep whatever they showed before.
		if(viewStateProvider == null || !(viewStateProvider instanceof AlbumLabel)){
			return;
		}

        AlbumLabel item = (AlbumLabel) viewStateProvider;

        if(imageOptions == null){
			imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
					.setSize(new ImageRequestOptions.ImageSize(imageSize, imageSize))
					.placeholder(Integer.valueOf(R.drawable.forum_icon_dayima))
					.setRoundedCorners(true).setCornerRadius(6).build();
		}

		// An empty photoPath falls back to the label's drawable resource. Otherwise a URL asking
		// for an imageSize-by-imageSize image is built from the path.
		if (TextUtils.isEmpty(item.photoPath)) {
			GlideImageLoader.load((ImageView) holder.getView(R.id.productImg), Integer.valueOf(item.imageResId), imageOptions, null);
		} else {
			String url = LinkBuilder.buildImageUrl(item.photoPath, imageSize, imageSize, true);
			GlideImageLoader.load((ImageView) holder.getView(R.id.productImg), url, imageOptions, null);
		}
		// The mask and the image get the same square size, so both occupy the same area.
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) ((ImageView) holder.getView(R.id.img_mask)).getLayoutParams();
		viewParams.width = imageSize;
		viewParams.height = imageSize;

		RelativeLayout.LayoutParams productParams = (RelativeLayout.LayoutParams) ((ImageView) holder.getView(R.id.productImg)).getLayoutParams();
		productParams.width = imageSize;
		productParams.height = imageSize;

		// With state -1 both views are hidden; the texts are set only otherwise, so hidden
		// views may hold stale text.
		if (item.state == -1) {
			holder.getView(R.id.descView).setVisibility(View.GONE);
			holder.getView(R.id.img_mask).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.descView).setVisibility(View.VISIBLE);
			holder.getView(R.id.img_mask).setVisibility(View.VISIBLE);
			((TextView) holder.getView(R.id.productTxt)).setText(item.title);
			((TextView) holder.getView(R.id.txtSave)).setText(item.photoCountText);
		}
	}
}
