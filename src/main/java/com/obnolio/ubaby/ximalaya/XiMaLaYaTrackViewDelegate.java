/*
 * Binds one track row for either an SDK Track or a ColumnItems entry; both branches run the same
 * steps on a XiMaLaYaTrackHolder. The current selection id and playing flag are read from the
 * XiMaLaYaPlayManager singleton at each bind, and the row whose id equals that selection is
 * highlighted with a running or paused indicator. Counts, duration and update time are formatted
 * by BaseDataProvider, and the small cover is loaded through GlideUtils with one shared config.
 */
package com.obnolio.ubaby.ximalaya;

import com.ximalaya.ting.android.opensdk.model.customized.ColumnItems;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

public class XiMaLaYaTrackViewDelegate implements IRecycleItemView<Object> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.ximalaya_item_track;
    }

    @Override
    public boolean isForViewType(Object item, int position) {

        // Both item kinds share the same row layout.
        return item instanceof Track||item instanceof ColumnItems;
    }

    /**
     * Built lazily on first bind and reused by every later bind of this delegate instance.
     */
    GlideLoadConfig config;
    /**
     * Cover size in pixels for 50dp, computed once when the delegate is created; used for both
     * width and height of the override size.
     */
    int imgWidth = com.obnolio.libcore.util.Misc.dip2px(50f);
    @Override
    public void convert(RecycleViewHolder holder, Object object, int position) {
        if (object == null || holder == null) {
            return;
        }
        // State is read here rather than stored, so rows reflect playback only when they are
        // rebound, e.g. after the adapter is notified.
        XiMaLaYaPlayManager xiMalayaPlayManager = XiMaLaYaPlayManager.getInstance(ApplicationManager.getContext());
        long stateId = xiMalayaPlayManager.selectId;
        boolean isPlaying = xiMalayaPlayManager.isPlaying();
        Misc.log_e("---------stateId---org:" + stateId);
        if(object instanceof Track){
            final Track track = ((Track) object);
            XiMaLaYaTrackHolder xiMaLaYaAlbumHolder = XiMaLaYaTrackHolder.load(holder);

            // A Track matches by getDataId; a match gets the highlight colour 0xff3cd3db and an
            // animating indicator, paused when playback is not running.
            if (stateId == track.getDataId()) {
                xiMaLaYaAlbumHolder.titleTv.setTextColor(0xff3cd3db);
                xiMaLaYaAlbumHolder.playingView.setAnimating(true);
                if (isPlaying) {
                    xiMaLaYaAlbumHolder.playingView.setPaused(false);
                }else{
                    xiMaLaYaAlbumHolder.playingView.setPaused(true);
                }
            } else {
                // Resets colour and animation because holders are recycled and may still carry
                // another row's highlight.
                xiMaLaYaAlbumHolder.titleTv.setTextColor(0xff333333);
                xiMaLaYaAlbumHolder.playingView.setAnimating(false);
            }
            Misc.log_e("---------stateId:" + stateId + "---" + track.getDataId());

            xiMaLaYaAlbumHolder.titleTv.setText(track.getTrackTitle());
            // Play count, duration and update time go through BaseDataProvider's display helpers,
            // which decide their units and formats.
            xiMaLaYaAlbumHolder.playCountTv.setText(BaseDataProvider.displayNumber(track.getPlayCount()));
            xiMaLaYaAlbumHolder.durationTv.setText(BaseDataProvider.displayDuration(track.getDuration()));
            String displayUpdateTime = BaseDataProvider.displayUpdateTime(track.getUpdatedAt());
            Misc.log_e("-----------------------update1:" + track.getUpdatedAt());
            Misc.log_e("-----------------------update2:" + System.currentTimeMillis());
            xiMaLaYaAlbumHolder.updateTv.setText(displayUpdateTime);


            // Only the first bind reaches this block; later binds of either kind reuse config.
            if(config==null){
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.forum_icon_dayima)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }
            // Loads the small cover URL into the round image with the shared config and no extra
            // callback.
            GlideUtils.loadStringRes(xiMaLaYaAlbumHolder.circleImageView, track.getCoverUrlSmall(),config,null);

        }else if(object instanceof ColumnItems){
            final ColumnItems columnItems = (ColumnItems) object;
            XiMaLaYaTrackHolder xiMaLaYaAlbumHolder = XiMaLaYaTrackHolder.load(holder);

            // ColumnItems are matched by getId instead, against the same selection id.
            if (stateId == columnItems.getId()) {
                xiMaLaYaAlbumHolder.titleTv.setTextColor(0xff3cd3db);
                xiMaLaYaAlbumHolder.playingView.setAnimating(true);
                if (isPlaying) {
                    xiMaLaYaAlbumHolder.playingView.setPaused(false);
                }else{
                    xiMaLaYaAlbumHolder.playingView.setPaused(true);
                }
            } else {
                xiMaLaYaAlbumHolder.titleTv.setTextColor(0xff333333);
                xiMaLaYaAlbumHolder.playingView.setAnimating(false);
            }
            Misc.log_e("---------stateId:" + stateId + "---" + columnItems.getId());

            xiMaLaYaAlbumHolder.titleTv.setText(columnItems.getTitle());
            xiMaLaYaAlbumHolder.playCountTv.setText(BaseDataProvider.displayNumber(columnItems.getPlayCount()));
            xiMaLaYaAlbumHolder.durationTv.setText(BaseDataProvider.displayDuration(columnItems.getDuration()));
            String displayUpdateTime = BaseDataProvider.displayUpdateTime(columnItems.getUpdatedAt());
            Misc.log_e("-----------------------update1:" + columnItems.getUpdatedAt());
            Misc.log_e("-----------------------update2:" + System.currentTimeMillis());
            xiMaLaYaAlbumHolder.updateTv.setText(displayUpdateTime);


            if(config==null){
                GlideLoadConfig.OverrideSize overrideSize = new GlideLoadConfig.OverrideSize(imgWidth, imgWidth);
                config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                        .setSize(overrideSize)
                        .setPlaceHolderResId(R.drawable.forum_icon_dayima)
                        .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                        .build();
            }
            // Same cover load as the Track branch, using the ColumnItems small cover URL.
            GlideUtils.loadStringRes(xiMaLaYaAlbumHolder.circleImageView, columnItems.getCoverUrlSmall(),config,null);
        }

    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
