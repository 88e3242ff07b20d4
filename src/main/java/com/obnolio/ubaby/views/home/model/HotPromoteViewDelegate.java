/*
 * Builds a home-feed promotion card from an ArticleBean: setData stores the bean and refreshUI
 * shows its title, more-text and a banner from the first picture. A tap on the banner logs a page
 * event and reports an ad detail. It then requests each click-tracking URL after filling its
 * placeholders with coordinates and a timestamp. Finally it tries the bean's deeplink through
 * AdLauncher and falls back to opening targetUrl in PubWebActivity. The listener reads the
 * dataBean field at tap time, so it acts on the latest setData.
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

import java.util.Random;

/**
 * 首页 互联网+互动引流  卡片
 */
public class HotPromoteViewDelegate extends RelativeLayout implements ItemDelegate<ArticleBean> {
    private TextView txtTitle;
    private TextView tv_more;
    private ImageView topicIV;
    private ArticleBean dataBean;
    private ImageRequestOptions iconConfig;
    /**
     * Card width in pixels, fixed at construction: screen width minus 15dp, e.g. 1080 px at
     * density 3 gives 1035. It sizes the banner and bounds the random click coordinates.
     */
    int imgWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(15.0f);

    public HotPromoteViewDelegate(Context context) {
        this(context, null);
    }

    public HotPromoteViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_hotdiscuss_promote_item, this, true);
        txtTitle = (TextView) findViewById(R.id.tv_topic_title);
        tv_more = (TextView) findViewById(R.id.tv_more);
        topicIV = (ImageView) findViewById(R.id.imgIV);
        iconConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .centerCrop(true)
                .error(R.drawable.comm_icon_pic_groupbanner)
                .placeholder(R.drawable.comm_icon_pic_groupbanner)
                .build();
        topicIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setData does nothing. After the guard the steps run in order: page
                // event 5 with the host activity's simple class name, the ad detail report, the
                // click-tracking requests, then the deeplink or the web page.
                if(dataBean != null){
                    PageTracker.getInstance().logEvent(5L,
                            new String[]{HotPromoteViewDelegate.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_List_Pages
                                    .toKey()});
                    ForumApi.getInstance().reportAdDetail(dataBean.statKey, "CK", dataBean.statParam1, dataBean.statParam2);
                    //替换坐标和时间占位符后逐个请求点击监测链接
                    if (null != dataBean.clickTrackUrls && dataBean.clickTrackUrls.size() > 0) {
                        // Here summaryText, sourceName, coverUrl and authorName are the tokens to
                        // find inside each URL, not display text. The first and third become the
                        // width coordinate, the second and fourth the height coordinate. An empty
                        // token is skipped because String.replace with an empty target would
                        // insert the value between every character.
                        String p1 = dataBean.summaryText;
                        String p2 = dataBean.sourceName;
                        String p3 = dataBean.coverUrl;
                        String p4 = dataBean.authorName;
                        double randomPosW = 0;
                        double randomPosH = 0;
                        float x = v.getX();
                        float y = v.getY();
                        Random random = new Random();
                        // getX/getY give the banner's left and top inside its parent, not the
                        // touch point. When either is 0 or less a random value is drawn: with
                        // imgWidth 1035, width falls in 120..974 and height in 40..466 ((1035 -
                        // 180) / 2 = 427, plus 40). nextInt needs a positive bound, so imgWidth
                        // must exceed 181 px.
                        if (x > 0) {
                            randomPosW = x;
                        } else {
                            randomPosW = random.nextInt(imgWidth - 180) + 120;
                        }
                        if (y > 0) {
                            randomPosH = y;
                        } else {
                            randomPosH = random.nextInt((imgWidth - 180) / 2) + 40;
                        }
                        // Each URL is rewritten in a local variable and passed to prefetchUrl; the
                        // bean's list is not modified. The tagText token gets the current epoch
                        // milliseconds, read again for every URL.
                        for (String item : dataBean.clickTrackUrls) {
                            if (!TextUtils.isEmpty(p1)) {
                                item = item.replace(p1, String.valueOf(randomPosW));
                            }
                            if (!TextUtils.isEmpty(p2)) {
                                item = item.replace(p2, String.valueOf(randomPosH));
                            }
                            if (!TextUtils.isEmpty(p3)) {
                                item = item.replace(p3, String.valueOf(randomPosW));
                            }
                            if (!TextUtils.isEmpty(p4)) {
                                item = item.replace(p4, String.valueOf(randomPosH));
                            }
                            if (!TextUtils.isEmpty(dataBean.tagText)) {
                                item = item.replace(dataBean.tagText, String.valueOf(System.currentTimeMillis()));
                            }
                            ForumApi.getInstance().prefetchUrl(item);
                        }
                    }
                    boolean deeplinkIsBound = false;

                    //处理deeplink广告
                    if (!TextUtils.isEmpty(dataBean.adDeeplink)) {
                        // The advert carries only the deeplink type, link, package and trackers
                        // copied from the bean. If handleAdClick returns true the web page is
                        // skipped; a false result or an empty adDeeplink opens targetUrl instead.
                        Advert ad = Advert.obtain("");
                        ad.dpAdType = dataBean.adType;
                        ad.deeplink = dataBean.adDeeplink;
                        ad.packageName = dataBean.adPackageName;
                        ad.dp_trackers = dataBean.adTrackers;
                        if (AdLauncher.handleAdClick(ad, v.getContext())) {
                            deeplinkIsBound = true;
                        }
                    }
                    if (!deeplinkIsBound) {
                        Intent intent = new Intent(getContext(), PubWebActivity.class);
                        intent.putExtra("tag_url", dataBean.targetUrl);
                        intent.putExtra("mainpage_sister_toforum","article");
                        MiscUtils.startNewTask(intent);
                    }
                }
            }
        });
    }
    public void setData(ArticleBean dataBean) {
        this.dataBean = dataBean;
        refreshUI();
    }

    /**
     * dataBean is not null-checked here, so setData must run first.
     */
    public void refreshUI(){
        txtTitle.setText(dataBean.title);
        tv_more.setText(dataBean.moreText);
        if (null != dataBean.pictureItems && dataBean.pictureItems.size() > 0) {
            topicIV.setVisibility(View.VISIBLE);
            // 47 / 23.5 is exactly 2, so the banner is half as tall as wide: 1035 gives 517 after
            // truncation, and the server is asked for an image of that same size.
            int heght = (int) (imgWidth / (47.0f / 23.5f));
            topicIV.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, heght));
            GlideImageLoader.load(getContext(), topicIV, LinkBuilder.buildImageUrl(dataBean.pictureItems.get(0).originalPic,imgWidth,heght,true),iconConfig,null);
        } else {
            topicIV.setVisibility(View.GONE);
        }
    }

    /**
     * These ItemDelegate methods return no layout id, never match a view type and do no binding;
     * the card is filled through setData instead.
     */
    @Override
    public int getItemViewLayoutId() {
        return 0;
    }

    @Override
    public boolean isForViewType(ArticleBean articleBean, int i) {
        return false;
    }

    @Override
    public void convert(RecyclerViewHolder recyclerViewHolder, ArticleBean articleBean, int i) {

    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }
}
