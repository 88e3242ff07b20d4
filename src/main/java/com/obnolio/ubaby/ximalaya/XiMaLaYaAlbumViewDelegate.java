/*
 * Binds album-style rows for a pull-to-refresh recycler list, accepting both ColumnAlbumItem and
 * Album objects. isForViewType claims either type, and convert fills the title, intro, formatted
 * play count, track count with the "集" suffix and a middle-size cover loaded through GlideUtils.
 * One GlideLoadConfig is built on the first bind and reused for every later row.
 */
package com.obnolio.ubaby.ximalaya;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

public class XiMaLaYaAlbumViewDelegate implements IRecycleItemView<Object> {
	/**
	 * Created on the first convert call; its placeholder depends on which item type was bound
	 * first, since every later bind reuses it.
	 */
	GlideLoadConfig config;
	/**
	 * 80 dp in pixels, used as both width and height when sizing the cover.
	 */
	int imgWidth = Misc.dip2px(80);

	@Override
	public int getItemViewLayoutId() {
		return R.layout.ximalaya_item_album;
	}


	@Override
	public boolean isForViewType(Object item, int position) {
		return item instanceof  ColumnAlbumItem||item instanceof Album;
	}

	@Override
	public void convert(RecycleViewHolder holder, Object item, int position) {
		// Null items or holders leave the row unbound.
		if (item == null || holder == null) {
			return;
		}else{
			if(item instanceof  ColumnAlbumItem){

				ColumnAlbumItem columItems = (ColumnAlbumItem) item;
				// ColumnAlbumItem and Album use the same row views, only their getters differ.
				AlbumItemViewHolder viewHolder = AlbumItemViewHolder.from(holder);

				viewHolder.titleView.setText(columItems.getTitle());
				viewHolder.introView.setText(columItems.getIntro());
				viewHolder.playCountView.setText(BaseDataProvider.displayNumber(columItems.getPlayCount()));
				viewHolder.trackCountView.setText(columItems.getIncludeTrackCount() + "集");
				if (null == config) {
					GlideLoadConfig.OverrideSize size = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
					config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                            .setSize(size).setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                            .setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();

				}
				/**
				 * 用中等图片(coverUrlMiddle)
				 * */
				GlideUtils.loadStringRes(viewHolder.coverImage, columItems.getCoverUrlMiddle(), config, null);

			}else if(item instanceof  Album){
				Album album= (Album) item ;
				AlbumItemViewHolder viewHolder = AlbumItemViewHolder.from(holder);

				viewHolder.titleView.setText(album.getAlbumTitle());
				viewHolder.introView.setText(album.getAlbumIntro());
				// The Album play count is cast to int before formatting.
				viewHolder.playCountView.setText(BaseDataProvider.displayNumber((int) (album.getPlayCount())));
				viewHolder.trackCountView.setText(album.getIncludeTrackCount() + "集");
				if (null == config) {
					GlideLoadConfig.OverrideSize size = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
					config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
							.setSize(size).setPlaceHolderResId(R.drawable.forum_icon_dayima)
							.setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();

				}
				/**
				 * 用中等图片(coverUrlMiddle)
				 * */
				GlideUtils.loadStringRes(viewHolder.coverImage, album.getCoverUrlMiddle(), config, null);

			}
		}
	}

	/**
	 * Nothing is set up when the row view is created; all binding happens in convert.
	 */
	@Override
	public void onCreateView(RecycleViewHolder holder) {

	}
}
