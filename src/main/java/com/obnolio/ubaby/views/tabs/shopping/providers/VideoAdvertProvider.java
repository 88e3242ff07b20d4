/*
 * Binds list items whose state type is 10 as video adverts with a cover image, a start button, a
 * loading indicator and an inline player. onCreateView runs once per new holder. It sizes the
 * player, cover and root to one height and attaches a player listener that switches the visibility
 * of the cover, start button and loading indicator as playback changes. bindItem runs on each
 * bind: it fires impression tracking, resets the cover and start button to visible, then loads the
 * cover and title. It only acts on ShopVideoAdvertBean items.
 */
package com.obnolio.ubaby.views.tabs.shopping.providers;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.medialib.DurationFormatter;
import com.obnolio.controller.medialib.ui.MediaPlayerWrapper;
import com.obnolio.controller.medialib.ui.VideoPlayerView;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.ShopVideoAdvertBean;
import com.obnolio.ubaby.testassistant.listvideo.component.card.VideoViewHolder;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

/**
 * 视频单独处理
 */
public class VideoAdvertProvider implements ItemDelegate {
    /**
     * Built once per provider with no fixed size; the requested dimensions travel in the image URL
     * instead.
     */
    final ImageRequestOptions coverOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .placeholder(R.drawable.shape_video_default_bg)
            .error(R.drawable.shape_video_default_bg)
            .build();
    private final int screenWidth = MiscUtils.getScreenWidth();

    @Override
    public void onCreateView(final RecyclerViewHolder holder) {
        // Height follows a 580:326 ratio of the width left after subtracting 32dp. On a 1080px
        // screen where 32dp is 96px, this gives 984 * 326 / 580 = 553.07, truncated to 553. The
        // casts below require each view's parent to be a RelativeLayout.
        final int coverHeight = (int) ((screenWidth - MiscUtils.dpToPx(32.0f)) * 326 / 580f);
        //==================播放器参数=====================
        ((RelativeLayout.LayoutParams)holder.getView(R.id.player).getLayoutParams()).height = coverHeight;
        ((RelativeLayout.LayoutParams)holder.getView(R.id.cover).getLayoutParams()).height = coverHeight;
        ((RelativeLayout.LayoutParams)holder.getView(R.id.playerRootView).getLayoutParams()).height = coverHeight;

        VideoPlayerView playerView = (VideoPlayerView) holder.getView(R.id.player);

        playerView.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {

            @Override
            public void onVideoSizeChangedMainThread(int width, int height) {

            }

            @Override
            public void onBufferingUpdateMainThread(int bufferPer) {
                // A value of 500 replaces the start button with the loading indicator, and 400
                // hides the loading indicator; other values change nothing.
                if (500 == bufferPer) {
                    holder.getView(R.id.start).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.loading).setVisibility(View.VISIBLE);
                }else if(400 == bufferPer){
                    holder.getView(R.id.loading).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onVideoPreparedMainThread() {
                // Once the video is prepared, the cover and start button are hidden.
                holder.getView(R.id.cover).setVisibility(View.INVISIBLE);
                holder.getView(R.id.start).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onVideoCompletionMainThread() {
                holder.getView(R.id.cover).setVisibility(View.VISIBLE);
                holder.getView(R.id.start).setVisibility(View.VISIBLE);
                holder.getView(R.id.loading).setVisibility(View.INVISIBLE);
                DurationFormatter.clearSavedProgress(holder.getConvertView().getContext(), "");
            }

            @Override
            public void onVideoStoppedMainThread() {
                holder.getView(R.id.cover).setVisibility(View.VISIBLE);
                holder.getView(R.id.start).setVisibility(View.VISIBLE);
            }

            @Override
            public void onErrorMainThread(int what, int extra) {
                holder.getView(R.id.cover).setVisibility(View.VISIBLE);
                holder.getView(R.id.start).setVisibility(View.VISIBLE);

            }
        });


        View view = holder.getConvertView();
        // Tags the root view with a VideoViewHolder once, at creation, so it is not rebuilt on
        // each bind.
        view.setTag(new VideoViewHolder(view));
    }

    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
        bindItem(holder, (VideoPlaybackItem) o, i);
    }

    @Override
    public boolean isForViewType(Object model, int position) {
        return matchesState((VideoPlaybackItem) model, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.goods_recyclerview_list_video_item;
    }

    public boolean matchesState(VideoPlaybackItem item, int position) {
        return item.getStateType() == 10;
    }

    public void bindItem(RecyclerViewHolder holder, VideoPlaybackItem item, int position) {
        if (item == null || !(item instanceof ShopVideoAdvertBean)) {
            return;
        }
        ShopVideoAdvertBean bean = (ShopVideoAdvertBean) item;
        if (bean != null) {
            // Each impression tracker URL is prefetched and an action is reported on every bind,
            // so a row that is bound again reports again.
            if (bean.imp_trackers != null && bean.imp_trackers.size() > 0) {
                for (String url : bean.imp_trackers) {
                    ForumApi.getInstance().prefetchUrl(url);
                }
            }
            ForumApi.getInstance().submitAction(bean.id, "AE", "mallVideoAdvert");
        }

        // Restores the cover and start button, because the listener may have hidden them while an
        // earlier item played in this reused holder.
        holder.getView(R.id.start).setVisibility(View.VISIBLE);
        holder.getView(R.id.cover).setVisibility(View.VISIBLE);

        // Uses the same width as onCreateView, and the height passed to buildImageUrl uses the
        // same 326/580 ratio, so the requested image matches the cover view.
        int covertWidth = screenWidth - MiscUtils.dpToPx(32.0f);
        GlideImageLoader.load((ImageView) holder.getView(R.id.cover),
                LinkBuilder.buildImageUrl(bean.picPath, covertWidth, (int) (covertWidth * 326 / 580f), true), coverOptions, null);

        ((TextView) holder.getView(R.id.title)).setText(bean.mTitle);

    }

}
