/*
 * Implements the list-video and visibility item contracts. State type and visibility percents
 * return 0, the provider class is null, and the activation, update, play and stop methods have
 * empty bodies. The only logic is in the two protected checks, which compare the bounds held in
 * mCurrentViewRect with the screen edges.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapter;

import android.graphics.Rect;
import android.view.View;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.medialib.bean.MetaData;
import com.obnolio.controller.medialib.playermanager.VideoPlayerManager;
import com.obnolio.controller.medialib.ui.VideoPlayerView;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.visibility.item.VisibilityItem;
import com.obnolio.ubaby.views.tabs.shopping.adapters.BaseListVideoBean;

/**
 * 视频播放的item
 *
 */
public class VideoPlaybackItem implements BaseListVideoBean, VisibilityItem {

    /**
     * 当前item的显示范围
     */
    protected final Rect mCurrentViewRect = new Rect();

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }

    @Override
    public int getVisibilityPercents(View view) {
        return 0;
    }

    @Override
    public void setActive(View view, int position) {

    }

    public void deactivate(View view, int position) {

    }

    /**
     * 设置视频播放相关信息
     * @param position
     * @param holder
     * @param mediaHolder
     */
    public void update(int position, RecyclerViewHolder holder, VideoPlayerManager mediaHolder){

    }

    /**
     * 播放新视频
     * @param item
     * @param playerView
     * @param mediaHolder
     */
    public void playNewVideo(MetaData item, VideoPlayerView playerView , VideoPlayerManager<MetaData> mediaHolder){

    }
    /**
     * 停止视频播放
     * @param mediaHolder
     */
    public void stopPlayback(VideoPlayerManager mediaHolder){

    }

    /**
     * 判断视频部分展示体验的不能播放
     *
     * @return true、视频部分底部展示   false、视频全部底部展示
     */
    protected boolean viewIsPartiallyHiddenBottom(int screenHeight) {
        // True only when the bottom edge lies strictly between 0 and screenHeight. With
        // screenHeight 1920, a bottom of 1800 gives true, while 1920 or 0 gives false.
        return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < screenHeight;
    }

    protected boolean viewIsPartiallyHiddenTop() {
        // True when the top edge is below the top of the screen; a top of exactly 0 gives false.
        return mCurrentViewRect.top > 0;
    }
}
