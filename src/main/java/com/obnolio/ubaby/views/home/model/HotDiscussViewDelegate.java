/*
 * Renders one ArticleBean as the hot-topic card: title, "more" text, subtitle, a participant count
 * and an optional thumbnail taken from the first picture. setData stores the bean and redraws the
 * card through refreshUI. Tapping the card body opens the bean's target URL in PubWebActivity.
 * Tapping share sends a user without a nickname to login and registration, and otherwise opens the
 * topic composer prefilled from the bean's discussion info.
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
import com.obnolio.dayima.v2.activity.topic.KnowledgeAddTopicAct;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 * 今日热点
 */

public class HotDiscussViewDelegate extends RelativeLayout implements ItemDelegate<ArticleBean> {
    private ImageView topicIV;
    private TextView txtTitle;
    private TextView tv_more;
    private TextView txtDesc;
    private TextView txtAuthent;

    /**
     * Last bean from setData, read by both click handlers at tap time.
     */
    private ArticleBean dataBean;
    /**
     * Thumbnail options: the loader defaults with center crop and the forum icon as placeholder.
     */
    private ImageRequestOptions iconConfig;
    private TextView tv_share;

    public HotDiscussViewDelegate(Context context) {
        this(context, null);
    }

    public HotDiscussViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_hotdiscuss_widget_item, this, true);
        txtTitle = (TextView) findViewById(R.id.tv_topic_title);
        tv_more = (TextView) findViewById(R.id.tv_more);
        txtDesc = (TextView) findViewById(R.id.tv_topic_content);
        txtAuthent = (TextView) findViewById(R.id.partivipant);
        topicIV = (ImageView) findViewById(R.id.imgIV);
        tv_share = (TextView) findViewById(R.id.tv_share);
        iconConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .centerCrop(true)
                .placeholder(R.drawable.forum_icon_dayima)
                .build();
        findViewById(R.id.relative).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setData are ignored. Unlike the article card, no extra beyond the
                // URL is sent.
                if (null != dataBean) {

                    //热点话题点击的埋点
                    PageTracker.getInstance().track(2L, new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_List_Pages.toKey()});
                    Intent intent = new Intent(getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", dataBean.targetUrl);
                    MiscUtils.startNewTask(intent);
                }
            }
        });

        tv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share tap is tracked before the login check, so it is counted whether or not
                // the composer opens.
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_TodaysTopic_ShareExperience.toKey()});
                if (PostUtil.isNickEmpty()) {

                    // The login screen is started from the application context supplied by
                    // ApplicationManager.
                    MiscUtils.startNewTask(new Intent(ApplicationManager.getContext(), LoginAndReg.class));
                } else {
                    // Reads dataBean.extraInfo, so this needs a bean already set with
                    // discussInfo present. The composer starts with request code 53.
                    Intent intent = new Intent(getContext(), KnowledgeAddTopicAct.class);
                    intent.putExtra("k_g_id", dataBean.extraInfo.topicGroupId);
                    // The type value 7 is the same for every share from this card.
                    intent.putExtra("k_g_type", 7);
                    intent.putExtra("k_k_id", dataBean.extraInfo.kid);
                    intent.putExtra("related_title", dataBean.extraInfo.knowledgeTitle);
                    MiscUtils.startActivityForResultSafe(intent, 53);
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
     * Requires a non-null bean with non-null extraInfo, which refreshUI reads on its first line.
     */
    public void setData(ArticleBean data) {
        this.dataBean = data;
        refreshUI();
    }

    public void refreshUI() {
        // userCount fills the %s slot, so a count of 12 yields 已有12位妈妈参与.
        txtAuthent.setText(String.format("已有%s位妈妈参与", dataBean.extraInfo.userCount));
        txtTitle.setText(dataBean.title);
        tv_more.setText(dataBean.moreText);
        txtDesc.setText(dataBean.subtitle);

        // Only the first picture is used. Without pictures the image view is hidden entirely.
        if (dataBean.pictureItems != null && dataBean.pictureItems.size() > 0) {

            topicIV.setVisibility(VISIBLE);
            // The image is requested at 100dp square converted to pixels, for example 300 by 300
            // on a density-3 screen, and then center-cropped.
            GlideImageLoader.load(getContext(), topicIV, LinkBuilder.buildPageUrl(dataBean.pictureItems.get(0).originalPic, MiscUtils.dpToPx(100f), MiscUtils.dpToPx(100f), 90), iconConfig, null);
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
