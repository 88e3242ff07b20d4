package com.obnolio.ubaby.testassistant.advert;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.medialib.model.PlaybackItem;
import com.obnolio.controller.medialib.model.PositionedPlaybackItem;
import com.obnolio.controller.medialib.model.VideoAdModel;
import com.obnolio.controller.medialib.player.VideoPlayerManager;
import com.obnolio.controller.medialib.ui.PlayerCallbacks;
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

/**
 * List card for one video ad: it reports exposure on bind, fires click trackers with coordinate
 * and timestamp macros, plays the video when the card becomes active, and fires play trackers.
 */
public class VideoAdvertHolder extends BaseCardModel {

    private VideoPlayerManager<PlaybackItem> player;
    private VideoAdModel advert;
    private View activeView;
    /**
     * -1 while no view is active.
     */
    private int activePosition = -1;
    /**
     * This one rect is reused on every visibility check and must be filled by getLocalVisibleRect
     * before isTopVisible or isBottomVisible read it.
     */
    private final Rect visibleRect = new Rect();
    final ImageRequestOptions imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .placeholder(R.drawable.shape_video_default_bg)
            .error(R.drawable.shape_video_default_bg)
            .build();
    /**
     * Read once at construction, so a later change in width is not picked up.
     */
    private final int screenWidth = MiscUtils.getScreenWidth();
    public VideoAdvertHolder(VideoPlayerManager<PlaybackItem> player, VideoAdModel advert) {
        this.player = player;
        this.advert = advert;
    }



    @Override
    public void bind(Object view) {
        bindWidget((IndexVideoAdvertWidget) view);
    }

    public void bindWidget(IndexVideoAdvertWidget view) {
        if (advert != null) {
            // Exposure trackers and the "AE" action fire on every bind, including rebinds after
            // scrolling, not once per card.
            if (advert.exposureTrackers != null && advert.exposureTrackers.size() > 0) {
                for (String preloadUrl : advert.exposureTrackers) {
                    ForumApi.getInstance().prefetchUrl(preloadUrl);
                }
            }

            ForumApi.getInstance().submitAction(advert.adId, "AE", "mainVideoAdvert");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order of steps: the "CK" action, then click trackers, then stop playback, then
                // navigate.
                ForumApi.getInstance().submitAction(advert.adId, "CK", "mainVideoAdvert");

                // 点击监测
                if (advert.clickTrackers != null && advert.clickTrackers.size() > 0) {
                    String x_s = advert.startXMacro;
                    String y_s = advert.startYMacro;
                    String x_e = advert.endXMacro;
                    String y_e = advert.endYMacro;
                    float xd = v.getX();
                    float yd = v.getY();
                    Random r = new Random();

                    // 取不到坐标时用随机坐标代替
                    double x = xd > 0 ? xd : (120 + r.nextInt(screenWidth - 180));
                    double y = yd > 0 ? yd : (40 + r.nextInt((screenWidth - 180) / 2));

                    // Start and end macros both get the same point. The values are doubles, so
                    // they are written like "360.0".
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
                            // Each URL gets its own call to currentTimeMillis, so the values can
                            // differ across trackers.
                            url = url.replace(advert.timestampMacro, String.valueOf(System.currentTimeMillis()));
                        }
                        ForumApi.getInstance().prefetchUrl(url);
                    }
                }

                stopPlayback(player);

                boolean isIntercept = false;

                // 如果是dp广告，跳转，失败则再跳web页面
                if (!TextUtils.isEmpty(advert.deeplink)) {
                    Advert a = Advert.obtain("");
                    a.dpAdType = advert.dpAdType;
                    a.deeplink = advert.deeplink;
                    a.packageName = advert.packageName;
                    a.dp_trackers = advert.dpTrackers;
                    // A true result means the deeplink handled the click, and the web fallback
                    // below is skipped.
                    isIntercept = AdLauncher.handleAdClick(a, v.getContext());
                }

                if (!isIntercept) {
                    String tagUrl = advert.tagUrl;
                    // With an empty tagUrl and no handled deeplink, the click only reports and
                    // stops playback.
                    if (!TextUtils.isEmpty(tagUrl)) {
                        // Links with the "ubaby" prefix open in-app; all others open the ad web
                        // page with the video extras.
                        if (tagUrl.startsWith("ubaby")) {
                            WebIntent intent = new WebIntent(v.getContext());
                            intent.setTagUrl(tagUrl);
                            MiscUtils.startNewTask(intent);
                        } else {
                            Intent intent = new Intent(v.getContext(), AdvertWebViewActivity.class);
                            intent.putExtra("hasVideoPlayer", (advert.videoPlayerFlag == 1));
                            intent.putExtra("tagUrl", tagUrl);
                            intent.putExtra("videoUrl", advert.videoUrl);
                            intent.putExtra("picPath", advert.picPath);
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

    PlayerCallbacks.PlaybackListener playbackListener;


    @Override
    public void update(int position, View findView) {
        VideoViewHolder holder = (VideoViewHolder) findView.getTag();
        if (holder != null) {
            holder.title.setText(advert.title);
            holder.cover.setVisibility(View.VISIBLE);

            // Cover size is the full width minus 16 dp on each side, at a 580:326 aspect ratio; w
            // = 1000 gives h = 562.
            int w = screenWidth - MiscUtils.dpToPx(16 * 2);
            int h = (int) (w * 326 / 580f);
            String url = LinkBuilder.buildImageUrl(advert.picPath, w, h, true);
            GlideImageLoader.load(holder.cover, url, imageOptions, null);


            // Created once per card and reused across rebinds, but attached again to whichever
            // player view is bound.
            if (playbackListener == null) {
                playbackListener = new PlayerCallbacks.PlaybackListener() {
                    @Override
                    public void onStateChanged(int playState) {
                    }
                    
                    @Override
                    public void onProgress(int current, int total) {
                    }
                    
                    @Override
                    public void onBufferProgress(int current, int total) {
                    }

                    @Override
                    public void onPlayReady() {
                    }

                    @Override
                    public void onPlayStart() {
                        // 替换时间戳占位符后上报
                        if (advert.playStartTrackers != null && advert.playStartTrackers.size() > 0) {
                            // One timestamp is shared by all play-start trackers.
                            String timeStr = String.valueOf(System.currentTimeMillis());
                            String token = advert.timestampMacro;
                            for (String url : advert.playStartTrackers) {
                                if (!TextUtils.isEmpty(token)) {
                                    url = url.replace(token, timeStr);
                                }
                                ForumApi.getInstance().prefetchUrl(url);
                            }
                        }
                    }

                    @Override
                    public void onPlayComplete() {
                        if (advert.playCompleteTrackers == null || advert.playCompleteTrackers.size() <= 0) {
                            return;
                        }
                        String timeStr = String.valueOf(System.currentTimeMillis());
                        String token = advert.timestampMacro;
                        for (String url : advert.playCompleteTrackers) {
                            if (!TextUtils.isEmpty(token)) {
                                url = url.replace(token, timeStr);
                            }
                            ForumApi.getInstance().prefetchUrl(url);
                        }
                    }
                };
            }
            holder.player.setPlaybackListener(playbackListener);
        }
    }

    @Override
    public int getVisibilityPercents(final View view) {

        int percents = 100;

        if (view == null) {
            percents = 0;
        } else {
            view.getLocalVisibleRect(visibleRect);

            final int height = view.getHeight();

            if (isTopVisible()) {
                percents = (height - visibleRect.top) * 100 / height;
            } else if (isBottomVisible(height)) {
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
        // Recorded before the null checks, so a null view still replaces the previous active view
        // and position.
        activeView = newActiveView;
        activePosition = newActiveVideoPosition;

        if (newActiveView == null) {
            return;
        }
        VideoViewHolder viewHolder = (VideoViewHolder) newActiveView.getTag();
        if (viewHolder == null) {
            return;
        }

        // The cover and start button are shown first; playback itself only starts if playNewVideo
        // passes its netState check.
        viewHolder.cover.setVisibility(View.VISIBLE);
        viewHolder.startButton.setVisibility(View.VISIBLE);
        playNewVideo(new PositionedPlaybackItem(newActiveVideoPosition, newActiveView), viewHolder.player, player);
    }



    @Override
    public void deactivate(View currentView, int position) {

        if (currentView != null) {
            VideoViewHolder viewHolder = (VideoViewHolder) currentView.getTag();
            if (viewHolder != null) {
                viewHolder.cover.setVisibility(View.VISIBLE);
            }
        }
        // Stops the player even when the view or its holder is missing.
        stopPlayback(player);
    }

    @Override
    public void playNewVideo(PlaybackItem currentPlaybackItem, VideoPlayerView videoPlayerView, VideoPlayerManager videoPlayer) {

        // Unless netState is 0, neither the play trackers fire nor playback starts.
        if (HomePageActivity.netState != 0) {
            return;
        }
        if (advert.playTrackers != null && advert.playTrackers.size() > 0) {
            String timeStr = String.valueOf(System.currentTimeMillis());
            String token = advert.timestampMacro;
            for (String url : advert.playTrackers) {
                if (!TextUtils.isEmpty(token)) {
                    url = url.replace(token, timeStr);
                }
                ForumApi.getInstance().prefetchUrl(url);
            }
        }

        if (advert.extraPlayTrackers != null && advert.extraPlayTrackers.size() > 0) {
            String timeStr = String.valueOf(System.currentTimeMillis());
            String token = advert.timestampMacro;
            for (String url : advert.extraPlayTrackers) {
                if (!TextUtils.isEmpty(token)) {
                    url = url.replace(token, timeStr);
                }
                ForumApi.getInstance().prefetchUrl(url);
            }
        }

        // Only a null check: a non-null preferredVideoUrl always wins over videoUrl, even when it
        // is empty.
        if (advert.preferredVideoUrl != null) {
            videoPlayer.play(currentPlaybackItem, videoPlayerView, advert.preferredVideoUrl);
        } else {
            videoPlayer.play(currentPlaybackItem, videoPlayerView, advert.videoUrl);
        }
    }

    @Override
    public void stopPlayback(VideoPlayerManager videoPlayer) {
        videoPlayer.stop();

    }

    private boolean isTopVisible() {
        // A positive local top means the view's top edge is scrolled out of sight.
        return visibleRect.top > 0;
    }

    private boolean isBottomVisible(final int height) {
        // A bottom strictly between 0 and the height means the lower part is cut off.
        return visibleRect.bottom > 0 && visibleRect.bottom < height;
    }
}
