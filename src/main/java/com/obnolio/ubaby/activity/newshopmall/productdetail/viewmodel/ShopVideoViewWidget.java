/*
 * Fills a video card from one ArticleBean. moreText supplies the browse label and the video title,
 * subtitle the collect label, targetUrl the video source, adDeeplink the player thumbnail and
 * extraTrackUrl the cover image. setData stores the bean and calls updateContent, which sizes the
 * card, sets up the player and the cover, and registers a callback that reports action type 0 to
 * SensorsTracker.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail.viewmodel;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.medialib.VideoPlayerCallback;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.controller.utils.glide.DividerConfig;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.analytics.SensorsTracker;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

import java.util.HashMap;
import java.util.Map;

public class ShopVideoViewWidget extends LinearLayout {
    private ArticleBean article;

    YMVideoPlayerStandard videoPlayer;
    ImageView coverImage;
    View cardView;
    TextView browseText;
    TextView collectText;
    /**
     * Read once when the widget is created, so the card height does not follow later changes in
     * screen width.
     */
    private final int screenWidth = MiscUtils.getScreenWidth();
    public ShopVideoViewWidget(Context context) {
        this(context, null);
    }

    public ShopVideoViewWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View sView = LayoutInflater.from(context).inflate(R.layout.brand_product_detail_video_layout, this, true);
        cardView = sView.findViewById(R.id.firstCardView);
        coverImage = (ImageView) sView.findViewById(R.id.videoBgIv);
        browseText = (TextView) sView.findViewById(R.id.subject_details_browse_txt);
        collectText = (TextView) sView.findViewById(R.id.subject_details_collect_txt);
        videoPlayer = (YMVideoPlayerStandard) sView.findViewById(R.id.video_fullscreen_id);
    }

    public void setData(ArticleBean data) {
        this.article = data;
        updateContent();
    }

    public void updateContent() {
        // The card height is half the screen width plus 95 dp: on a 1080-pixel screen with
        // dpToPx(95) giving 285, that is 540 + 285 = 825.
        int targetHeight = screenWidth / 2;
        cardView.getLayoutParams().height = targetHeight + MiscUtils.dpToPx(95.0f);

        final ArticleBean model = article;
        browseText.setText(model.moreText);
        collectText.setText(model.subtitle);
        videoPlayer.setUp(model.targetUrl, 0, model.moreText);
        videoPlayer.setThumbImage(model.adDeeplink);
        // A transparent, zero-thickness divider with 5 dp spacing, used as the cover image's
        // decoration.
        DividerConfig dividerConfig= new DividerConfig();
        dividerConfig.color = Color.TRANSPARENT;
        dividerConfig.thickness= 0;
        dividerConfig.spacing= MiscUtils.dpToPx(5.0f);

        // Starts from GlideImageLoader's default options, centre-crops the image and shows a
        // placeholder drawable until the cover loads.
        ImageRequestOptions opts = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .setDecoration(dividerConfig)
                .centerCrop(true)
                .placeholder(Integer.valueOf(R.drawable.comm_icon_pic_party))
                .build();
        GlideImageLoader.load(this.coverImage, model.extraTrackUrl, opts,null);
        // The callback is set through a static method on the player class, not on this videoPlayer
        // instance.
        YMVideoPlayerStandard.setYMUserAction(new VideoPlayerCallback() {
            @Override
            public void onAction(int type, String url, int screen, Object... objects) {
                // Action type 0 sends a ClickButton event with the element name and the played
                // video's url.
                if (type == 0) {
                    HashMap<String, Object> properties = new HashMap<String, Object>();
                    properties.put("element_name", "品牌街-视频播放");
                    properties.put("element_video", url);
                    SensorsTracker.getInstance().track2(properties, "ClickButton");
                }
            }
        });
    }
}
