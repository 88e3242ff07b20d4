/*
 * Shows a video advert card in the home feed, plays it when the list makes it active, and reports
 * its ad tracking events. bind records the impression and sets the click handler, while update
 * fills the VideoViewHolder stored in the view's tag and attaches a player listener that unbind
 * later detaches. The list's video callbacks (setActive, deactivate, getVisibilityPercents) start
 * and stop playback through the VideoPlayerManager passed to the constructor. Before a tracker URL
 * is queued through UserAPIManager, each occurrence of the ad's ts value in it is replaced with
 * the current time in milliseconds. A click also fills coordinate placeholders, stops playback,
 * and tries a deeplink before falling back to a web page.
 */
package com.obnolio.ubaby.testassistant.homemodel;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.apinew.manager.UserAPIManager;
import com.obnolio.controller.medialib.bean.CurrentItemMetaData;
import com.obnolio.controller.medialib.bean.MetaData;
import com.obnolio.controller.medialib.bean.VideoData;
import com.obnolio.controller.medialib.playermanager.VideoItem;
import com.obnolio.controller.medialib.playermanager.VideoPlayerManager;
import com.obnolio.controller.medialib.ui.MediaPlayerWrapper;
import com.obnolio.controller.medialib.ui.VideoPlayerView;
import com.obnolio.controller.pulltorecycer.lokubuka.EpoxyModel;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.ad.AdLinkLogic;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.web.AdvertWebViewActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.testassistant.listvideo.component.card.VideoViewHolder;
import com.obnolio.ubaby.views.home.IndexVideoAdvertWidget;

import java.util.Random;

public class VideoAdvertModel extends EpoxyModel<IndexVideoAdvertWidget> implements VideoItem {
    /**
     * Ad payload that supplies the title, cover, stream source, link targets and every tracker
     * list; the methods below read it without a null check, except bind.
     */
    private VideoData mVideoData;

    private VideoPlayerManager<MetaData> mVideoPlayerManager;
    /**
     * Reused by getVisibilityPercents for each measurement, so a scroll does not allocate a new
     * Rect.
     */
    private final Rect mCurrentViewRect = new Rect();
    /**
     * Set by setActive together with the position below; -1 means no view has been made active
     * yet.
     */
    private View currentActionView;
    private int currentActionViewPosition = -1;
    /**
     * Created at most once per model, so unbind can remove the same instance that update added.
     */
    MediaPlayerWrapper.MainThreadMediaPlayerListener mMediaPlayerWrapperListener;
    /**
     * Uses the same default background shape for both the placeholder and the error image, so the
     * card never shows an empty cover.
     */
    final GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setPlaceHolderResId(R.drawable.shape_video_default_bg)
            .setErrorResId(R.drawable.shape_video_default_bg)
            .build();
    /**
     * Read once at construction; it sizes the cover thumbnail and bounds the random click
     * coordinates.
     */
    private final int screenWidth;

    public VideoAdvertModel(VideoPlayerManager<MetaData> videoPlayerManager, VideoData videoData) {
        screenWidth = Misc.getScreenWidth();

        mVideoPlayerManager = videoPlayerManager;
        mVideoData = videoData;
    }

    /**
     * Does nothing if the view's tag holds no VideoViewHolder. The cover is requested at the
     * card's width: screen width minus 32dp. Its height keeps a 580:326 ratio. For example, on a
     * 1080-pixel screen where dip2px(32f) is 96, w = 984 and h = (int)(984 * 326 / 580f) = 553.
     */
    @Override
    public void update(final int position,final View parent) {
        final VideoViewHolder holder = (VideoViewHolder) parent.getTag();
        if (holder!=null) {
            holder.title.setText(mVideoData.mTitle);
            holder.cover.setVisibility(View.VISIBLE);
            int w = screenWidth - Misc.dip2px(32f);
            int h = (int) (w * 326 / 580f);
            GlideUtils.loadStringRes(holder.cover,
                    PICOSSUtils.getThumbUrl(mVideoData.picPath, w, h, true), config, null);

            // Only the completion and stop callbacks report anything; the others are intentionally
            // empty.
            if (mMediaPlayerWrapperListener == null) {
                mMediaPlayerWrapperListener = new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
                    @Override
                    public void onVideoSizeChangedMainThread(int width, int height) {
                    }

                    @Override
                    public void onVideoPreparedMainThread() {
                    }

                    @Override
                    public void onVideoCompletionMainThread() {
                        // Fires the completion trackers. String.replace swaps every occurrence of
                        // ts, and a URL without ts is sent unchanged.
                        if (mVideoData.dp_videoComplete != null && mVideoData.dp_videoComplete.size() > 0) {
                            String currTimestr = String.valueOf(System.currentTimeMillis());
                            String originTimestr = mVideoData.ts;
                            for (String source : mVideoData.dp_videoComplete) {
                                String target = source;
                                if (!TextUtils.isEmpty(originTimestr)) {
                                    target = source.replace(originTimestr, currTimestr);
                                }

                                UserAPIManager.getInstance().addThirdPartStatistics(target);
                            }
                        }

                    }

                    @Override
                    public void onErrorMainThread(int what, int extra) {
                    }

                    @Override
                    public void onBufferingUpdateMainThread(int percent) {
                    }

                    @Override
                    public void onVideoStoppedMainThread() {
                        // Fires the pause trackers when the player reports a stop, using the same
                        // timestamp substitution as completion.
                        if (mVideoData.dp_videoPause != null && mVideoData.dp_videoPause.size() > 0) {
                            String currTimestr = String.valueOf(System.currentTimeMillis());
                            String originTimestr = mVideoData.ts;
                            for (String source : mVideoData.dp_videoPause) {
                                String target = source;
                                if (!TextUtils.isEmpty(originTimestr)) {
                                    target = source.replace(originTimestr, currTimestr);
                                }

                                UserAPIManager.getInstance().addThirdPartStatistics(target);
                            }
                        }
                    }
                };
            }
            // The listener is added on each update call and removed only in unbind.
            holder.player.addMediaPlayerListener(mMediaPlayerWrapperListener);
        }
    }

    /**
     * Detaches the shared listener so a recycled player view stops reporting events for this ad.
     */
    @Override
    public void unbind(IndexVideoAdvertWidget view) {
        final VideoViewHolder holder = (VideoViewHolder) view.getTag();
        if (holder!=null) {
            holder.player.removeMediaPlayerListener(mMediaPlayerWrapperListener);
        }
    }

    /**
     * Runs on each bind, so impression trackers and the AE self-statistic are sent every time the
     * card is bound. The click listener reads mVideoData without the null check used for
     * impressions.
     */
    @Override
    public void bind(final IndexVideoAdvertWidget view) {
        if (mVideoData != null) {
            if (mVideoData.imp_trackers != null && mVideoData.imp_trackers.size() > 0) {
                for (String tracker : mVideoData.imp_trackers) {
                    UserAPIManager.getInstance().addThirdPartStatistics(tracker);
                }
            }
            //视频曝光统计
            UserAPIManager.getInstance().addSelfStatistics(mVideoData.id, "AE", "mainVideoAdvert");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //广告点击统计
                UserAPIManager.getInstance().addSelfStatistics(mVideoData.id, "CK", "mainVideoAdvert");
                //发送点击追踪链接
                if (mVideoData.click_trackers != null && mVideoData.click_trackers.size() > 0) {
                    // These payload values are the placeholder substrings inside the click tracker
                    // URLs that get swapped for real coordinates.
                    String originDownX = mVideoData.downX;
                    String originDownY = mVideoData.downY;
                    String originUpX = mVideoData.upX;
                    String originUpY = mVideoData.upY;

                    // getX/getY give the clicked view's position within its parent, not the touch
                    // point; zero or a negative value triggers the random fallback.
                    double downX = v.getX();
                    double downY = v.getY();
                    Random ra =new Random();
                    // 获取不到坐标时，取一个广告区域内的随机坐标
                    if (downX <= 0) {
                        // Example with screenWidth 1080: nextInt(900) + 120 gives 120 to 1019.
                        // nextInt throws if screenWidth is 180 or less.
                        downX = ra.nextInt(screenWidth - 180) + 120;
                    }
                    if (downY <= 0) {
                        // Example with screenWidth 1080: nextInt(450) + 40 gives 40 to 489.
                        downY = ra.nextInt((screenWidth - 180) / 2) + 40;
                    }
                    // The up position is reported as equal to the down position.
                    double upX = downX;
                    double upY = downY;
                    // Each tracker gets its placeholders replaced in a fixed order: down X, down
                    // Y, up X, up Y, then ts. A placeholder is skipped when its payload value is
                    // empty.
                    for (String clickTrackers : mVideoData.click_trackers) {
                        String ts_click = clickTrackers;
                        if (!TextUtils.isEmpty(originDownX)) {
                            ts_click = ts_click.replace(originDownX, String.valueOf(downX));
                        }
                        if (!TextUtils.isEmpty(originDownY)) {
                            ts_click = ts_click.replace(originDownY, String.valueOf(downY));
                        }
                        if (!TextUtils.isEmpty(originUpX)) {
                            ts_click = ts_click.replace(originUpX, String.valueOf(upX));
                        }
                        if (!TextUtils.isEmpty(originUpY)) {
                            ts_click = ts_click.replace(originUpY, String.valueOf(upY));
                        }
                        if (!TextUtils.isEmpty(mVideoData.ts)) {
                            ts_click = ts_click.replace(mVideoData.ts, String.valueOf(System.currentTimeMillis()));
                        }

                        UserAPIManager.getInstance().addThirdPartStatistics(ts_click);
                    }
                }
                // Playback is stopped before any navigation so the video does not keep playing
                // behind the opened page.
                stopPlayback(mVideoPlayerManager);
              /*
              ** deeplink，视频广告是直接跳细分的dp_type
              */
                boolean openDeepLinkState = false;
                if (!TextUtils.isEmpty(mVideoData.deeplink)) {
                    // Wraps the video's deeplink fields in an Advert so the shared AdLinkLogic can
                    // open it; only the four copied fields are set.
                    Advert currentItemMetaData = Advert.obtain("");
                    currentItemMetaData.dpAdType = mVideoData.dpAdType;
                    currentItemMetaData.deeplink = mVideoData.deeplink;
                    currentItemMetaData.packageName = mVideoData.packageName;
                    currentItemMetaData.dp_trackers = mVideoData.dp_trackers;
                    openDeepLinkState = AdLinkLogic.openUrl(currentItemMetaData, view.getContext());
                }
                // The web link is used only when there is no deeplink or AdLinkLogic.openUrl
                // returned false; if videoLinkUrl is also empty, the click opens nothing.
                if (!openDeepLinkState) {
                    String linkUrl = mVideoData.videoLinkUrl;
                    if (!TextUtils.isEmpty(linkUrl)) {
                        // Links with the ubaby prefix are handed to WebIntent as in-app routes.
                        // Any other link opens AdvertWebViewActivity with the video URL and cover,
                        // and hasVideoPlayer is true only when videoAutoPlay is 1.
                        if (linkUrl.startsWith("ubaby")) {
                            WebIntent intent = new WebIntent(view.getContext());
                            intent.setTagUrl(linkUrl);
                            Misc.startActivity(intent);
                        } else {
                            Intent webActivityIntent = new Intent(view.getContext(), AdvertWebViewActivity.class);
                            webActivityIntent.putExtra("hasVideoPlayer", mVideoData.videoAutoPlay == 1);
                            webActivityIntent.putExtra("tagUrl", linkUrl);
                            webActivityIntent.putExtra("videoUrl", mVideoData.mDirectUrl);
                            webActivityIntent.putExtra("picPath", mVideoData.picPath);
                            Misc.startActivity(webActivityIntent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.index_video_advert_widget;
    }


    /**
     * Returns 0 for a null view. Otherwise it returns the visible share of the view's height,
     * computed from its local visible rect. Example with height 400: a clipped top with rect.top
     * 100 gives (400 - 100) * 100 / 400 = 75, and a clipped bottom with rect.bottom 300 gives 75.
     */
    @Override
    public int getVisibilityPercents(View currentView) {
        int percents = 0;

        if (currentView == null) {
            return percents;
        }
        percents = 100;

        currentView.getLocalVisibleRect(mCurrentViewRect);

        int height = currentView.getHeight();

        if (viewIsPartiallyHiddenTop()) {
            // view is partially hidden behind the top edge
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if (viewIsPartiallyHiddenBottom(height)) {
            percents = mCurrentViewRect.bottom * 100 / height;
        }
        setVisibilityPercentsText(currentView, percents);

        return percents;
    }

    private void setVisibilityPercentsText(View mView, int percents) {

    }


    /**
     * Records the new active view and position. If the view carries a holder, it shows the cover
     * and start button before asking playNewVideo to play.
     */
    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        currentActionView = newActiveView;
        currentActionViewPosition = newActiveViewPosition;
        if (newActiveView != null) {
            VideoViewHolder holder = (VideoViewHolder) newActiveView.getTag();
            if (holder!=null) {
                holder.cover.setVisibility(View.VISIBLE);
                holder.startButton.setVisibility(View.VISIBLE);
                playNewVideo(new CurrentItemMetaData(newActiveViewPosition, newActiveView), holder.player, mVideoPlayerManager);
            }
        }
    }

    /**
     * Restores the cover when a holder is present. It stops playback through the manager even if
     * currentView is null.
     */
    @Override
    public void deactivate(View currentView, int position) {
        if (currentView != null) {
            VideoViewHolder holder = (VideoViewHolder) currentView.getTag();
            if (holder!=null)
                holder.cover.setVisibility(View.VISIBLE);
        }
        stopPlayback(mVideoPlayerManager);
    }

    @Override
    public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<MetaData> videoPlayerManager) {
        // Playback and the auto-play/start trackers run only when netState is 0. Otherwise this
        // call does nothing.
        if (HomePageActivity.netState == 0) {//播放判断
            //视频自动播放统计
            if (mVideoData.dp_videoAutoPlay != null && mVideoData.dp_videoAutoPlay.size() > 0) {
                // The auto-play trackers are sent before the start trackers, and each list reads
                // its own current time.
                String currTimestr = String.valueOf(System.currentTimeMillis());
                String originTimestr = mVideoData.ts;
                for (String source : mVideoData.dp_videoAutoPlay) {
                    String target = source;
                    if (!TextUtils.isEmpty(originTimestr)) {
                        target = source.replace(originTimestr, currTimestr);
                    }

                    UserAPIManager.getInstance().addThirdPartStatistics(target);
                }
            }
            if (mVideoData.dp_videoStart != null && mVideoData.dp_videoStart.size() > 0) {
                String currTimestr = String.valueOf(System.currentTimeMillis());
                String originTimestr = mVideoData.ts;
                for (String source : mVideoData.dp_videoStart) {
                    String target = source;
                    if (!TextUtils.isEmpty(originTimestr)) {
                        target = source.replace(originTimestr, currTimestr);
                    }

                    UserAPIManager.getInstance().addThirdPartStatistics(target);
                }
            }
            // A local asset descriptor is preferred whenever it is set; otherwise the direct
            // stream URL is played.
            if (mVideoData.mAssetFileDescriptor == null) {
                videoPlayerManager.playNewVideo(currentItemMetaData, player, mVideoData.mDirectUrl);
            } else {
                videoPlayerManager.playNewVideo(currentItemMetaData, player, mVideoData.mAssetFileDescriptor);
            }
        }
    }

    /**
     * Delegates to the manager's stopAnyPlayback instead of targeting this item's player view.
     */
    @Override
    public void stopPlayback(VideoPlayerManager videoPlayerManager) {
        videoPlayerManager.stopAnyPlayback();
    }

    /**
     * A positive top in the local visible rect means rows at the view's top are clipped.
     */
    private boolean viewIsPartiallyHiddenTop() {
        return mCurrentViewRect.top > 0;
    }

    /**
     * A bottom between 0 and the full height means the lower part is clipped; the top check in
     * getVisibilityPercents runs first.
     */
    private boolean viewIsPartiallyHiddenBottom(int height) {
        return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
    }
}
