/*
 * Renders one ArticleBean as a promotion banner: title, "more" text and a full-width image in a
 * 1280 by 720 proportion. Only the image is clickable. A tap tracks the click, reports it with the
 * bean's stat key and parameters, and passes each click-tracking URL to prefetchUrl. It then tries
 * the bean's deeplink through AdLauncher. It opens the target URL in PubWebActivity when there is
 * no deeplink or AdLauncher reports the click unhandled.
 */
package com.obnolio.ubaby.views.home.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 * 第二种运营位
 */

public class HotPromoteSecondViewDelegate extends RelativeLayout implements ItemDelegate<ArticleBean> {
    private ImageView topicIV;
    private TextView txtTitle;
    private TextView tv_more;
    private ImageRequestOptions iconConfig;

    private ArticleBean dataBean;

    /**
     * Computed once per instance from the screen width at construction, less 15dp. For example, a
     * 1080px screen at density 3 gives 1080 - 45 = 1035.
     */
    int imgWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(15f);


    public HotPromoteSecondViewDelegate(Context context) {
        this(context, null);
    }

    public HotPromoteSecondViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_hotdiscuss_promote_item, this, true);
        txtTitle = (TextView) findViewById(R.id.tv_topic_title);
        tv_more = (TextView) findViewById(R.id.tv_more);
        topicIV = (ImageView) findViewById(R.id.imgIV);
        // The same banner drawable is set as both the error image and the placeholder.
        iconConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .centerCrop(true)
                .error(R.drawable.comm_icon_pic_groupbanner)
                .placeholder(R.drawable.comm_icon_pic_groupbanner)
                .build();

        topicIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays false unless AdLauncher handles the deeplink, and that decides whether the
                // web page fallback runs.
                boolean adLoaded = false;
                if (null != dataBean) {
                    PageTracker.getInstance().track(5L, new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_List_Pages.toKey()});
                    // Every tap with a bean is reported as "CK" before any navigation is
                    // attempted.
                    ForumApi.getInstance().reportAdDetail(dataBean.statKey, "CK", dataBean.statParam1, dataBean.statParam2);
                    if (null != dataBean.clickTrackUrls && dataBean.clickTrackUrls.size() > 0) {
                        for (String url : dataBean.clickTrackUrls) {
                            ForumApi.getInstance().prefetchUrl(url);
                        }
                    }

                    // The Advert is filled only with the deeplink-related fields copied from the
                    // bean.
                    if (!TextUtils.isEmpty(dataBean.adDeeplink)) {
                        Advert advert = Advert.obtain("");
                        advert.dpAdType = dataBean.adType;
                        advert.deeplink = dataBean.adDeeplink;
                        advert.packageName = dataBean.adPackageName;
                        advert.dp_trackers = dataBean.adTrackers;
                        adLoaded = AdLauncher.handleAdClick(advert, v.getContext());
                    }

                    // Also reached when the deeplink is empty, so targetUrl is the fallback in
                    // both cases.
                    if (!adLoaded) {
                        Intent intent = new Intent(getContext(), PubWebActivity.class);
                        intent.putExtra("tag_url", dataBean.targetUrl);
                        intent.putExtra("mainpage_sister_toforum", "article");
                        MiscUtils.startNewTask(intent);
                    }
                }
            }
        });

    }

    @Override
    public int getItemViewLayoutId() {
        return 0;
    }

    @Override
    public boolean isForViewType(ArticleBean data, int viewType) {
        return false;
    }

    /**
     * Requires a non-null bean, because refreshUI reads it directly.
     */
    public void setData(ArticleBean data) {
        this.dataBean = data;
        refreshUI();
    }

    public void refreshUI() {
        txtTitle.setText(dataBean.title);
        tv_more.setText(dataBean.moreText);
        // Without pictures the image is hidden, which also leaves the card with nothing to click.
        if (dataBean.pictureItems != null && dataBean.pictureItems.size() > 0) {
            topicIV.setVisibility(VISIBLE);
            // The height keeps the 1280:720 ratio. With a width of 1035 px, 1035 * 720 / 1280 =
            // 582.19, which the int cast turns into 582.
            int imgHeight = (int) (imgWidth * 720 / 1280f);
            // The size is set in pixels on every refresh. The same width and height go to
            // buildImageUrl, so the requested image matches the view.
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(imgWidth, imgHeight);
            topicIV.setLayoutParams(layoutParams);
            GlideImageLoader.load(getContext(), topicIV, LinkBuilder.buildImageUrl(dataBean.pictureItems.get(0).originalPic, imgWidth, imgHeight, true), iconConfig, null);
        } else {
            topicIV.setVisibility(GONE);
        }
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    @Override
    public void convert(RecyclerViewHolder holder, ArticleBean data, int position) {

    }
}
