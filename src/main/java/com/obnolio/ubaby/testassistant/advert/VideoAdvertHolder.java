/*
 * Card model for a video advert in a list that plays through a shared VideoPlayerManager. Binding
 * reports an impression and installs a click handler that fires click trackers, stops playback,
 * then opens a deep link or a web page. update fills in the cover and title and attaches a single
 * playback listener that reports pause and completion trackers. The list's visibility logic calls
 * getVisibilityPercents, then setActive or deactivate, which start playback through playNewVideo
 * after it reports autoplay and start trackers, or stop it. Before each tracker URL is fetched,
 * its macro tokens are swapped for the current time or tap coordinates.
 */
package com.obnolio.ubaby.testassistant.advert;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.medialib.bean.CurrentItemMetaData;
import com.obnolio.controller.medialib.bean.MetaData;
import com.obnolio.controller.medialib.model.VideoAdModel;
import com.obnolio.controller.medialib.playermanager.VideoItem;
import com.obnolio.controller.medialib.playermanager.VideoPlayerManager;
import com.obnolio.controller.medialib.ui.MediaPlayerWrapper;
import com.obnolio.controller.medialib.ui.VideoPlayerView;
import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.HomePageActivity;
import com.obnolio.ubaby.activity.web.AdvertWebViewActivity;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.testassistant.listvideo.component.card.VideoViewHolder;
import com.obnolio.ubaby.views.home.IndexVideoAdvertWidget;

import java.util.Random;

public class VideoAdvertHolder extends BaseCardModel implements VideoItem {

    /**
     * Shared manager; stopPlayback stops whatever it is playing, not only this advert.
     */
    private VideoPlayerManager<MetaData> player;
    private VideoAdModel advert;
    private View activeView;
    /**
     * Set by setActive; stays -1 until this row first becomes active.
     */
    private int activePosition = -1;
    /**
     * Reused buffer filled by getLocalVisibleRect on each visibility check and read by
     * isTopVisible and isBottomVisible.
     */
    private final Rect visibleRect = new Rect();
    final ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .placeholder(R.drawable.shape_video_default_bg)
            .error(R.drawable.shape_video_default_bg)
            .build();
    /**
     * Read once when the holder is built; used for image sizing and for fallback tap coordinates.
     */
    private final int screenWidth = MiscUtils.getScreenWidth();
    public VideoAdvertHolder(VideoPlayerManager<MetaData> player, VideoAdModel advert) {
        this.player = player;
        this.advert = advert;
    }



    @Override
    public void bind(View view) {
        bindWidget((IndexVideoAdvertWidget) view);
    }

    public void bindWidget(IndexVideoAdvertWidget view) {
        // Impression trackers and the "AE" action fire on every bind, so a row bound again after
        // scrolling reports again.
        if (advert != null) {
            if (advert.impTrackers != null && advert.impTrackers.size() > 0) {
                for (String preloadUrl : advert.impTrackers) {
                    ForumApi.getInstance().prefetchUrl(preloadUrl);
                }
            }

            ForumApi.getInstance().submitAction(advert.adId, "AE", "mainVideoAdvert");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports the "CK" action for this advert id before any tracker or navigation
                // work.
                ForumApi.getInstance().submitAction(advert.adId, "CK", "mainVideoAdvert");

                // 点击监测
                if (advert.clickTrackers != null && advert.clickTrackers.size() > 0) {
                    // Each macro token that is present gets swapped for a coordinate in every
                    // click tracker URL; start and end tokens get the same point.
                    String x_s = advert.startXMacro;
                    String y_s = advert.startYMacro;
                    String x_e = advert.endXMacro;
                    String y_e = advert.endYMacro;
                    float xd = v.getX();
                    float yd = v.getY();
                    // An offset of zero or less falls back to a random point: on a 1080 px wide
                    // screen, x lands in 120 to 1019 and y in 40 to 489.
                    Random r = new Random();

                    // 取不到坐标时用随机坐标代替
                    double x = xd > 0 ? xd : (120 + r.nextInt(screenWidth - 180));
                    double y = yd > 0 ? yd : (40 + r.nextInt((screenWidth - 180) / 2));

                    for (String url : advert.clickTrackers) {
                        if (!TextUtils.isEmpty(x_s)) {
                            url = url.replace(x_s, String.valueOf(x));
                        }
                        if (!TextUtils.isEmpty(y_s)) {
                            url = url.replace(y_s, String.valueOf(y));
                        }
                        if (!TextUtils.isEmpty(x_e)) {
                            url = url.replace(x_e, String.valueOf(x));
                        }
                        if (!TextUtils.isEmpty(y_e)) {
                            url = url.replace(y_e, String.valueOf(y));
                        }
                        if (!TextUtils.isEmpty(advert.timestampMacro)) {
                            // Each URL reads its own currentTimeMillis value here.
                            url = url.replace(advert.timestampMacro, String.valueOf(System.currentTimeMillis()));
                        }
                        ForumApi.getInstance().prefetchUrl(url);
                    }
                }

                // Stops the shared player before navigating away from the list.
                stopPlayback(player);

                boolean isIntercept = false;

                // 如果是dp广告，跳转，失败则再跳web页面
                if (!TextUtils.isEmpty(advert.deeplinkUrl)) {
                    // Copies the deep-link fields into an Advert for AdLauncher; a true result
                    // means the click was handled and the web fallback is skipped.
                    Advert a = Advert.obtain("");
                    a.dpAdType = advert.adType;
                    a.deeplink = advert.deeplinkUrl;
                    a.packageName = advert.packageName;
                    a.dp_trackers = advert.dpTrackers;
                    isIntercept = AdLauncher.handleAdClick(a, v.getContext());
                }

                if (!isIntercept) {
                    String tagUrl = advert.linkUrl;
                    if (!TextUtils.isEmpty(tagUrl)) {
                        // Links starting with "ubaby" go through WebIntent, and any other link
                        // opens AdvertWebViewActivity with the video and cover details; an empty
                        // link opens nothing.
                        if (tagUrl.startsWith("ubaby")) {
                            WebIntent intent = new WebIntent(v.getContext());
                            intent.setTagUrl(tagUrl);
                            MiscUtils.startNewTask(intent);
                        } else {
                            Intent intent = new Intent(v.getContext(), AdvertWebViewActivity.class);
                            // The flag is true only when videoAutoPlay is 1.
                            intent.putExtra("hasVideoPlayer", (advert.videoAutoPlay == 1));
                            intent.putExtra("tagUrl", tagUrl);
                            intent.putExtra("videoUrl", advert.videoUrl);
                            intent.putExtra("picPath", advert.coverUrl);
                            MiscUtils.startNewTask(intent);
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
     * Created lazily in update and kept for the card's lifetime, so unbind removes the same
     * instance that update added.
     */
    MediaPlayerWrapper.MainThreadMediaPlayerListener playbackListener;


    @Override
    public void update(int position, View findView) {
        // The row's VideoViewHolder is stored as the view tag; with no tag, nothing is filled in
        // or attached.
        VideoViewHolder holder = (VideoViewHolder) findView.getTag();
        if (holder != null) {
            holder.title.setText(advert.title);
            holder.cover.setVisibility(View.VISIBLE);

            // Width leaves 16 dp on each side and height keeps a 580:326 ratio, e.g. w 1000 gives
            // h 562.
            int w = screenWidth - MiscUtils.dpToPx(16 * 2);
            int h = (int) (w * 326 / 580f);
            String url = LinkBuilder.buildImageUrl(advert.coverUrl, w, h, true);
            GlideImageLoader.load(holder.cover, url, imageOptions, null);


            // Created once per card and reused across rebinds, attached to whichever player view
            // is bound and taken off it again when the list recycles that view.
            if (playbackListener == null) {
                playbackListener = new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
                    @Override
                    public void onVideoSizeChangedMainThread(int width, int height) {
                    }

                    @Override
                    public void onErrorMainThread(int what, int extra) {
                    }

                    @Override
                    public void onBufferingUpdateMainThread(int percent) {
                    }

                    @Override
                    public void onVideoPreparedMainThread() {
                    }

                    @Override
                    public void onVideoStoppedMainThread() {
                        // 替换时间戳占位符后上报
                        if (advert.pauseTrackers != null && advert.pauseTrackers.size() > 0) {
                            // One timestamp is shared by all pause trackers.
                            String timeStr = String.valueOf(System.currentTimeMillis());
                            String token = advert.timestampMacro;
                            for (String url : advert.pauseTrackers) {
                                // With an empty timestamp macro, the URLs are fetched unchanged.
                                if (!TextUtils.isEmpty(token)) {
                                    url = url.replace(token, timeStr);
                                }
                                ForumApi.getInstance().prefetchUrl(url);
                            }
                        }
                    }

                    @Override
                    public void onVideoCompletionMainThread() {
                        if (advert.endTrackers == null || advert.endTrackers.size() <= 0) {
                            return;
                        }
                        // All end trackers in one completion report share this single timestamp.
                        String timeStr = String.valueOf(System.currentTimeMillis());
                        String token = advert.timestampMacro;
                        for (String url : advert.endTrackers) {
                            if (!TextUtils.isEmpty(token)) {
                                url = url.replace(token, timeStr);
                            }
                            ForumApi.getInstance().prefetchUrl(url);
                        }
                    }
                };
            }
            holder.player.addMediaPlayerListener(playbackListener);
        }
    }

    @Override
    public void unbind(View view) {
        VideoViewHolder holder = (VideoViewHolder) view.getTag();
        if (holder != null) {
            // Takes off the listener that update attached, so a recycled view stops reporting for
            // this advert.
            holder.player.removeMediaPlayerListener(playbackListener);
        }
    }

    @Override
    public int getVisibilityPercents(final View view) {

        // A fully visible view keeps 100.
        int percents = 100;

        if (view == null) {
            percents = 0;
        } else {
            view.getLocalVisibleRect(visibleRect);

            final int height = view.getHeight();

            if (isTopVisible()) {
                // Clipped at the top: height 400 with a visible top of 100 gives (400-100)*100/400
                // = 75.
                percents = (height - visibleRect.top) * 100 / height;
            } else if (isBottomVisible(height)) {
                // Clipped at the bottom: a visible bottom of 300 on a height of 400 gives 75.
                percents = visibleRect.bottom * 100 / height;
            }

            updateVisibility(view, percents);
        }
        return percents;

    }

    private void updateVisibility(View view, int percents) {
    }

    @Override
    public void setActive(View newActiveView, int newActiveVideoPosition) {
        // View and position are recorded even when the view is null, before the early returns.
        activeView = newActiveView;
        activePosition = newActiveVideoPosition;

        if (newActiveView == null) {
            return;
        }
        VideoViewHolder viewHolder = (VideoViewHolder) newActiveView.getTag();
        if (viewHolder == null) {
            return;
        }

        // Shows the cover and start button before playback is requested; playNewVideo may still
        // return without playing.
        viewHolder.cover.setVisibility(View.VISIBLE);
        viewHolder.startButton.setVisibility(View.VISIBLE);
        playNewVideo(new CurrentItemMetaData(newActiveVideoPosition, newActiveView), viewHolder.player, player);
    }



    @Override
    public void deactivate(View currentView, int position) {

        if (currentView != null) {
            VideoViewHolder viewHolder = (VideoViewHolder) currentView.getTag();
            if (viewHolder != null) {
                // Restores the cover over the row leaving the active state.
                viewHolder.cover.setVisibility(View.VISIBLE);
            }
        }
        stopPlayback(player);
    }

    @Override
    public void playNewVideo(MetaData currentPlaybackItem, VideoPlayerView videoPlayerView, VideoPlayerManager<MetaData> videoPlayer) {

        // Nothing is reported or played unless HomePageActivity.netState is 0.
        if (HomePageActivity.netState != 0) {
            return;
        }
        if (advert.autoPlayTrackers != null && advert.autoPlayTrackers.size() > 0) {
            // Autoplay and start trackers each read their own timestamp, and both fire before
            // playback is requested.
            String timeStr = String.valueOf(System.currentTimeMillis());
            String token = advert.timestampMacro;
            for (String url : advert.autoPlayTrackers) {
                if (!TextUtils.isEmpty(token)) {
                    url = url.replace(token, timeStr);
                }
                ForumApi.getInstance().prefetchUrl(url);
            }
        }

        if (advert.startTrackers != null && advert.startTrackers.size() > 0) {
            String timeStr = String.valueOf(System.currentTimeMillis());
            String token = advert.timestampMacro;
            for (String url : advert.startTrackers) {
                if (!TextUtils.isEmpty(token)) {
                    url = url.replace(token, timeStr);
                }
                ForumApi.getInstance().prefetchUrl(url);
            }
        }

        // The manager receives the item metadata, the row's player view and the advert's video
        // URL.
        videoPlayer.playNewVideo(currentPlaybackItem, videoPlayerView, advert.videoUrl);
    }

    @Override
    public void stopPlayback(VideoPlayerManager videoPlayer) {
        videoPlayer.stopAnyPlayback();

    }

    private boolean isTopVisible() {
        // A positive top means the upper part of the view is clipped.
        return visibleRect.top > 0;
    }

    private boolean isBottomVisible(final int height) {
        // A bottom between 0 and the height means the lower part is clipped.
        return visibleRect.bottom > 0 && visibleRect.bottom < height;
    }
}
