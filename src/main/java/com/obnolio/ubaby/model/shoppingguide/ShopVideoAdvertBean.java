/*
 * Represents a video ad entry in a scrolling list and drives its playback as the list activates
 * and deactivates rows. update binds the title and cover image into the row's VideoViewHolder.
 * setActive records the newly active view and starts playback of mDirectUrl through
 * mVideoPlayerManager, while deactivate shows the cover again and stops playback.
 * getVisibilityPercents reports how much of a row is on screen, and mVideoPlayerManager must be
 * assigned before setActive or deactivate runs.
 */
package com.obnolio.ubaby.model.shoppingguide;

import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.medialib.bean.CurrentItemMetaData;
import com.obnolio.controller.medialib.bean.MetaData;
import com.obnolio.controller.medialib.playermanager.VideoPlayerManager;
import com.obnolio.controller.medialib.ui.VideoPlayerView;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.testassistant.listvideo.component.card.VideoViewHolder;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

import java.util.List;

public class ShopVideoAdvertBean extends VideoPlaybackItem {

    public String picPath;                  //封面图片
    public String id;
    public String mTitle;                   //显示标题
    public String saleType;
    public String mDirectUrl;               // 视频直链地址
    public String videoLinkUrl;             // 落地页url
    public String packageName;              // DP广告包名
    public int mImageResource;              //占位图

    /**
     * -1 until setActive stores a position.
     */
    public int currentActionViewPosition = -1;                  //获取视频view像素位置
    public View currentActionView;                              //获取当前的view

    public VideoPlayerManager<MetaData> mVideoPlayerManager;
    public int videoAutoPlay = 0;

    // 监控地址
    public List<String> imp_trackers;
    public List<String> click_trackers;
    public List<String> dp_trackers;
    public String thirdAdId; //第三方广告id
    /**
     * DP广告类型，默认为1
     */
    public int dpAdType = 1;
    /**
     * DP的深链接
     */
    public String deeplink;

    @Override
    public void update(int position, RecyclerViewHolder holder, VideoPlayerManager mediaHolder) {
        // The view holder is read from the convert view's tag; a row without one is left
        // untouched.
        if (holder != null) {
            VideoViewHolder mVideoViewHolder = (VideoViewHolder) holder.getConvertView().getTag();
            if (mVideoViewHolder != null) {
                mVideoViewHolder.title.setText(mTitle);
                //图片容器显示
                mVideoViewHolder.cover.setVisibility(View.VISIBLE);
                // The cover is made visible on each bind, whatever state a reused row left it in.
                GlideImageLoader.load(mVideoViewHolder.cover, picPath, null, null);
            }
        }
    }

    @Override
    public int getStateType() {
        // Fixed state type 10 for every video ad, independent of any type field in the data.
        return 10;
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        // The view and position are stored even when the view is null, so they always reflect the
        // latest activation.
        currentActionView = newActiveView;
        currentActionViewPosition = newActiveViewPosition;
        if (currentActionView != null) {
            VideoViewHolder mVideoViewHolder = (VideoViewHolder) newActiveView.getTag();
            if (mVideoViewHolder != null) {
                // Wraps position and view as metadata for the player manager; whether anything
                // plays is decided by the checks in playNewVideo.
                playNewVideo(new CurrentItemMetaData(newActiveViewPosition, newActiveView), mVideoViewHolder.player, mVideoPlayerManager);
            }
        }
    }

    @Override
    public void deactivate(View currentView, int position) {
        if (currentView != null) {
            VideoViewHolder mVideoViewHolder = (VideoViewHolder) currentView.getTag();
            if (mVideoViewHolder != null) {
                // The cover is shown again before playback is stopped.
                mVideoViewHolder.cover.setVisibility(View.VISIBLE);
            }
        }
        // Stop any current video playback too.
        stopPlayback(mVideoPlayerManager);
    }

    @Override
    public void playNewVideo(MetaData video, VideoPlayerView playerView, VideoPlayerManager<MetaData> mediaHolder) {
        // Plays only when HomePageActivity.netState is 0 and a direct URL exists; otherwise the
        // call does nothing.
        if (HomePageActivity.netState == 0 && !TextUtils.isEmpty(mDirectUrl)) {
            mediaHolder.playNewVideo(video, playerView, mDirectUrl);

        }
    }

    @Override
    public void stopPlayback(VideoPlayerManager mediaHolder) {
        // Uses the manager passed in, which deactivate supplies as mVideoPlayerManager.
        mediaHolder.stopAnyPlayback();
    }

    @Override
    public int getVisibilityPercents(View currentView) {
        // Starts at 100 and is returned unchanged when neither partial-hide check matches.
        int percents = 100;
        // Fills mCurrentViewRect with the visible part of the view in its own coordinates, which
        // both checks below read.
        currentView.getLocalVisibleRect(mCurrentViewRect);
        int height = currentView.getHeight();
        if (viewIsPartiallyHiddenTop()) {
            // view is hidden behind the top edge of the RecyclerView. Visible height is the view height minus
            // rect.top.
            // e.g. if the view height is 200 and the rect.top is 20, 180 / 200 * 100 is visible;
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if (viewIsPartiallyHiddenBottom(height)) {
            // view is hidden behind the bottom edge of RecyclerView.
            // Visible height is rect.bottom.
            // e.g. if the view height is 200 and rect.bottom is 50, 50 / 200 * 100 is visible;
            percents = mCurrentViewRect.bottom * 100 / height;
        }
        // The result comes from truncating integer math; for example, height 300 and rect.bottom
        // 200 give 20000 / 300 = 66.
        return percents;
    }
}
