/*
 * Binds album rows in a multi-type list. It accepts items that are ColumnAlbumItem or Album and
 * fills the cover, title, intro, play count and track count of the ximalaya_item_album layout from
 * whichever type it receives. Covers load through GlideImageLoader as an 80dp square, using
 * options built lazily on the first bind.
 */
package com.obnolio.ubaby.ximalaya;

import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class AlbumItemDelegate implements ItemDelegate<Object>{
    /**
     * Built by the first convert call that reaches an image, then reused for every later row of
     * either type. The placeholder chosen by whichever branch ran first therefore stays in effect.
     */
    ImageRequestOptions imageRequest;
    /**
     * Side length of the cover in pixels, converted once per delegate.
     */
    int imageSize = MiscUtils.dpToPx(80f);

    @Override
    public int getItemViewLayoutId() {
        return R.layout.ximalaya_item_album;
    }

    @Override
    public boolean isForViewType(Object itemData, int position) {
        // Decides whether this delegate renders a row; any other item type is rejected.
        return itemData instanceof ColumnAlbumItem
                || itemData instanceof Album;
    }

    /**
     * Nothing is prepared when the view is created; views are looked up on each bind instead.
     */
    @Override
    public void onCreateView(RecyclerViewHolder viewHolder) {
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, Object itemData, int position) {
        // Null data or a null holder returns without touching the row.
        if(null == itemData || null == viewHolder) {
            return;
        }
        if(itemData instanceof ColumnAlbumItem) {
            ColumnAlbumItem columnAlbumItem = (ColumnAlbumItem) itemData;
            // A new AlbumItemViewHolder wraps the row on every bind, repeating its view lookups.
            AlbumItemViewHolder holder = AlbumItemViewHolder.from(viewHolder);
            holder.titleView.setText(columnAlbumItem.getTitle());
            holder.introView.setText(columnAlbumItem.getIntro());
            // The play count is formatted by BaseProvider.formatCount, while the track count is
            // shown as a plain number.
            holder.playCountView.setText(BaseProvider.formatCount(columnAlbumItem.getPlayCount()));
            holder.trackCountView.setText(columnAlbumItem.getIncludeTrackCount() + "");
            if(null == imageRequest) {
                ImageRequestOptions.ImageSize imageSize2 = new ImageRequestOptions.ImageSize(imageSize, imageSize);
                imageRequest = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).
                        setSize(imageSize2).
                        placeholder(R.drawable.comm_icon_pic_groupbanner).
                        error(R.drawable.comm_icon_pic_groupbanner).build();
            }
            GlideImageLoader.load(
                    holder.coverImage,
                    columnAlbumItem.getCoverUrlMiddle(),
                    imageRequest,
                    null);
        } else if(itemData instanceof Album) {
            Album album = (Album) itemData;
            AlbumItemViewHolder holder = AlbumItemViewHolder.from(viewHolder);
            holder.titleView.setText(album.getAlbumTitle());
            holder.introView.setText(album.getAlbumIntro());
            // The long play count is narrowed to int for formatCount, so a count above
            // 2,147,483,647 does not survive the cast.
            holder.playCountView.setText(BaseProvider.formatCount((int) album.getPlayCount()));
            holder.trackCountView.setText(album.getIncludeTrackCount() + "");
            if(null == imageRequest) {
                ImageRequestOptions.ImageSize imageSize2 = new ImageRequestOptions.ImageSize(imageSize, imageSize);
                imageRequest = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).
                        setSize(imageSize2).
                        placeholder(R.drawable.forum_icon_dayima).
                        error(R.drawable.comm_icon_pic_groupbanner).build();
            }
            GlideImageLoader.load(
                    holder.coverImage,
                    album.getCoverUrlMiddle(),
                    imageRequest,
                    null);
        }
    }
}
