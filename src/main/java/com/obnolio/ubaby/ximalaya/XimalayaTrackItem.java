/*
 * Item delegate that binds both Track and ColumnItems objects into the same track row layout. On
 * each bind it reads the current track id and playing state from the XiMaLaYaPlayerManager
 * singleton. It highlights the row whose id matches and sets the playing indicator to animate,
 * paused or running. It then fills in the title, formatted play count, duration, relative update
 * time and a small cover image. The two branches differ only in which getters supply the id and
 * title.
 */
package com.obnolio.ubaby.ximalaya;

import com.ximalaya.ting.android.opensdk.model.customized.ColumnItems;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

/**
 * 喜马拉雅声音列表项
 */
public class XimalayaTrackItem implements ItemDelegate<Object> {
    /**
     * Built on the first bind that reaches image loading, then shared by every later row.
     */
    ImageRequestOptions imageOptions;
    /**
     * The 50dp cover size is converted to pixels once, when the delegate is constructed.
     */
    int coverSize = MiscUtils.dpToPx(50);
    @Override
    public int getItemViewLayoutId() {
        return R.layout.ximalaya_item_track;
    }

    @Override
    public boolean isForViewType(Object o, int i) {
        return o instanceof Track || o instanceof ColumnItems;
    }

    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
        if(o ==null ||holder ==null){
            return;
        }
        // Playback state is read at bind time, so a row's highlight only changes when the row is
        // bound again.
        XiMaLaYaPlayerManager playerManager = XiMaLaYaPlayerManager.getInstance(ApplicationManager.getContext());
        final long  currentTrackId = playerManager.currentTrackId;
        final boolean isPlaying = playerManager.isPlaying();
        MiscUtils.logError("---------stateId---org:"+currentTrackId );
        if(o instanceof Track) {
            Track track = (Track) o;
            // Each bind wraps holder.itemView in a new view holder, repeating its view lookups.
            XimalayaTrackViewHolder vh = XimalayaTrackViewHolder.from(holder);
            // A Track is matched against the current id by getDataId, while ColumnItems below is
            // matched by getId.
            if(currentTrackId ==track.getDataId()){
                vh.titleView.setTextColor(0xff3cd3db);
                vh.playingView.setAnimating(true);
                // The current track stays highlighted and animating while paused; only the paused
                // flag follows isPlaying.
                if(isPlaying){
                    vh.playingView.setPaused(false);
                }else{
                    vh.playingView.setPaused(true);
                }
            }else{
                // Rows that are not current are reset to the default colour with animation off, so
                // a recycled row does not keep an old highlight.
                vh.titleView.setTextColor(0xff333333);
                vh.playingView.setAnimating(false);
            }

            MiscUtils.logError("---------stateId:"+currentTrackId+"---"+track.getDataId());
            vh.titleView.setText(track.getTrackTitle());
            // Count, duration and update time are all formatted by BaseProvider helpers.
            vh.playCountView.setText(BaseProvider.formatCount(track.getPlayCount()));
            vh.durationView.setText(BaseProvider.formatDuration(track.getDuration()));
            String updateTime = BaseProvider.formatRelativeDate(track.getUpdatedAt());
            MiscUtils.logError("-----------------------update1:"+track.getUpdatedAt());
            MiscUtils.logError("-----------------------update2:"+System.currentTimeMillis());
            vh.updateTimeView.setText(updateTime);
            if (imageOptions == null) {
                ImageRequestOptions.ImageSize imageSize = new ImageRequestOptions.ImageSize(coverSize, coverSize);
                imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                        .setSize(imageSize)
                        .placeholder(R.drawable.forum_icon_dayima)
                        .error(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }
            // The small cover URL is loaded into the circular view with the shared size,
            // placeholder and error images.
            GlideImageLoader.load(vh.coverView, track.getCoverUrlSmall(), imageOptions,null);

        }else if(o instanceof  ColumnItems){
            ColumnItems track = (ColumnItems) o;
            XimalayaTrackViewHolder vh = XimalayaTrackViewHolder.from(holder);
            if(currentTrackId ==track.getId()){
                vh.titleView.setTextColor(0xff3cd3db);
                vh.playingView.setAnimating(true);
                if(isPlaying){
                    vh.playingView.setPaused(false);
                }else{
                    vh.playingView.setPaused(true);
                }
            }else{
                vh.titleView.setTextColor(0xff333333);
                vh.playingView.setAnimating(false);
            }
            MiscUtils.logError("---------stateId:"+currentTrackId+"---"+track.getId());
            vh.titleView.setText(track.getTitle());
            vh.playCountView.setText(BaseProvider.formatCount(track.getPlayCount()));
            vh.durationView.setText(BaseProvider.formatDuration(track.getDuration()));
            String updateTime = BaseProvider.formatRelativeDate(track.getUpdatedAt());
            MiscUtils.logError("-----------------------update1:"+track.getUpdatedAt());
            MiscUtils.logError("-----------------------update2:"+System.currentTimeMillis());
            vh.updateTimeView.setText(updateTime);
            if (imageOptions == null) {
                ImageRequestOptions.ImageSize imageSize = new ImageRequestOptions.ImageSize(coverSize, coverSize);
                imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                        .setSize(imageSize)
                        .placeholder(R.drawable.forum_icon_dayima)
                        .error(R.drawable.comm_icon_pic_groupbanner)
                        .build();


            }

            GlideImageLoader.load(vh.coverView, track.getCoverUrlSmall(), imageOptions,null );

        }




    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }
}
