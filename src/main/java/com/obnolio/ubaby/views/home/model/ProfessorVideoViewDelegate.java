/*
 * Builds a home-feed video card from an ArticleBean showing a title, more-text and one banner;
 * setData stores the bean and refreshes the views. Tapping the banner logs page event 4 with the
 * host activity's simple class name and opens the bean's targetUrl in PubWebActivity.
 */
package com.obnolio.ubaby.views.home.model;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 * 首页 直播广场 视屏广场  卡片
 */
public class ProfessorVideoViewDelegate extends RelativeLayout implements ItemDelegate<ArticleBean> {
    private TextView txtTitle;
    private TextView tv_more;
    private ImageView topicIV;
    private ArticleBean dataBean;
    private ImageRequestOptions bannerConfig;
    /**
     * Card width in pixels: screen width minus 15dp, e.g. 1035 at 1080 px and density 3.
     */
    int imgWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(15.0f);

    public ProfessorVideoViewDelegate(Context context) {
        this(context, null);
    }

    public ProfessorVideoViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_professorvideo_widget_item, this, true);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tv_more = (TextView) findViewById(R.id.tv_more);
        topicIV = (ImageView) findViewById(R.id.banner_image);
        bannerConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .centerCrop(true)
                .placeholder(R.drawable.comm_icon_pic_groupbanner)
                .build();
        // dataBean is read at tap time, so a tap before the first setData does nothing and later
        // taps follow the latest bean.
        topicIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBean != null) {
                    PageTracker.getInstance().logEvent(4L,
                            new String[]{ProfessorVideoViewDelegate.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_List_Pages
                                    .toKey()});
                    Intent intent = new Intent(getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", dataBean.targetUrl);
                    MiscUtils.startNewTask(intent);
                }
            }
        });

    }

    /***
     * 外部设置要显示的数据
     */
    public void setData(ArticleBean dataBean) {
        this.dataBean = dataBean;
        refreshUI();
    }

    /***
     * 刷新数据
     */
    public void refreshUI() {
        // Unlike the other cards' refreshUI, a null bean is tolerated here: the views are left as
        // they were, so setData(null) changes nothing on screen.
        if (dataBean != null) {
            tv_more.setText(dataBean.moreText);
            txtTitle.setText(dataBean.title);
            if (null != dataBean.pictureItems && dataBean.pictureItems.size() > 0) {
                topicIV.setVisibility(View.VISIBLE);
                // The image is requested at imgWidth by imgWidth / 2 (1035 by 517 for a 1035 px
                // card), but the view's layout params are not changed, so its size comes from the
                // layout. centerCrop fits the picture, and the group banner shows while it loads.
                GlideImageLoader.load(getContext(), topicIV, LinkBuilder.buildImageUrl(dataBean.pictureItems.get(0).originalPic,imgWidth,imgWidth / 2,true), bannerConfig, null);
            } else {
                topicIV.setVisibility(View.GONE);
            }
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
