/*
 * Binds rows whose state type is 10 and whose bean is a ShopVideoAdvertBean into a video card. On
 * each bind, convert sends impression statistics, shows the cover and play icon, and loads a cover
 * thumbnail and the title. onCreateView runs once per new view holder. It gives the player, cover
 * and player root the same height and attaches a player listener that toggles the cover, play icon
 * and loading views on playback events. It also stores a VideoViewHolder as the item view's tag.
 */
package com.obnolio.ubaby.views.tabs.shopping.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.apinew.manager.UserAPIManager;
import com.obnolio.controller.medialib.DurationFormatter;
import com.obnolio.controller.medialib.ui.MediaPlayerWrapper;
import com.obnolio.controller.medialib.ui.VideoPlayerView;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.ShopVideoAdvertBean;
import com.obnolio.ubaby.testassistant.listvideo.component.card.VideoViewHolder;
import com.obnolio.ubaby.views.tabs.shopping.adapters.BaseListVideoBean;

public class NVideoAdvertViewDelegate implements IRecycleItemView<BaseListVideoBean> {
    private final int screenWidth = Misc.getScreenWidth();
    /**
     * The config is built once per delegate, with placeholder and error drawables but no override
     * size; the requested size is carried by the thumbnail URL instead.
     */
    final GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setPlaceHolderResId(R.drawable.shape_video_default_bg).setErrorResId(R.drawable.shape_video_default_bg).build();

    @Override
    public int getItemViewLayoutId() {
        return R.layout.goods_recyclerview_list_video_item;
    }

    @Override
    public boolean isForViewType(BaseListVideoBean item, int position) {
        return item.getStateType() == 10;
    }

    @Override
    public void convert(final RecycleViewHolder holder, BaseListVideoBean baseListVideoBean, final int position) {
        if(baseListVideoBean != null && baseListVideoBean instanceof ShopVideoAdvertBean){
            ShopVideoAdvertBean itemData = (ShopVideoAdvertBean) baseListVideoBean;
            if (itemData != null) {
                // Every bind sends each impression tracker URL and a self statistic, so a rebound
                // row reports again.
                if(itemData.imp_trackers != null && itemData.imp_trackers.size() > 0){
                    for(String url : itemData.imp_trackers){
                        UserAPIManager.getInstance().addThirdPartStatistics(url);
                    }
                }
                UserAPIManager.getInstance().addSelfStatistics(itemData.id, "AE", "mallVideoAdvert");
            }
            ((ImageView) holder.getView(R.id.start)).setVisibility(View.VISIBLE);
            ((ImageView) holder.getView(R.id.cover)).setVisibility(View.VISIBLE);

            int width = screenWidth - Misc.dip2px(32);
            // The height keeps a 580:326 ratio to the card width. For example, a width of 1000
            // gives 326000/580 = 562.07, which truncates to 562. The same sum is used in
            // onCreateView, so the view height matches the requested thumbnail height.
            int height = (int) (width*326/580f);
            GlideUtils.loadStringRes((ImageView) holder.getView(R.id.cover), PICOSSUtils.getThumbUrl(itemData.picPath, width, height, true), config, null);

            ((TextView) holder.getView(R.id.title)).setText(itemData.mTitle);
        }

    }

    @Override
    public void onCreateView(final RecycleViewHolder holder) {
        int width = screenWidth - Misc.dip2px(32);
        int height = (int) (width*326/580f);
        // These casts require each view's layout params to be RelativeLayout.LayoutParams, or they
        // throw. Heights are set here once per holder, not on every bind.
        RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) holder.getView(R.id.player).getLayoutParams();
        playerParams.height = height;

        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) holder.getView(R.id.cover).getLayoutParams();
        coverParams.height = height;

        RelativeLayout.LayoutParams playerRootParams = (RelativeLayout.LayoutParams)holder.getView(R.id.playerRootView).getLayoutParams();
        playerRootParams.height = height;


        ((VideoPlayerView) holder.getView(R.id.player)).addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
            @Override
            public void onVideoSizeChangedMainThread(int width, int height) {

            }

            // Once the video is prepared it covers the area, so the cover and play icon are
            // hidden.
            @Override
            public void onVideoPreparedMainThread() {
                ((ImageView) holder.getView(R.id.cover)).setVisibility(View.INVISIBLE);
                ((ImageView) holder.getView(R.id.start)).setVisibility(View.INVISIBLE);
            }

            // On completion the cover and play icon return, loading is hidden and
            // DurationFormatter's saved progress is cleared.
            @Override
            public void onVideoCompletionMainThread() {
                ((ImageView) holder.getView(R.id.cover)).setVisibility(View.VISIBLE);
                ((ImageView) holder.getView(R.id.start)).setVisibility(View.VISIBLE);
                holder.getView(R.id.loading).setVisibility(View.INVISIBLE);
                DurationFormatter.clearSavedProgress(holder.getConvertView().getContext(),"");
            }

            @Override
            public void onErrorMainThread(int what, int extra) {
                ((ImageView) holder.getView(R.id.cover)).setVisibility(View.VISIBLE);
                ((ImageView) holder.getView(R.id.start)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onBufferingUpdateMainThread(int percent) {
                // Only the exact values 500 and 400 change anything here: 500 hides the play icon
                // and shows loading, and 400 hides loading. All other percent values are ignored.
                if (500 == percent) {
                    ((ImageView) holder.getView(R.id.start)).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.loading).setVisibility(View.VISIBLE);
                } else if (400 == percent) {
                    holder.getView(R.id.loading).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onVideoStoppedMainThread() {
                ((ImageView) holder.getView(R.id.cover)).setVisibility(View.VISIBLE);
                ((ImageView) holder.getView(R.id.start)).setVisibility(View.VISIBLE);
            }
        });

        //创建ViewHolder
        View iteView = holder.getConvertView();
        // The VideoViewHolder wraps the item view and is stored as its tag, so it can be looked up
        // from the view.
        VideoViewHolder videoViewHolder = new VideoViewHolder(iteView);
        iteView.setTag(videoViewHolder);
    }
}
